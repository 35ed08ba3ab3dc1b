/*
 * Lists the user's ordered items for commenting in pages of pageSize, with pull-down to reload and
 * pull-up to append. Each page comes from HttpHelper.getOrdersForComments, is stored through
 * DBHelper, then read back and added to the adapter. Tapping an item opens OrdersCommentActivity
 * for a result, and a RESULT_OK return clears the list and reloads from page 0. pageIndex and
 * total are shared by the pull handlers and the request callback. The callbacks close the dialog,
 * while the handler only ends the pull indicator.
 */
package cn.dorrivex.wst.activity.self.community_center;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.adapter.OrdersCommentAdapter;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.base.BaseApplication;
import cn.dorrivex.wst.dao.OrdersComment;
import cn.dorrivex.wst.helper.DBHelper;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.helper.HttpHelper.CallBack;
import cn.dorrivex.wst.widget.LoadingDialog;
import cn.dorrivex.wst.widget.PullToRefreshBase;
import cn.dorrivex.wst.widget.PullToRefreshBase.Mode;
import cn.dorrivex.wst.widget.PullToRefreshBase.OnRefreshListener2;
import cn.dorrivex.wst.widget.PullToRefreshListView;

import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品评价
 */
public class ProductReviewsActivity extends BaseActivity implements OnRefreshListener2<ListView>{

	@ViewInject(R.id.listview)
	private PullToRefreshListView listview;
	
	private OrdersCommentAdapter adapter;
	
	private LoadingDialog dialog;
	
	private int pageIndex = 0;
	
	private int pageSize = 10;
	
	/**
	 * Item count reported by the server. onPullUpToRefresh compares it with the adapter count to
	 * decide whether another page exists.
	 */
	private long total;
	
	@Override
	public int getReslayoutResID() {
		return R.layout.activity_select_listview;
	}

	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		setTitleText(R.string.titlebar_product_reviews)
			.showBackButton();
		dialog = LoadingDialog.getInstance(this);
		// Both directions are enabled, and they are routed to onPullDownToRefresh and
		// onPullUpToRefresh.
		listview.setMode(Mode.BOTH);
		listview.setOnRefreshListener(this);
		adapter = new OrdersCommentAdapter(this, null, getOnClickListener());
		listview.setAdapter(adapter);
		dialog.show();
		refreshData();
	}
	
	private CallBack<JSONObject> getRequestCallBack() {
		return new CallBack<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result, String message) {
				// A missing Total becomes 0, so a later pull-up only shows the loaded toast.
				total = result.optLong("Total");
				JSONArray array = result.optJSONArray("Orders");
				DBHelper.saveOrdersComments(array);
				refreshView();
				dialog.cancel();
			}
			
			@Override
			public void onFailure(int code, String msg) {
				if (code == 1003) {
					showNetworkFailureDialog();
				}
				DBHelper.clearOrdersComments();
				// On failure refreshView is skipped, so the adapter is not touched and only the
				// refresh indicator is finished. The next pull asks for the failed page again.
				if (pageIndex > 0)
					pageIndex--;
				loaded();
				dialog.cancel();
			}
		};
	}
	
	private void refreshView() {
		adapter.addData(DBHelper.getOrdersComments());
		loaded();
	}
	
	private View.OnClickListener getOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Expects the clicked view's tag to hold the row's OrdersComment. It is passed on
				// under the key that OrdersCommentActivity reads.
				OrdersComment ordersComment = (OrdersComment) view.getTag();
				Intent intent = new Intent(getApplicationContext(), OrdersCommentActivity.class);
				intent.putExtra("ordersComment", ordersComment);
				// The request code is not checked on return, so any RESULT_OK from a started
				// activity triggers the reload.
				startActivityForResult(intent, 0);
			}
		};
	}
	
	private void refreshData() {
		String userId = BaseApplication.account.UserId;
		HttpHelper.getOrdersForComments(userId, pageIndex, pageSize, getRequestCallBack());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			dialog.show();
			pageIndex = 0;
			// Clearing first keeps the reloaded page 0 from being appended after the old rows.
			adapter.setData(null);
			refreshData();
		}
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resetting to page 0 makes the reload start at the first page, and a failure here leaves
		// pageIndex at 0.
		pageIndex = 0;
		adapter.setData(null);
		refreshData();
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		System.out.println("ProductReviewsActivity.getCount = " + adapter.getCount());
		System.out.println("ProductReviewsActivity.total = " + total);
		// Example with total 12 and pageSize 10: one pull-up loads page 1 with the last 2 items.
		// The count then equals 12, so the next pull-up shows only the toast.
		if (adapter.getCount() < total) {
			pageIndex++;
			refreshData();
		} else {
			loaded();
			Toast.makeText(this, R.string.toast_loaded, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void loaded() {
		// Completion is posted 40 ms later through the handler rather than called directly from
		// the pull handler.
		handler.sendEmptyMessageDelayed(0, 40);
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			listview.onRefreshComplete();
		};
	};

}
