/*
 * Lists the user's past suggestions in a pull-to-refresh list. It fetches pages of pageSize by
 * pageIndex and tracks the server Total to know when to stop. Each response's Records array is
 * stored through DBHelper and read back into the adapter, and tapping a row opens
 * RecommendDetailActivity with that row's id. The search box is wired up but hidden, so the user
 * cannot type a filter into it.
 */
package cn.dorrivex.wst.activity.self.customer_service.recommend;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.adapter.RecommendRecordsAdapter;
import cn.dorrivex.wst.base.BaseApplication;
import cn.dorrivex.wst.base.BaseFragment;
import cn.dorrivex.wst.helper.DBHelper;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.widget.LoadingDialog;
import cn.dorrivex.wst.widget.PullToRefreshBase;
import cn.dorrivex.wst.widget.PullToRefreshListView;
import cn.dorrivex.wst.widget.SearchEditText;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import org.json.JSONObject;

public class RecommendRecordsFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * Public paging state, zero-based, reset to 0 by pull-down and by search.
	 */
	public int pageIndex = 0;
	public int pageSize = 10;
	private long total;

	private RecommendRecordsAdapter adapter;
	private LoadingDialog dialog;

	@ViewInject(R.id.edit_order_id)
	private SearchEditText edit_order_id;

	@ViewInject(R.id.listview)
	private PullToRefreshListView listview;
	
	@Override
	public int getLayoutResource() {
		return R.layout.fragment_returned_goods;
	}

	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		dialog = LoadingDialog.getInstance(getActivity());
		edit_order_id.setSearchListener(getSearchListener());
		edit_order_id.setVisibility(View.GONE);

		adapter = new RecommendRecordsAdapter(getActivity(), null);
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setOnRefreshListener(this);
		listview.setAdapter(adapter);
		listview.setPadding(0, 10, 0, 0);
		dialog.show();
		refreshData();
	}

	@OnItemClick(R.id.listview)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), RecommendDetailActivity.class);
		// The adapter's item id becomes the detail screen's id extra, passed as a string.
		intent.putExtra("id", String.valueOf(id));
		startActivity(intent);
	}

	private SearchEditText.OnSearchClickListener getSearchListener() {
		return new SearchEditText.OnSearchClickListener() {
			@Override
			public void onSearch(View v, String s) {
				adapter.setData(null);
				pageIndex = 0;
				dialog.show();
				refreshData();
			}
		};
	}

	private void refreshData() {
		String userId = BaseApplication.account.UserId;
		String suggestionId = edit_order_id.getText().toString();
		HttpHelper.getSugggestionRecords(userId, suggestionId, pageIndex, pageSize, getRequestCallBack());
	}

	private HttpHelper.CallBack<JSONObject> getRequestCallBack() {
		return new HttpHelper.CallBack<JSONObject>() {
			public void onSuccess(JSONObject result, String msg) {
				// A missing Total defaults to 0, so pull-up then treats the list as fully loaded.
				total = result.optLong("Total",0);
				DBHelper.saveRecommendRecords(result.optJSONArray("Records"));
				refreshView();
			}

			public void onFailure(int errorNo, String strMsg) {
				if (errorNo == 1003) {
					showNetworkFailureDialog();
				}
				// The next pull asks for the failed page again.
				if (pageIndex > 0)
					pageIndex -= 1;
				dialog.cancel();
				loaded();
			};
		};
	}

	private void refreshView() {
		// Unlike the goods list, the loading dialog is not cancelled here but in the handler, 40
		// ms after loaded().
		adapter.addData(DBHelper.getRecommendRecords());
		loaded();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		DBHelper.clearSuggestOrder();
		adapter.setData(null);
		pageIndex = 0;
		refreshData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// With pageSize 10 and Total 15, page 0 gives 10 rows and pull-up loads page 1; once 15
		// rows are shown, the next pull-up only shows the loaded toast.
		if (adapter.getCount() < total) {
			pageIndex += 1;
			refreshData();
		} else {
			loaded();
			Toast.makeText(getActivity(), R.string.toast_loaded, Toast.LENGTH_SHORT).show();
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Cancelling here covers the success path, which does not cancel the dialog itself; on
			// failure it was already cancelled before loaded().
			dialog.cancel();
			listview.onRefreshComplete();
		}
	};

	public void loaded() {
		handler.sendEmptyMessageDelayed(0, 40);
	}
}
