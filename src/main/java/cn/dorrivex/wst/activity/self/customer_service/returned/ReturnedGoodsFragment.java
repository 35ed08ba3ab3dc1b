/*
 * Lists orders eligible for return or exchange in a pull-to-refresh list, filtered by the order id
 * typed in the search box. Every load goes through refreshData with the current pageIndex and
 * search text. On success the "Orders" array is saved through DBHelper, read back and appended to
 * the adapter, and "Total" is kept for paging. Pull-down and search both clear the list and
 * restart at page 0. Pull-up loads the next page only while the adapter holds fewer rows than
 * total. Each path ends in loaded(), which stops the refresh indicator.
 */
package cn.dorrivex.wst.activity.self.customer_service.returned;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.adapter.ReturnedGoodsAdapter;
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

public class ReturnedGoodsFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
    @ViewInject(R.id.listview)
    private PullToRefreshListView listview;

    @ViewInject(R.id.edit_order_id)
    private SearchEditText edit_order_id;

    private ReturnedGoodsAdapter adapter;
    private int pageIndex = 0;
    private int pageSize = 10;
    /**
     * Set from the response's "Total". While it is still 0, pull-up loads nothing and only shows
     * the toast.
     */
    private long total = 0;
    private LoadingDialog dialog;

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_returned_goods;
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        dialog = LoadingDialog.getInstance(getActivity());

        adapter = new ReturnedGoodsAdapter(getActivity(), null);
        // BOTH enables pull-down to reload and pull-up to fetch the next page.
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        listview.setAdapter(adapter);
        listview.setOnRefreshListener(this);
        edit_order_id.setSearchListener(getSearchListener());
        dialog.show();
        refreshData();
    }

    private SearchEditText.OnSearchClickListener getSearchListener() {
        return new SearchEditText.OnSearchClickListener() {
            @Override
            public void onSearch(View view, String content) {
                // A new search restarts at page 0 on an empty list; refreshData reads the search
                // text again.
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
        HttpHelper.getOrdersForReturnOrExchange(userId, orderId, pageIndex, pageSize, getRequestCallBack());
    }

    private HttpHelper.CallBack<JSONObject> getRequestCallBack() {
        return new HttpHelper.CallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result, String msg) {
                total = result.optLong("Total");
                JSONArray orders = result.optJSONArray("Orders");
                // Orders pass through the local database: they are saved here and read back in
                // refreshView.
                DBHelper.saveReturnedOrder(orders);
                dialog.cancel();
                refreshView();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (errorCode == 1003) {
                    showNetworkFailureDialog();
                }
                // Clears the stored orders; rows already in the adapter stay visible.
                DBHelper.clearReturnedOrder();
                // The next pull asks for the failed page again.
                if (pageIndex > 0)
                    pageIndex--;
                dialog.cancel();
                loaded();
            }
        };
    }

    private void refreshView() {
        // Appends, so pages accumulate; only pull-down and search clear the list first.
        adapter.addData(DBHelper.getReturnedOrder());
        loaded();
    }

    public void loaded() {
        // Completion runs 40 ms later through the handler. The message code 0 is ignored.
        handler.sendEmptyMessageDelayed(0, 40);
    }

    /**
     * Created during field initialization, so it is bound to the Looper of the thread that builds
     * the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message mes) {
            super.handleMessage(mes);
            listview.onRefreshComplete();
        }
    };


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        adapter.setData(null);
        pageIndex = 0;
        refreshData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Example with total 25 and pageSize 10: after pages 0 and 1 the count is 20, so page 2 is
        // requested. Once the count reaches 25 the loaded toast appears instead.
        if (adapter.getCount() < total) {
            // Advanced before the request. onFailure steps it back so that a failed page is
            // requested again.
            pageIndex++;
            refreshData();
        } else {
            loaded();
            Toast.makeText(getActivity(), R.string.toast_loaded, Toast.LENGTH_SHORT).show();
        }
    }

}
