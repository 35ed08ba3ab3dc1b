/*
 * Lets the user edit or resubmit a return request. initialize reads the order id, return id and
 * flags from the launching Intent, presets the two radio groups, and then refreshData loads the
 * saved refund amount and reason into the edit fields. The send menu checks both fields and,
 * depending on type, calls either updateReturnGoodsApplication or reapplyReturnGoods with the
 * callback from getRequestCallBack. On success, a prompt's button returns RESULT_OK to the caller
 * and closes the screen. The loading dialog is shown before each request and is cancelled in both
 * callbacks.
 */
package cn.dorrivex.wst.activity.self.customer_service.returned;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.helper.DialogHelper;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.helper.NumberFormatHelper;
import cn.dorrivex.wst.widget.LoadingDialog;

import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

public class EditingApplyActivity extends BaseActivity {
	@ViewInject(R.id.radio_goods_received)
	private RadioGroup radio_goods_received;
	@ViewInject(R.id.radio_return_type)
	private RadioGroup radio_return_type;
	@ViewInject(R.id.edit_refund_amount)
	private EditText edit_refund_amount;
	@ViewInject(R.id.edit_reason_return)
	private EditText edit_reason_return;
	@ViewInject(R.id.text_order_id)
	private TextView text_order_id;
	@ViewInject(R.id.text_return_id)
	private TextView text_return_id;

	private LoadingDialog dialog;
	/**
	 * Read from the "type" extra with a default of 0. It chooses which HttpHelper call the send
	 * button makes.
	 */
	private int type;
	private int orderStatus;
	private String returnId;
	private String orderId;
	/**
	 * Starts from the "HadReceived" extra. At send time it is overwritten from whichever radio
	 * button is checked.
	 */
	private boolean hadReceived;

	@Override
	public int getReslayoutResID() {
		return R.layout.activity_edit_return_request;
	}

	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		// Gets -1 when the caller passes no "title" extra.
		int title = getIntent().getIntExtra("title", -1);
		// The send listener reads the fields only when tapped, so it sees the values set later in
		// this method.
		setTitleText(title).showBackButton().showTextMenu(R.string.label_send, getSendListener());
		dialog = LoadingDialog.getInstance(this);
		type = getIntent().getIntExtra("type", 0);// 0 修改退货申请 1 重新申请退货
		orderStatus = getIntent().getIntExtra("orderStatus", 0);
		returnId = getIntent().getStringExtra("returnId");
		orderId = getIntent().getStringExtra("orderId");
		boolean isReturn = getIntent().getBooleanExtra("isReturn", false);
		hadReceived = getIntent().getBooleanExtra("HadReceived", false);

		// String.valueOf shows a missing id as the text "null" rather than throwing.
		text_order_id.setText(String.valueOf(orderId));
		text_return_id.setText(String.valueOf(returnId));
		// Child 0 is checked when isReturn is true and child 1 otherwise. performClick checks the
		// button as a tap would.
		radio_return_type.getChildAt(isReturn ? 0 : 1).performClick();
		// 订单状态不小于30时，才可选择是否已收货
		if (orderStatus >= 30) {
			radio_goods_received.getChildAt(0).setEnabled(true);
			radio_goods_received.getChildAt(1).setEnabled(true);
		}
		// For example, HadReceived=false checks the second button.
		radio_goods_received.getChildAt(hadReceived ? 0 : 1).performClick();
		// Either callback in refreshData closes this dialog.
		dialog.show();
		refreshData();
	}

	/**
	 * 从服务器获取数据.
	 */
	public void refreshData() {
		String userId = application.account.UserId;
		HttpHelper.getReturnGoodsDetails(userId, returnId, new HttpHelper.CallBack<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result, String message) {
				// The "" defaults leave a field blank when the key is absent, so the send checks
				// reject it until the user fills it in.
				edit_refund_amount.setText(result.optString("ReturnMoney", ""));
				edit_reason_return.setText(result.optString("Comments", ""));
				dialog.cancel();
			}

			@Override
			public void onFailure(int code, String msg) {
				dialog.cancel();
				// Code 1003 opens the network failure dialog. Any other code toasts the server's
				// message.
				if (code == 1003) {
					showNetworkFailureDialog();
				} else {
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private View.OnClickListener getSendListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userId = application.account.UserId;
				double returnMoney = NumberFormatHelper.parseDouble(edit_refund_amount.getText().toString());
				String comments = edit_reason_return.getText().toString();
				// This is true only when the first child is the checked button. With the second
				// one checked, false is sent.
				hadReceived = radio_goods_received.getCheckedRadioButtonId() == radio_goods_received.getChildAt(0).getId();

				// The amount is checked before the reason, so a tap produces at most one toast.
				if (returnMoney <= 0) {
					Toast.makeText(getApplicationContext(), R.string.label_return_money_space, Toast.LENGTH_SHORT).show();
				} else if ("".equals(comments)) {
					Toast.makeText(getApplicationContext(), R.string.label_comments_space, Toast.LENGTH_SHORT).show();
				}
				// 验证通过
				else {
					dialog.show();
					// Each branch builds a new callback. Both close the loading dialog.
					switch (type) {
					case 0:// 修改退货申请
						HttpHelper.updateReturnGoodsApplication(userId, returnId, returnMoney, hadReceived, comments,
								getRequestCallBack());
						break;

					case 1:// 重新申请退货
						HttpHelper.reapplyReturnGoods(userId, returnId, returnMoney, hadReceived, comments, getRequestCallBack());
						break;
					}
				}
			}
		};
	}

	public HttpHelper.CallBack<JSONObject> getRequestCallBack() {
		return new HttpHelper.CallBack<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result, String message) {
				// The loading dialog is closed before the prompt appears.
				dialog.cancel();
				DialogHelper.showPrompt(EditingApplyActivity.this, R.string.dialog_send_success, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// RESULT_OK reaches the launching screen's onActivityResult only after the
						// user confirms the prompt.
						setResult(RESULT_OK);
						finish();
					}
				});
			}

			@Override
			public void onFailure(int code, String msg) {
				dialog.cancel();
				if (code == 1003) {
					showNetworkFailureDialog();
				} else {
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
