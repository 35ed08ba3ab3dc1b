/*
 * Paged list of the user's orders that can be complained about, searchable by order id. A request
 * sends the current page index; the returned Orders array is stored through DBHelper, then read
 * back and appended to the adapter. Pull-down restarts from page 0, and pull-up fetches the next
 * page until the row count reaches the server total. Success and failure both end in loaded(),
 * which closes the dialog and the refresh animation 40 ms later through the handler.
 */
package cn.dorrivex.wst.activity.self.customer_service.complaints;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.adapter.ComplaintsGoodsAdapter;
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

/**
 * 投诉商品
 */
public class ComplaintsGoodsFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

    @ViewInject(R.id.listview)
    private PullToRefreshListView listview;

    @ViewInject(R.id.edit_order_id)
    private SearchEditText edit_order_id;

    private ComplaintsGoodsAdapter adapter;

    private LoadingDialog dialog;
    /**
     * Pages hold ten orders each and are numbered from 0; the page index is sent as is with every
     * request.
     */
    private int pageIndex = 0, pageSize = 10;
    private long total = 0;

    /**
     * Created as a field with the fragment; the content of the message is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dialog.cancel();
            listview.onRefreshComplete();
        }
    };

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);

        dialog = LoadingDialog.getInstance(getActivity());

        adapter = new ComplaintsGoodsAdapter(getActivity(), null);
        listview.setAdapter(adapter);
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        listview.setOnRefreshListener(this);


        edit_order_id.setSearchListener(getSearchListener());

        // refreshData here does not show the dialog itself, so each caller that wants it shows it
        // first.
        dialog.show();

        refreshData();
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_returned_goods;
    }


    private SearchEditText.OnSearchClickListener getSearchListener() {
        return new SearchEditText.OnSearchClickListener() {

            @Override
            public void onSearch(View view, String content) {
                // A search empties the list and fetches the first page with the typed order id.
                adapter.setData(null);
                pageIndex = 0;
                dialog.show();
                refreshData();
            }
        };
    }

    private void refreshData() {

        String uId = application.account.UserId;
        String orderId = edit_order_id.getText().toString();

        HttpHelper.getOrdersForComplain(uId, orderId, pageIndex, pageSize, getRequestCallBack());
    }

    private HttpHelper.CallBack<JSONObject> getRequestCallBack() {
        return new HttpHelper.CallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data, String msg) {

                // optLong without a fallback also yields 0 for a missing field, so a missing total
                // stops further paging.
                total = data.optLong("Total");

                JSONArray array = data.optJSONArray("Orders");
                // Storing first and reading back with getComplaintsOrder gives the adapter the
                // stored rows, added after those already shown.
                DBHelper.saveComplaintsOrder(array);

                refreshView();
            }

            @Override
            public void onFailure(int errCode, String msg) {

                if (errCode == 1003) {
                    showNetworkFailureDialog();
                }

                // The next pull asks for the failed page again.
                if (pageIndex > 0)
                    pageIndex--;
                loaded();
            }
        };
    }


    private void refreshView() {
        adapter.addData(DBHelper.getComplaintsOrder());
        loaded();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // DBHelper's clearSuggestOrder runs before the adapter is emptied and page 0 is requested
        // again.
        DBHelper.clearSuggestOrder();
        adapter.setData(null);
        pageIndex = 0;
        refreshData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Example: with a total of 23 and pages of 10, counts of 10 and 20 each fetch the next
        // page (index 1, then 2); at 23 the loaded toast shows and no request is sent.
        if (adapter.getCount() < total) {
            pageIndex++;
            refreshData();
        } else {
            loaded();

            Toast.makeText(getActivity(), R.string.toast_loaded, Toast.LENGTH_SHORT).show();
        }
    }

    public void loaded() {
        handler.sendEmptyMessageDelayed(0, 40);
    }

}
