/*
 * Lists orders that can receive a suggestion, page by page, in a pull-to-refresh list with a
 * search box for an order id. Each fetch sends the user id, the search text, pageIndex and
 * pageSize; the response's Total is kept and its Orders array is written through DBHelper, whose
 * stored orders are then appended to the adapter. pageIndex is the only paging state: pull-down
 * and search reset it to 0, pull-up advances it while the adapter holds fewer rows than Total, and
 * a failure steps it back.
 */
package cn.dorrivex.wst.activity.self.customer_service.recommend;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.adapter.RecommendGoodsAdapter;
import cn.dorrivex.wst.base.BaseApplication;
import cn.dorrivex.wst.base.BaseFragment;
import cn.dorrivex.wst.helper.DBHelper;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.widget.LoadingDialog;
import cn.dorrivex.wst.widget.PullToRefreshBase;
import cn.dorrivex.wst.widget.PullToRefreshListView;
import cn.dorrivex.wst.widget.SearchEditText;

import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendGoodsFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

	private int pageIndex = 0;
	private int pageSize = 10;
	/**
	 * Row count reported by the server; pull-up stops fetching once the adapter count reaches it.
	 */
	private long total = 0;

	private RecommendGoodsAdapter adapter;
	private LoadingDialog dialog;

	@ViewInject(R.id.listview)
	private PullToRefreshListView listview;

	@ViewInject(R.id.edit_order_id)
	private SearchEditText edit_order_id;

	@Override
	public int getLayoutResource() {
		return R.layout.fragment_returned_goods;
	}

	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		dialog = LoadingDialog.getInstance(getActivity());
		adapter = new RecommendGoodsAdapter(getActivity(), null);
		listview.setAdapter(adapter);
		listview.setOnRefreshListener(this);
		listview.setMode(PullToRefreshBase.Mode.BOTH);

		edit_order_id.setSearchListener(getSearchListener());
		dialog.show();
		refreshData();
	}

	private SearchEditText.OnSearchClickListener getSearchListener() {
		return new SearchEditText.OnSearchClickListener() {
			@Override
			public void onSearch(View v, String s) {
				// refreshData reads the search box, so clearing and refetching here filters by the
				// typed order id, from the first page.
				adapter.setData(null);
				pageIndex = 0;
				dialog.show();
				refreshData();
			}
		};
	}

	private void refreshData() {
		String userId = BaseApplication.account.UserId;
		String orderId = edit_order_id.getText().toString();
		HttpHelper.getOrdersForSuggest(userId, orderId, pageIndex, pageSize, getRequestCallBack());
	}

	private HttpHelper.CallBack<JSONObject> getRequestCallBack() {
		return new HttpHelper.CallBack<JSONObject>() {
			public void onSuccess(JSONObject result, String msg) {
				total = result.optLong("Total");
				JSONArray array = result.optJSONArray("Orders");
				// The page is stored first and then read back from DBHelper in refreshView, so the
				// adapter shows what getSuggestOrder returns rather than the raw array.
				DBHelper.saveSuggestOrder(array);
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
		dialog.cancel();
		adapter.addData(DBHelper.getSuggestOrder());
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
		// With pageSize 10 and Total 25, 20 rows shown means pageIndex is 1, so pull-up fetches
		// page 2; at 25 rows it only ends the refresh and shows the loaded toast.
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
			listview.onRefreshComplete();
		}
	};

	/**
	 * onRefreshComplete is posted 40 ms later through the handler rather than called directly, so
	 * the list's refresh indicator is reset after the current callback has returned.
	 */
	public void loaded() {
		handler.sendEmptyMessageDelayed(0, 40);
	}
}
