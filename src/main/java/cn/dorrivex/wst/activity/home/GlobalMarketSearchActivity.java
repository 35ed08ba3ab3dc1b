/*
 * Shows a paged list of markets or shops matching a keyword and the optional area, city, market
 * and catalogue ids from the Intent. The "type" extra selects the request in refreshData, the
 * response field read in the callback, and the detail screen opened on a tap. Pages of 10 are
 * appended to one FindNearAdapter, and pulling from the end requests the next page until the
 * adapter holds total items. Each request ends through loaded, which posts a message that closes
 * the loading dialog and the pull-refresh spinner.
 */
package cn.dorrivex.wst.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.adapter.FindNearAdapter;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.constant.Type;
import cn.dorrivex.wst.dao.Nearby;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.widget.LoadingDialog;
import cn.dorrivex.wst.widget.PullToRefreshBase;
import cn.dorrivex.wst.widget.PullToRefreshListView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;

import org.json.JSONObject;

public class GlobalMarketSearchActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView> {

    @ViewInject(R.id.listview)
    private PullToRefreshListView listview;
    @ViewInject(R.id.text_goods_space)
    private TextView text_goods_space;

    private LoadingDialog dialog;
    private String keywords;

    /**
     * Zero-based page counter; onRefresh raises it before each further request and onFailure
     * lowers it again.
     */
    private int pageIndex = 0;
    private int pageSize = 10;

    private FindNearAdapter adapter;
    /**
     * Match count from the last response; onRefresh compares it with adapter.getCount() to decide
     * whether another page exists.
     */
    private long total;

    private Type type;
    private String areaId;
    private String cityId;
    private String marketId;
    private String catalogueId;


    @Override
    public int getReslayoutResID() {
        return R.layout.activity_select_listview;
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        dialog = LoadingDialog.getInstance(this);
        type = (Type) getIntent().getSerializableExtra("type");
        keywords = getIntent().getStringExtra("keywords");
        areaId = getIntent().getStringExtra("areaId");
        cityId = getIntent().getStringExtra("cityId");
        marketId = getIntent().getStringExtra("marketId");
        catalogueId = getIntent().getStringExtra("catalogueId");

        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listview.setOnRefreshListener(this);
        // Starts with no data; each response is appended with addData rather than replacing the
        // list.
        adapter = new FindNearAdapter(this, null);
        listview.setAdapter(adapter);

        // Any type other than Market gets the shop title; a keyword adds a dash and the keyword,
        // so a market search shows the market label, "-", then the keyword.
        String title = getString(type == Type.Market ? R.string.home_menu_market : R.string.home_menu_shop);
        if (keywords != null) {
            title += "-" + keywords;
        }
        setTitleText(title);
        showBackButton();
        dialog.show();
        refreshData();
    }

    public void refreshData() {
        switch (type) {
            case Market:
                HttpHelper.searchMarkets(areaId, cityId, keywords, pageIndex, pageSize, getRequestCallBack());
                break;
            case Shop:
                HttpHelper.searchShops(areaId, cityId, marketId, catalogueId, keywords, pageIndex, pageSize, getRequestCallBack());
                break;
        }
    }

    private HttpHelper.CallBack<JSONObject> getRequestCallBack() {
        return new HttpHelper.CallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result, String message) {
                total = result.optLong("Total", 0);
                System.out.println("total = " + total);
                ArrayList<Nearby> data = null;
                switch (type) {
                    case Market:
                        // Both types become Nearby items, so one adapter serves markets and shops.
                        data = HttpHelper.getMarkets(result.optJSONArray("Markets"));
                        break;
                    case Shop:
                        data = HttpHelper.getShops(result.optJSONArray("Shops"));
                        break;
                }
                adapter.addData(data);
                loaded();
                // The placeholder follows the total row count after appending, not the size of
                // this page.
                text_goods_space.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(int code, String msg) {
                if (code == 1003) {
                    showNetworkFailureDialog();
                }
                // The next pull asks for the failed page again.
                if (pageIndex > 0)
                    pageIndex--;
                // The placeholder is shown on any failure, even when earlier pages are still
                // listed.
                loaded();
                text_goods_space.setVisibility(View.VISIBLE);
            }
        };
    }

    /**
     * Ignores the message contents; each message closes the dialog and ends the pull refresh.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dialog.cancel();
            listview.onRefreshComplete();
        }
    };

    private void loaded() {
        // Posting with a 40 ms delay makes completion run after onRefresh has returned, even when
        // onRefresh calls loaded directly.
        handler.sendEmptyMessageDelayed(0, 40);
    }

    @OnItemClick(R.id.listview)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        switch (type) {
            case Market:
                intent.setClass(getApplicationContext(), MarketDetailsActivity.class);
                break;
            case Shop:
                intent.setClass(getApplicationContext(), ShopDetailActivity.class);
                break;
        }
        // The row id is sent as the detail id string, and the target screen follows type as in
        // refreshData.
        intent.putExtra("id", String.valueOf(id));
        startActivity(intent);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Example: total 23 with 10 per page; after pages 0 and 1 the adapter holds 20, so
        // pageIndex goes to 2, and once it holds 23 the pull only completes and shows the
        // all-loaded toast.
        if (adapter.getCount() < total) {
            pageIndex++;
            refreshData();
        } else {
            loaded();
            Toast.makeText(this, R.string.toast_loaded, Toast.LENGTH_SHORT).show();
        }
    }

}
