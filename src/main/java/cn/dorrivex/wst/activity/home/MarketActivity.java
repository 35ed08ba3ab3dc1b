/*
 * Market list screen with a banner header, a list of markets, and a right-hand drawer holding two
 * location filters: province, then city. The market request saves banners under Type.Market and
 * the markets to the local database, and the views are then rebuilt from there. Tapping a filter
 * row launches GlobalFilterActivity, using the row position as the request code. Its result writes
 * the chosen key and name into the matching Filter. Submitting closes the drawer and opens
 * GlobalMarketSearchActivity with both filter values. Clearing resets both filters.
 */
package cn.dorrivex.wst.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.adapter.BannersPagerAdapter;
import cn.dorrivex.wst.adapter.MarketAdapter;
import cn.dorrivex.wst.adapter.MarketFilterAdapter;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.constant.Type;
import cn.dorrivex.wst.dao.Banner;
import cn.dorrivex.wst.dao.Filter;
import cn.dorrivex.wst.helper.DBHelper;
import cn.dorrivex.wst.helper.DialogHelper;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.widget.BannersLayout;
import cn.dorrivex.wst.widget.LoadingDialog;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;

import org.json.JSONObject;

public class MarketActivity extends BaseActivity {

    /**
     * Created once in initialize and kept so that refreshView can hand it data.
     */
    private MarketAdapter adapter;
    private BannersLayout banners_layout;
    private LoadingDialog dialog;
    private View header;
    @ViewInject(R.id.list_filter)
    private ListView list_filter;
    /**
     * These are the same objects held by the filter adapter's list. Changing their fields and then
     * calling notifyDataSetChanged redraws the rows.
     */
    private Filter areaIdFilter;
    private Filter cityIdFilter;
    private ArrayList<Filter> filters;
    @ViewInject(R.id.drawer_layout)
    private DrawerLayout drawer_layout;


    @ViewInject(R.id.listview)
    private ListView listview;
    @ViewInject(R.id.edit_search)
    private EditText edit_search;

    @Override
    public int getReslayoutResID() {
        return R.layout.activity_market;
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        showSearchEdit(Type.Market)
                .showBackButton()
                .showImageMenu(R.drawable.filter, getFilterListener());

        header = View.inflate(getApplicationContext(), R.layout.activity_market_header, null);
        ((TextView) header.findViewById(R.id.text_list_title)).setText(R.string.label_featured_market);
        banners_layout = (BannersLayout) header.findViewById(R.id.banners_layout);
        // The header is added as not selectable. The list branch of onItemClick reads the adapter
        // row id rather than the position, which also counts the header.
        listview.addHeaderView(header, null, false);

        listview.setAdapter(adapter = new MarketAdapter(this));
        dialog = LoadingDialog.getInstance(this);

        banners_layout.setOnClickListener(getBannerListener());
        initFilter();
        refreshData();
    }

    private void initFilter() {
        // Both filters are built with key 0. The city row later checks for EnumValue "0" to tell
        // whether a province has been picked.
        areaIdFilter = new Filter("省份", 0);
        cityIdFilter = new Filter("城市", 0);

        filters = new ArrayList<>();
        filters.add(areaIdFilter);
        filters.add(cityIdFilter);
        list_filter.setAdapter(new MarketFilterAdapter(this, filters));
    }


    /**
     * The same toolbar button opens the right-hand drawer when it is closed and closes it when it
     * is open.
     */
    private View.OnClickListener getFilterListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawer_layout.isDrawerOpen(Gravity.RIGHT)) {
                    drawer_layout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawer_layout.openDrawer(Gravity.RIGHT);
                }
            }
        };
    }

    private void refreshData() {
        dialog.show();
        HttpHelper.market(getRequestCallBack());
    }

    /**
     * Success saves banners and markets, while failure clears them. Both paths then rebuild the
     * views through refreshView, which also cancels the loading dialog.
     */
    private HttpHelper.CallBack<JSONObject> getRequestCallBack() {
        return new HttpHelper.CallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result, String message) {
                DBHelper.saveBanners(result.optJSONArray("Banners"), Type.Market);
                DBHelper.saveMarkets(result.optJSONArray("Markets"));
                refreshView();
            }

            @Override
            public void onFailure(int code, String msg) {
                if (code == 1003) {
                    showNetworkFailureDialog();
                }
                DBHelper.clearBanners(Type.Market);
                DBHelper.clearMarkets();
                refreshView();
            }
        };
    }

    private void refreshView() {
        dialog.cancel();
        banners_layout.setAdapter(new BannersPagerAdapter(this, DBHelper.getBanners(Type.Market), getBannerListener()));
        // Markets are passed to the adapter created in initialize rather than to a new adapter.
        adapter.addData(DBHelper.getMarkets());
    }

    private View.OnClickListener getBannerListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Banner banner = (Banner) v.getTag();
                Intent intent = new Intent(MarketActivity.this, MarketDetailsActivity.class);
                intent.putExtra("id", banner.Id);
                startActivity(intent);
            }
        };
    }

    @OnItemClick({R.id.listview, R.id.list_filter})
    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
        Intent intent = new Intent();
        // One handler serves both lists, and the clicked list's view id tells them apart.
        switch (a.getId()) {
            case R.id.listview:
                intent.setClass(this, MarketDetailsActivity.class);
                intent.putExtra("id", String.valueOf(id));
                startActivity(intent);
                break;
            case R.id.list_filter:
                intent.setClass(this, GlobalFilterActivity.class);
                // The position doubles as the request code, 0 for province and 1 for city, and
                // onActivityResult matches it to the same filter.
                switch (position) {
                    case 0:
                        // The province list is requested with areaCode "0", and the city list with
                        // the chosen province's EnumValue.
                        intent.putExtra("areaCode", "0");
                        intent.putExtra("title", "省份");
                        break;
                    case 1:
                        // The city row stays blocked until a province is chosen. While the
                        // province value is "0", a prompt is shown and the return skips
                        // startActivityForResult.
                        if("0".equals(areaIdFilter.EnumValue)){
                            DialogHelper.showPrompt(this, R.string.dialog_provice_space, null);
                            return;
                        }
                        intent.putExtra("areaCode", areaIdFilter.EnumValue);
                        intent.putExtra("title", "城市");
                        break;
                }
                startActivityForResult(intent,position);
                break;
        }

    }

    @OnClick({R.id.text_clear_filter, R.id.text_submit_filter})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_clear_filter:
                // Every filter is reset to key 0, and the adapter refresh below redraws the rows
                // with the reset values.
                for (Filter filter : filters) {
                    filter.setKeyValue(0);
                }
                ((BaseAdapter) list_filter.getAdapter()).notifyDataSetChanged();
                break;
            case R.id.text_submit_filter:
                drawer_layout.closeDrawer(Gravity.RIGHT);
                search();
                break;
        }
    }

    /**
     * Passes the filters' current EnumValue strings, so an unset filter sends whatever value
     * setKeyValue(0) left in it.
     */
    public void search() {
        Intent intent = new Intent(this, GlobalMarketSearchActivity.class);
        intent.putExtra("type", Type.Market);
        intent.putExtra("areaId", areaIdFilter.EnumValue);
        intent.putExtra("cityId", cityIdFilter.EnumValue);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // "key" and "value" become the chosen filter's EnumValue and EnumName. Picking a
            // province clears the city, which belonged to the province before.
            String key = data.getStringExtra("key");
            String value = data.getStringExtra("value");
            switch (requestCode) {
                case 0:
                    areaIdFilter.EnumValue = key;
                    areaIdFilter.EnumName = value;
                    cityIdFilter.setKeyValue(0);
                    break;
                case 1:
                    cityIdFilter.EnumValue = key;
                    cityIdFilter.EnumName = value;
                    break;
            }
            ((BaseAdapter) list_filter.getAdapter()).notifyDataSetChanged();
        }
    }
}
