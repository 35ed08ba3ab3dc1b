/*
 * Paged list of the user's past complaints. Each request fetches the page at the current index;
 * the reply is stored through DBHelper, and the stored records are read back and appended to the
 * adapter. Pull-down clears the list and restarts at page 0, while pull-up asks for the next page
 * only while fewer rows are shown than the server's total. Success and failure both end in
 * loaded(), and tapping a row opens its detail screen.
 */
package cn.dorrivex.wst.activity.self.customer_service.complaints;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.adapter.ComplaintRecordsAdapter;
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

/**
 * 投诉记录
 */
public class ComplaintRecordsFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

    @ViewInject(R.id.listview)
    private PullToRefreshListView listview;

    @ViewInject(R.id.edit_order_id)
    private SearchEditText edit_order_id;

    private ComplaintRecordsAdapter adapter;

    private LoadingDialog dialog;
    /**
     * pageIndex counts pages from 0 and moves by one per pull-up; with pageSize 100, the second
     * page is index 1.
     */
    public int pageIndex = 0, pageSize = 100;
    /**
     * Server-reported record count from the last reply, compared with the adapter's row count to
     * decide whether more pages exist.
     */
    private long total = 0;

    /**
     * Whatever message arrives, it closes the loading dialog and ends the pull-to-refresh
     * animation together.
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

        edit_order_id.setSearchListener(getSearchListener());
        // The order-id search box is hidden here, yet its current text is still read and sent as
        // the order filter on each request.
        edit_order_id.setVisibility(View.GONE);

        adapter = new ComplaintRecordsAdapter(getActivity(), null);
        listview.setAdapter(adapter);
        listview.setPadding(0, 10, 0, 0);
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        listview.setOnRefreshListener(this);

        refreshData();
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_returned_goods;
    }

    @OnItemClick(R.id.listview)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), ComplainDetailActivity.class);
        // The adapter's row id is passed as the complaint id, as a string under "id".
        intent.putExtra("id", String.valueOf(id));
        startActivity(intent);
    }

    private SearchEditText.OnSearchClickListener getSearchListener() {
        return new SearchEditText.OnSearchClickListener() {

            @Override
            public void onSearch(View view, String content) {
                adapter.setData(null);
                pageIndex = 0;
                dialog.show();
                refreshData();
            }
        };
    }

    private void refreshData() {

        dialog.show();

        String uId = application.account.UserId;
        String orderId = edit_order_id.getText().toString();

        HttpHelper.getComplainRecords(uId, orderId, pageIndex, pageSize, getRequestCallBack());
    }

    private HttpHelper.CallBack<JSONObject> getRequestCallBack() {
        return new HttpHelper.CallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data, String msg) {

                // Total falls back to 0 when absent, which makes the next pull-up report that
                // everything is loaded.
                total = data.optLong("Total", 0);
                DBHelper.saveComplaintRecords(data.optJSONArray("Records"));

                // The page is written through DBHelper first and then read back with
                // getComplaintRecords, so the adapter receives the stored form rather than the raw
                // JSON array.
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
        adapter.addData(DBHelper.getComplaintRecords());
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
        // Example: with a total of 250 and pages of 100, after pages 0 and 1 the count is 200, so
        // page 2 is fetched; at 250 the loaded toast appears instead.
        if (adapter.getCount() < total) {
            pageIndex++;
            refreshData();
        } else {
            loaded();

            Toast.makeText(getActivity(), R.string.toast_loaded, Toast.LENGTH_SHORT).show();
        }
    }

    public void loaded() {
        // The close is posted to the handler with a 40 ms delay instead of running inline.
        handler.sendEmptyMessageDelayed(0, 40);
    }

}
