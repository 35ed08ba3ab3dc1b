/*
 * Lists the user's return applications one page at a time, with pull-down reload, pull-up for the
 * next page and a search by the text in edit_order_id. Every request goes through refreshData. On
 * success, the page's records are saved with DBHelper, then read back and appended to the adapter,
 * and total is updated. The row buttons get their listeners through the adapter. Each listener
 * reads the ReturnedGoods from the clicked view's tag, then opens the edit, logistics, complaint
 * or reapply screen, or cancels the application after a confirmation. A RESULT_OK from any of
 * these restarts the list at page 0, and request code 1 also jumps to CustomerServiceActivity.
 */
package cn.dorrivex.wst.activity.self.customer_service.returned;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.activity.self.customer_service.CustomerServiceActivity;
import cn.dorrivex.wst.activity.self.customer_service.complaints.ComplaintIssueActivity;
import cn.dorrivex.wst.adapter.RecordAdapter;
import cn.dorrivex.wst.base.BaseApplication;
import cn.dorrivex.wst.base.BaseFragment;
import cn.dorrivex.wst.dao.ReturnedGoods;
import cn.dorrivex.wst.helper.DBHelper;
import cn.dorrivex.wst.helper.DialogHelper;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.widget.LoadingDialog;
import cn.dorrivex.wst.widget.PullToRefreshBase;
import cn.dorrivex.wst.widget.PullToRefreshListView;
import cn.dorrivex.wst.widget.SearchEditText;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import org.json.JSONObject;

/**
 * <p>标题：返货/换货 申请记录</p>
 */
public class ReturnRecordsFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * Shown for the first load, for searches and for reloads, but not for pull gestures; every
	 * callback branch cancels it.
	 */
	private LoadingDialog dialog;

	@ViewInject(R.id.edit_order_id)
	private SearchEditText edit_order_id;// 订单编号

	@ViewInject(R.id.listview)
	private PullToRefreshListView listview;

	private RecordAdapter adapter;

	/**
	 * Zero-based page number sent with each request; with pageSize 10, pages 0 and 1 fill the list
	 * with up to 20 rows.
	 */
	private int pageIndex = 0;
	private int pageSize = 10;
	/**
	 * Server-side record count, compared with the adapter's row count to decide whether a pull-up
	 * has another page to load.
	 */
	private long total = 0; // 总数
	/**
	 * The same labels are given to the adapter and to RecordsDetailActivity, so both map status
	 * values the same way.
	 */
	private String[] status;

	@Override
	public int getLayoutResource() {
		return R.layout.fragment_returned_goods;
	}

	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		dialog = LoadingDialog.getInstance(getActivity());

		status = getResources().getStringArray(R.array.return_records_status);

		listview.setOnRefreshListener(this);
		// 设置上拉刷新，下拉刷新
		listview.setMode(PullToRefreshBase.Mode.BOTH);

		// Starts with no data; rows arrive only through refreshView.
		adapter = new RecordAdapter(getActivity(), null, status);
		adapter.setRevocationApplyListener(getRevocationApplyListener());// 撤销申请
		adapter.setEditingApplyListener(getEditingApplyListener());// 修改申请
		adapter.setEditingLogisticeListener(getEditingLogisticeListener());// 修改物流
		adapter.setComplaintsListener(getComplaintsListener()); // 复投申请
		adapter.setReapplyListener(getReapplyListener()); // 复议

		listview.setAdapter(adapter);

		dialog.show();
		refreshData();
		edit_order_id.setHint(R.string.hint_return_records);
		edit_order_id.setSearchListener(getSearchListener());
	}

	/** 跳到 售后服务详情 **/
	@OnItemClick(R.id.listview)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ReturnedGoods item = (ReturnedGoods) parent.getAdapter().getItem(position);

		Intent intent = new Intent(getActivity(), RecordsDetailActivity.class);
		intent.putExtra("title", R.string.titlebar_return_records);
		intent.putExtra("id", String.valueOf(item.Id));
		intent.putExtra("status", status);
		// Always true here, so the detail screen takes its return-goods path.
		intent.putExtra("isReturn", true);
		intent.putExtra("IsSecond", item.IsSecond);
		intent.putExtra("Comments", item.Comments);
		intent.putExtra("orderStatus", item.OrderStatus);
		startActivityForResult(intent, 0);
	}

	private SearchEditText.OnSearchClickListener getSearchListener() {
		return new SearchEditText.OnSearchClickListener() {

			@Override
			public void onSearch(View view, String content) {
				// Clears the list and restarts at page 0; refreshData reads the search text
				// itself.
				adapter.setData(null);
				pageIndex = 0;
				dialog.show();
				refreshData();
			}
		};
	}

	/**
	 * Ends the pull widget's refresh indicator when the delayed message from loaded arrives.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			listview.onRefreshComplete();
		}
	};

	private void refreshView() {

		// Appends whatever DBHelper now holds, so it depends on saveReturnRecords having just
		// stored the page.
		adapter.addData(DBHelper.getReturnRecords());

		loaded();
	}

	/**
	 * 获取售后服务
	 * */
	private void refreshData() {
		String userId = BaseApplication.account.UserId;
		// The search text is sent as the returnId filter; it is empty when nothing has been typed.
		String returnId = edit_order_id.getText().toString();
		HttpHelper.getReturnRecords(userId, returnId, pageIndex, pageSize, getRequestCallBack());
	}

	private HttpHelper.CallBack<JSONObject> getRequestCallBack() {
		return new HttpHelper.CallBack<JSONObject>() {

			@Override
			public void onSuccess(JSONObject result, String message) {
				total = result.optLong("Total");
				// Saved before refreshView runs, because refreshView reads the rows back from
				// DBHelper.
				DBHelper.saveReturnRecords(result.optJSONArray("Records"));
				dialog.cancel();
				refreshView();
			}

			@Override
			public void onFailure(int code, String msg) {
				// Only code 1003 shows a dialog; other failures show no message.
				if (code == 1003) {
					showNetworkFailureDialog();
				}
				// The stored records are cleared and the list is left as it was.
				DBHelper.clearReturnRecords();
				// The next pull asks for the failed page again.
				if (pageIndex > 0)
					pageIndex--;
				dialog.cancel();
				// Ends the refresh indicator on failure too, so a pull gesture never stays
				// spinning.
				loaded();
			}
		};
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {
			// Request code 1 comes from the complaint screen; the reload below still runs because
			// the break only leaves the switch.
			case 1:
				Intent i = new Intent(getActivity(), CustomerServiceActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.setAction("gotoComplaintIssue");
				startActivity(i);
				getActivity().finish();
				break;
			}
			// Any RESULT_OK, including the call made after a successful cancel, reloads the list
			// from page 0.
			dialog.show();
			adapter.setData(null);
			pageIndex = 0;
			refreshData();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Starts over at page 0 without the loading dialog, because the pull widget shows its own
		// indicator.
		adapter.setData(null);
		pageIndex = 0;
		refreshData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Example: with total 25 and 20 rows shown, page 2 is requested; with 25 rows shown, the
		// "loaded" toast appears instead.
		if (adapter.getCount() < total) {
			pageIndex++;
			refreshData();
		} else {
			loaded();
			Toast.makeText(getActivity(), R.string.toast_loaded, Toast.LENGTH_SHORT).show();
		}
	}

	public void loaded() {
		// The 40 ms delay routes onRefreshComplete through the handler instead of calling it
		// directly.
		handler.sendEmptyMessageDelayed(0, 40);
	}

	public void reLoadData() {
		// Does nothing if called before initialize has created the adapter and the dialog.
		if (adapter != null && dialog != null) {
			pageIndex = 0;
			adapter.setData(null);
			dialog.show();
			refreshData();
		}
	}

	/**
	 * 撤销申请
	 **/
	private View.OnClickListener getRevocationApplyListener() {
		// The clicked view's tag supplies the ReturnedGoods whose Id is sent to cancelReturnGoods.
		return new View.OnClickListener() {

			@Override
			public void onClick(final View view) {

				// 提示是否撤销
				DialogHelper.showAsk(getActivity(),
						R.string.dialog_cancel_revocation_apply,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 撤销操作
								if (which == DialogInterface.BUTTON_POSITIVE) {
									ReturnRecordsFragment.this.dialog.show();
									String userId = BaseApplication.account.UserId;

									ReturnedGoods item = (ReturnedGoods) view
											.getTag();
									HttpHelper
											.cancelReturnGoods(
													userId,
													String.valueOf(item.Id),
													new HttpHelper.CallBack<JSONObject>() {

														@Override
														public void onSuccess(
																JSONObject result,
																String message) {
															ReturnRecordsFragment.this.dialog.cancel();
															DialogHelper
																	.showPrompt(
																			getActivity(),
																			R.string.dialog_revocation_logistics_success,
																			null);

															// Reuses the RESULT_OK path with request code 0 to
															// reload the list from page 0.
															onActivityResult(
																	0,
																	Activity.RESULT_OK,
																	null);
														}

														@Override
														public void onFailure(
																int code,
																String msg) {
															ReturnRecordsFragment.this.dialog.cancel();
															if (code == 1003) {
																showNetworkFailureDialog();
															} else {
																Toast.makeText(
																		getActivity(),
																		msg,
																		Toast.LENGTH_SHORT)
																		.show();
															}
														}
													});
								}
							}
						});
			}
		};
	}

	/**
	 * 修改申请
	 **/
	private View.OnClickListener getEditingApplyListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Sends both ids as strings, along with the received flag and order status of the
				// tagged record.
				ReturnedGoods item = (ReturnedGoods) view.getTag();
				System.out.println("item = " + item);

				Intent intent = new Intent(getActivity(),
						EditingApplyActivity.class);
				intent.putExtra("title", R.string.titlebar_editing_apply);
				intent.putExtra("returnId", String.valueOf(item.Id));
				intent.putExtra("orderId", String.valueOf(item.OrderId));
				intent.putExtra("isReturn", true);

				intent.putExtra("HadReceived", item.HadReceived);
				intent.putExtra("orderStatus", item.OrderStatus);
				startActivityForResult(intent, 0);
			}
		};
	}

	/** 修改物流 **/
	private View.OnClickListener getEditingLogisticeListener() {

		return new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Opens the logistics editor for the tagged record's Id.
				ReturnedGoods item = (ReturnedGoods) view.getTag();
				Intent intent = new Intent(getActivity(),
						EditingLogisticeActivity.class);
				intent.putExtra("title", R.string.titlebar_editing_lonistice);
				intent.putExtra("returnId", String.valueOf(item.Id));
				intent.putExtra("isReturn", true);
				startActivityForResult(intent, 0);
			}
		};
	}

	/** 复投申请 **/
	private View.OnClickListener getComplaintsListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				ReturnedGoods item = (ReturnedGoods) view.getTag();

				Intent intent = new Intent(getActivity(),
						ComplaintIssueActivity.class);
				intent.putExtra("isComplaint", true);
				intent.putExtra("title", R.string.titlebar_complaint_issue);
				// The complaint screen receives the order id, not the return id, and request code
				// 1 triggers the jump in onActivityResult.
				intent.putExtra("id", String.valueOf(item.OrderId));

				startActivityForResult(intent, 1);
			}
		};
	}

	/** 复议 **/
	private View.OnClickListener getReapplyListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				ReturnedGoods item = (ReturnedGoods) view.getTag();
				System.out.println("item = " + item);

				Intent intent = new Intent(getActivity(),
						EditingApplyActivity.class);
				intent.putExtra("title", R.string.titlebar_reapply);// 复议
				intent.putExtra("returnId", String.valueOf(item.Id));
				// type 1 marks a reapply, as opposed to a plain edit in the same
				// EditingApplyActivity.
				intent.putExtra("type", 1);
				intent.putExtra("orderId", String.valueOf(item.OrderId));
				intent.putExtra("isReturn", true);
				intent.putExtra("HadReceived", item.HadReceived);
				intent.putExtra("orderStatus", item.OrderStatus);
				startActivityForResult(intent, 0);
			}
		};
	}

}
