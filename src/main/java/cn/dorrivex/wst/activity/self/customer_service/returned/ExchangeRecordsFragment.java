/*
 * Lists the user's return and exchange records page by page in a pull-to-refresh list, with a
 * search box that filters by the entered id. Every request goes through refreshData. Its callback
 * stores the returned Records through DBHelper, and refreshView then appends DBHelper's stored
 * rows to the adapter. Because rows are appended, each reload clears the adapter and resets
 * pageIndex first. Pull down, search and a RESULT_OK from the detail screen all restart at page 0,
 * while pull up asks for the next page until the adapter holds total rows. Each path ends in
 * loaded, which stops the list's refresh indicator.
 */
package cn.dorrivex.wst.activity.self.customer_service.returned;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.adapter.RecordAdapter;
import cn.dorrivex.wst.base.BaseFragment;
import cn.dorrivex.wst.dao.ReturnedGoods;
import cn.dorrivex.wst.helper.DBHelper;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.widget.LoadingDialog;
import cn.dorrivex.wst.widget.PullToRefreshBase;
import cn.dorrivex.wst.widget.PullToRefreshListView;
import cn.dorrivex.wst.widget.SearchEditText;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import org.json.JSONObject;

/**
 * 退换货记录.
 */
public class ExchangeRecordsFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
	@ViewInject(R.id.listview)
	private PullToRefreshListView listview;

	@ViewInject(R.id.edit_order_id)
	private SearchEditText edit_order_id;

	private RecordAdapter adapter;
	private LoadingDialog dialog;
	/**
	 * Zero-based page number sent to the server. It goes up on pull up, back to 0 on a reload, and
	 * down again on failure.
	 */
	private int pageIndex = 0;
	private int pageSize = 10;
	/**
	 * Total from the last successful reply. For example, with 20 rows shown and total 25, a pull
	 * up requests page index 2.
	 */
	private long total = 0;
	/**
	 * Status labels from a resource array, passed to both the adapter and the detail screen.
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
		status = getResources().getStringArray(R.array.exchange_resords_status);
		listview.setOnRefreshListener(this);
		// BOTH enables pull down, which reloads, and pull up, which loads the next page.
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		// Starts with no data; rows arrive only through addData in refreshView.
		adapter = new RecordAdapter(getActivity(), null, status);
		listview.setAdapter(adapter);

		dialog.show();
		refreshData();// 从服务器获取数据

		// 设置搜索框提示
		edit_order_id.setHint(R.string.hint_exchange_records);
		edit_order_id.setSearchListener(getSearchListener());
	}

	@OnItemClick(R.id.listview)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions include the list's header views, so they are subtracted to get the adapter
		// index. With one header, position 3 maps to item 2.
		int headerViewNum = ((HeaderViewListAdapter) parent.getAdapter()).getHeadersCount();
		ReturnedGoods returnedGoods = adapter.getItem(position - headerViewNum);
		Intent intent = new Intent(getActivity(), RecordsDetailActivity.class);
		intent.putExtra("title", R.string.titlebar_exchange_records);
		intent.putExtra("id", String.valueOf(id));
		intent.putExtra("status", status);
		intent.putExtra("orderStatus", returnedGoods.OrderStatus);
		// Request code 0. onActivityResult checks only the result code.
		startActivityForResult(intent, 0);
	}

	private SearchEditText.OnSearchClickListener getSearchListener() {
		return new SearchEditText.OnSearchClickListener() {
			@Override
			public void onSearch(View v, String query) {
				// Clears the shown rows first, because refreshView appends rather than replaces,
				// and starts from the first page.
				adapter.setData(null);
				pageIndex = 0;
				dialog.show();
				refreshData();// 从服务器获取数据
			}
		};
	}

	private void refreshView() {
		// Appends whatever DBHelper now holds for exchange records, which the success callback has
		// just saved.
		adapter.addData(DBHelper.getExchangeRecords());
		loaded(); // 结束加载更多
	}

	/**
	 * 从服务器获取数据.
	 */
	private void refreshData() {
		dialog.show();
		String userId = application.account.UserId;
		// The search text is sent as the exchange id filter, empty or not.
		String exchangeId = edit_order_id.getText().toString();
		HttpHelper.getExchangeRecords(userId, exchangeId, pageIndex, pageSize, getRequestCallBack());
	}

	private HttpHelper.CallBack<JSONObject> getRequestCallBack() {
		return new HttpHelper.CallBack<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result, String message) {
				// optLong gives 0 when "Total" is missing, so the next pull up shows the loaded
				// toast instead of requesting more.
				total = result.optLong("Total");
				DBHelper.saveExchangeRecords(result.optJSONArray("Records"));
				dialog.cancel();
				refreshView();
			}

			@Override
			public void onFailure(int code, String msg) {
				if (code == 1003) {
					showNetworkFailureDialog();
				}
				// Runs for every failure code. Codes other than 1003 produce no message to the
				// user.
				DBHelper.clearReturnRecords();
				// The next pull asks for the failed page again.
				if (pageIndex > 0)
					pageIndex--;
				dialog.cancel();
				loaded();
			}
		};
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case Activity.RESULT_OK:
			// Reloads from the first page, as a pull down does, since refreshView appends.
			adapter.setData(null);
			pageIndex = 0;
			refreshData();
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		adapter.setData(null);
		pageIndex = 0;
		refreshData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// For example, with 10 rows and total 10, no request is made and the loaded toast appears.
		if (adapter.getCount() < total) {
			pageIndex++;
			refreshData();
		} else {
			loaded();
			Toast.makeText(getActivity(), R.string.toast_loaded, Toast.LENGTH_SHORT).show();
		}
	}

	/** 结束加载更多 */
	public void loaded() {
		// Posts a message that the handler receives 40 ms later, and the handler stops the
		// indicator.
		handler.sendEmptyMessageDelayed(0, 40);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment. It
	 * ignores the message contents.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			listview.onRefreshComplete();
		}
	};
}
