/*
 * Lets the user rate and comment on one ordered item, or add a follow-up comment to an item
 * already rated. The OrdersComment passed in the "ordersComment" extra decides the mode: Status 1
 * shows the rating form, and any other status hides it and loads the existing comment text. Saving
 * checks the input and sends one of two HttpHelper requests. On success it shows a prompt whose
 * button returns RESULT_OK to the caller and closes the screen.
 */
package cn.dorrivex.wst.activity.self.community_center;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.base.BaseApplication;
import cn.dorrivex.wst.dao.OrdersComment;
import cn.dorrivex.wst.helper.DialogHelper;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.helper.HttpHelper.CallBack;
import cn.dorrivex.wst.widget.LoadingDialog;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

/**
 * 订单评论
 */
public class OrdersCommentActivity extends BaseActivity {
	
	// 订单评价
	@ViewInject(R.id.layout_rating)
	private ViewGroup layout_rating;
	@ViewInject(R.id.rating_goods_score)
	private RatingBar rating_goods_score;
	@ViewInject(R.id.edit_order_comment)
	private EditText edit_order_comment;
	@ViewInject(R.id.text_order_id)
	private TextView text_order_id;
	@ViewInject(R.id.text_goods_id)
	private TextView text_goods_id;
	
	// 评价详情
	@ViewInject(R.id.layout_comment_detail)
	private TableRow layout_comment_detail;
	@ViewInject(R.id.text_comment_detail)
	private TextView text_comment_detail;
	
	/**
	 * Read once in initialize and used for every request; Status, Id and GoodsId all come from it.
	 */
	private OrdersComment ordersComment; // 待评价订单 
	
	private LoadingDialog dialog;
	
	@Override
	public int getReslayoutResID() {
		return R.layout.activity_order_comment;
	}
	
	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		ordersComment = (OrdersComment) getIntent().getSerializableExtra("ordersComment");
		int title;
		// Status 1 is the awaiting-comment case, and every other value is treated as already
		// commented.
		if (ordersComment.Status == 1) {
			title = R.string.titlebar_order_comment;
		} else {
			title = R.string.titlebar_order_add_comment;
		}
		setTitleText(title).showBackButton();
		dialog = LoadingDialog.getInstance(this);
		
		/**
		 * 根据评价状态展示不同的View
		 */
		if (ordersComment.Status == 1) { // 待评价
			layout_comment_detail.setVisibility(View.GONE);
		} else { // 已评价
			layout_rating.setVisibility(View.GONE);
			// Only the already-commented mode fetches data on open; the awaiting mode starts with
			// an empty form.
			refreshData();
		}
		
		text_order_id.setText(getString(R.string.format_order_id_1, ordersComment.Id));
		text_goods_id.setText(getString(R.string.format_goods_id, ordersComment.GoodsId));
	}
	
	/**
	 * 刷新评价详情数据
	 */
	private void refreshData() {
		dialog.show();
		String userId = BaseApplication.account.UserId;
		String orderId = ordersComment.Id;
		String goodsId = ordersComment.GoodsId;
		HttpHelper.getGoodsComments(userId, orderId, goodsId, new CallBack<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result, String message) {
				dialog.cancel();
				// optString gives an empty string when Comments is missing, which leaves the
				// detail row blank.
				text_comment_detail.setText(result.optString("Comments"));
			}
			
			@Override
			public void onFailure(int code, String msg) {
				if (code == 1003) {
					showNetworkFailureDialog();
				}
				dialog.cancel();
			}
		});
	}
	
	@OnClick(R.id.text_save)
	public void onClick(View view) {
		String userId = BaseApplication.account.UserId;
		String orderId = ordersComment.Id;
		String goodsId = ordersComment.GoodsId;
		// The cast truncates, so a rating of 3.5 is sent as 3 and any rating below 1 becomes 0.
		int score = (int) rating_goods_score.getRating();
		String comments = edit_order_comment.getText().toString();
		// The zero-score check applies only when rating, because a follow-up comment sends no
		// score. Example: Status 2 with rating 0 and some text goes on to
		// additionalCommentOnGoods.
		if (ordersComment.Status == 1 && score == 0) {
			Toast.makeText(this, R.string.toast_scroe_zero, Toast.LENGTH_SHORT).show();
		} else if ("".equals(comments)) {
			Toast.makeText(this, R.string.toast_comment_space, Toast.LENGTH_SHORT).show();
		} else {
			dialog.show();
			if (ordersComment.Status == 1) { // 待评价
				HttpHelper.commentOnGoods(userId, orderId, goodsId, score, comments, getRequestCallBack());
			} else { // 已评价
				HttpHelper.additionalCommentOnGoods(userId, orderId, goodsId, comments, getRequestCallBack());
			}
		}
	}
	
	/**
	 * Shared by both save requests, so a first comment and a follow-up finish the same way.
	 */
	private CallBack<JSONObject> getRequestCallBack() {
		return new CallBack<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result, String message) {
				dialog.cancel();
				DialogHelper.showPrompt(OrdersCommentActivity.this, R.string.label_order_comment_success, 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// ProductReviewsActivity reacts to RESULT_OK by clearing its list
								// and reloading from page 0.
								setResult(RESULT_OK);
								finish();
							}
						});
			}
			
			@Override
			public void onFailure(int code, String msg) {
				dialog.cancel();
				// Any other code shows the server's message in a toast.
				if (code == 1003) {
					showNetworkFailureDialog();
				} else {
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
	
}
