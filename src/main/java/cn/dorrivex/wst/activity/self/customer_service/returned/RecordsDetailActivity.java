/*
 * Shows the details of one return or exchange application, loaded from the server by the id passed
 * in the intent, and sets up the two action buttons from the record's status. initialize reads the
 * extras and calls refreshData, which sends either the return or the exchange detail request. Both
 * use the shared callback, which fills the views and stores orderId and hadReceived for the button
 * listeners. The listeners open the edit, logistics, complaint or reapply screens, or cancel the
 * application after a confirmation. onActivityResult reloads the details when a screen returns
 * RESULT_OK, and for request code 1 it first jumps back to CustomerServiceActivity.
 */
package cn.dorrivex.wst.activity.self.customer_service.returned;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.activity.self.customer_service.CustomerServiceActivity;
import cn.dorrivex.wst.activity.self.customer_service.complaints.ComplaintIssueActivity;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.base.BaseApplication;
import cn.dorrivex.wst.helper.DialogHelper;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.helper.StringHelper;
import cn.dorrivex.wst.widget.LoadingDialog;

import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

/**
 * 返货/换货 申请记录详情
 * 
 */
public class RecordsDetailActivity extends BaseActivity {

	/**
	 * One loading dialog serves both the detail request and the cancel request; it is shown before
	 * each request and cancelled in both callback branches.
	 */
	private LoadingDialog dialog;

	private boolean isReturn;// 是否为返货
	/**
	 * Only read when the status index is 3, where it chooses between the complaint button and the
	 * reapply button.
	 */
	private boolean IsSecond;// 是否跟进二次服务单
	private boolean hadReceived; // 是否收到货物
	/**
	 * Derived in onSuccess as Status % 10; for example, Status 13 gives index 3.
	 */
	private int statusPosition;// 当前状态的索引
	private String orderId; // 所属订单
	private String id;

	/**
	 * Labels supplied by the caller and indexed by statusPosition; the array needs at least
	 * statusPosition + 1 entries, or the lookup throws ArrayIndexOutOfBoundsException.
	 */
	private String[] status;

	@ViewInject(R.id.text_order_id)
	private TextView text_order_id;
	@ViewInject(R.id.text_record_comments)
	private TextView text_record_comments;// 申请说明
	@ViewInject(R.id.text_handle_result)
	private TextView text_handle_result;// 处理结果

	@ViewInject(R.id.text_records_time)
	private TextView text_records_time;
	@ViewInject(R.id.text_goods_name)
	private TextView text_goods_name;
	@ViewInject(R.id.text_record_status)
	private TextView text_record_status;

	@ViewInject(R.id.text_submit_left)
	private TextView text_submit_left;
	@ViewInject(R.id.text_submit_right)
	private TextView text_submit_right;

	/**
	 * Not used here except to pass it on unchanged to EditingApplyActivity.
	 */
	private int orderStatus;

	@Override
	public int getReslayoutResID() {
		return R.layout.activity_return_records;
	}

	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		// A string resource id for the title bar; -1 is used when the extra is absent.
		int title = getIntent().getIntExtra("title", -1);

		setTitleText(title).showBackButton();

		dialog = LoadingDialog.getInstance(this);
		id = getIntent().getStringExtra("id");
		System.out.println("id = " + id);
		status = getIntent().getStringArrayExtra("status");
		// Defaults to false, so an intent without this extra is treated as an exchange record.
		isReturn = getIntent().getBooleanExtra("isReturn", false);
		IsSecond = getIntent().getBooleanExtra("IsSecond", false);
		orderStatus = getIntent().getIntExtra("orderStatus", 0);

		refreshData();
	}

	/**
	 * Runs on start, after a successful cancel and after any screen returns RESULT_OK, so the view
	 * always reflects the server's current state.
	 */
	private void refreshData() {
		dialog.show();
		String userId = BaseApplication.account.UserId;
		if (isReturn) {
			HttpHelper.getReturnGoodsDetails(userId, id, getRequestCallBack());
		} else {

			// Exchange records hide both buttons here; onSuccess still sets their text and
			// listeners but does not make them visible again.
			text_submit_left.setVisibility(View.GONE);
			text_submit_right.setVisibility(View.GONE);

			HttpHelper
					.getExchangeGoodsDetails(userId, id, getRequestCallBack());
		}
	}

	/**
	 * Both branches cancel the loading dialog first; no view is changed when the request fails.
	 */
	private HttpHelper.CallBack<JSONObject> getRequestCallBack() {
		return new HttpHelper.CallBack<JSONObject>() {

			@Override
			public void onSuccess(JSONObject result, String message) {
				dialog.cancel();
				// Kept in a field because the edit, reapply and complaint listeners send it on to
				// the next screen.
				orderId = result.optString("OrderId");
				text_order_id.setText(getString(R.string.format_order_id_1,
						orderId));

				text_goods_name.setText(getString(R.string.format_goods_name,
						result.optString("GoodsName")));

				// optInt returns 0 when Status is missing, which selects the label at index 0 and
				// case 0.
				statusPosition = result.optInt("Status") % 10;

				text_record_status.setText(getString(
						R.string.format_record_status, status[statusPosition]));

				hadReceived = result.optBoolean("HadReceived", false);

				// Index values 6 to 9 match no case, so the buttons keep whatever state they
				// already had.
				switch (statusPosition) {
				case 0:
					text_submit_left.setText(R.string.label_revocation_apply);
					text_submit_left.setOnClickListener(getRevocationApplyListener());
					
					text_submit_right.setText(R.string.label_editing_apply);
					text_submit_right.setOnClickListener(getEditingApplyListener());
					break;
				case 1:
					// With status index 1, the edit-logistics action is offered only once the
					// goods are marked as received.
					if (!hadReceived) {
						text_submit_left.setVisibility(View.GONE);
						text_submit_right.setVisibility(View.GONE);
					} else {
						text_submit_left.setVisibility(View.GONE);
						text_submit_right.setText(R.string.label_editing_logistics);
						text_submit_right.setOnClickListener(getEditingLogisticeListener());
					}
					break;
				case 2:
				case 4:
				case 5:
					text_submit_left.setVisibility(View.GONE);
					text_submit_right.setVisibility(View.GONE);
					break;
				case 3:
					text_submit_left.setVisibility(View.GONE);
					if (IsSecond) {
						text_submit_right.setText(R.string.label_goto_complaints);
						text_submit_right.setOnClickListener(getComplaintsListener());
					} else {
						text_submit_right.setText(R.string.label_reapply);
						text_submit_right.setOnClickListener(getReapplyListener());
					}
					break;
				}

				text_record_comments.setText(result.optString("Comments"));

				// Each full-width comma becomes " , " before the text is parsed as HTML.
				text_handle_result.setText(Html.fromHtml(result.optString(
						"HandleResult").replaceAll("，", " , ")));

				text_records_time.setText(getString(R.string.format_records_time,
						StringHelper.timestampFormatDateTime(result
								.optString("CreateTime"))));
			}

			@Override
			public void onFailure(int code, String msg) {
				dialog.cancel();
				// Code 1003 opens the network-failure dialog; any other code shows the server's
				// message in a toast.
				if (code == 1003) {
					showNetworkFailureDialog();
				} else {
					Toast.makeText(getApplicationContext(), msg,
							Toast.LENGTH_SHORT).show();
				}
			}

		};
	}
	
	private View.OnClickListener getEditingApplyListener() {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 修改申请
				Intent intent = new Intent(getApplicationContext(), EditingApplyActivity.class);
				intent.putExtra("title", R.string.titlebar_editing_apply);
				intent.putExtra("returnId", id);
				intent.putExtra("orderId", orderId);
				
				intent.putExtra("isReturn", isReturn);
				intent.putExtra("HadReceived", hadReceived);
				intent.putExtra("orderStatus", orderStatus);
				// Request code 0 only makes onActivityResult reload the details.
				startActivityForResult(intent , 0);
			}
		};
	}
	
	/**
	 * 复投申请
	 * */
	private View.OnClickListener getComplaintsListener() {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), ComplaintIssueActivity.class);
				intent.putExtra("isComplaint", true);
				intent.putExtra("title", R.string.titlebar_complaint_issue);
				intent.putExtra("id", orderId);
				// Request code 1 makes onActivityResult jump to the complaint section of
				// CustomerServiceActivity when the result is RESULT_OK.
				startActivityForResult(intent, 1);
			}
		};
	}
	
	/**
	 * 复议
	 */
	private View.OnClickListener getReapplyListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), EditingApplyActivity.class);
				intent.putExtra("title", R.string.titlebar_reapply);
				intent.putExtra("returnId", id);
				// type 1 is what separates a reapply from a plain edit, which opens the same
				// EditingApplyActivity.
				intent.putExtra("type", 1);
				intent.putExtra("orderId", orderId);
				intent.putExtra("isReturn", isReturn);
				intent.putExtra("HadReceived", hadReceived);
				intent.putExtra("orderStatus", orderStatus);
				startActivityForResult(intent, 0);
			}
		};
	}

	private View.OnClickListener getEditingLogisticeListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), EditingLogisticeActivity.class);
				intent.putExtra("title", R.string.titlebar_editing_lonistice);
				intent.putExtra("returnId", id);
				// Always true here, whatever the record type.
				intent.putExtra("isReturn", true);
				startActivityForResult(intent, 0);
			}
		};
	}

	
	/**
	 * Asks for confirmation first; only the positive button sends cancelReturnGoods with the
	 * record id.
	 */
	private View.OnClickListener getRevocationApplyListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 提示是否撤销
				DialogHelper.showAsk(RecordsDetailActivity.this,
						R.string.dialog_cancel_revocation_apply,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {
									// 撤销操作
									
									RecordsDetailActivity.this.dialog.show();
									String userId = BaseApplication.account.UserId;
									
									HttpHelper.cancelReturnGoods(userId, id,new HttpHelper.CallBack<JSONObject>() {

										@Override
										public void onSuccess(
												JSONObject result, String message) {
											RecordsDetailActivity.this.dialog.cancel();
											DialogHelper
													.showPrompt(
															RecordsDetailActivity.this,
															R.string.dialog_revocation_logistics_success,
															null);

											// Reloads the details, then marks this screen's result
											// as RESULT_OK so that a caller which started it for a
											// result can reload as well.
											refreshData();
											setResult(RESULT_OK);
										}

										@Override
										public void onFailure(int code, String msg) {
											RecordsDetailActivity.this.dialog.cancel();
											if (code == 1003) {
												showNetworkFailureDialog();
											} else {
												Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
											}
										}
									});
								}
							}
						});
			}
		};
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any other result code leaves the screen as it is.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				Intent intent = new Intent(this, CustomerServiceActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setAction("gotoComplaintIssue");
				startActivity(intent);
				// After finish the break only leaves the switch, so refreshData below still runs
				// for request code 1.
				finish();
				break;

			}

			refreshData();
		}
	}

}
