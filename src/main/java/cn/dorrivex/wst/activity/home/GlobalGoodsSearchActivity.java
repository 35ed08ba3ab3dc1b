/*
 * Runs a keyword search over goods, ordered by the chosen sort and narrowed by an optional
 * catalogue and market filter kept in a right-side drawer. search sends the query with the filters
 * turned into ids; the success callback stores the goods through DBHelper, replaces the filter
 * lists when the response carries them, and refreshView reads the goods back from DBHelper in
 * mOrderBy order. Filters are held as indexes into catalogues and markets, with -1 meaning none.
 * Picking a value goes through GlobalFilterEnumActivity and onActivityResult, while a new query is
 * sent only by the drawer's confirm or clear buttons or by a sort tab.
 */
package cn.dorrivex.wst.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.adapter.GlobalFilterAdapter;
import cn.dorrivex.wst.adapter.GoodsAdapter;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.constant.OrderBy;
import cn.dorrivex.wst.dao.GlobalFilter;
import cn.dorrivex.wst.dao.Goods;
import cn.dorrivex.wst.helper.DBHelper;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.widget.LoadingDialog;
import cn.dorrivex.wst.widget.StaggeredGridView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GlobalGoodsSearchActivity extends BaseActivity {

    @ViewInject(R.id.list_commodity)
    private StaggeredGridView list_commodity;
    @ViewInject(R.id.list_filter)
    private ListView list_filter;
    @ViewInject(R.id.text_goods_space)
    private TextView text_goods_space;
    @ViewInject(R.id.radio_search_menu)
    private RadioGroup radio_search_menu;
    @ViewInject(R.id.drawer_layout)
    private DrawerLayout drawer_layout;

    private String keywords;
    private OrderBy mOrderBy = OrderBy.DEFAULT;
    private long pageIndex = 0;
    private final int pageSize = 100;
    /**
     * Labels for the drawer rows: index 0 holds the catalogue name and index 1 the market name, or
     * "全部" when none is chosen; refreshView hands this array to GlobalFilterAdapter.
     */
    private String[] filters;
    private GoodsAdapter goodsAdapter;

    private LoadingDialog dialog;
    /**
     * Both stay null until a success response carries a non-empty Filters object; the -1 positions
     * keep search from indexing them before then.
     */
    private ArrayList<GlobalFilter> catalogues;
    private ArrayList<GlobalFilter> markets;
    /**
     * Indexes into markets and catalogues, equal to each GlobalFilter's position field; -1 means
     * no filter and is sent to the server as id -1.
     */
    private int marketPosition = -1;
    private int cataloguePosition = -1;
    private long total;
    private boolean isOverseas;

    @Override
    public int getReslayoutResID() {
        return R.layout.activity_search;
    }

    @Override
    public void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        keywords = getIntent().getStringExtra("keywords");
        isOverseas = getIntent().getBooleanExtra("isOverseas", false);
        filters = new String[2];
        setTitleText(keywords).showBackButton().showTextMenu(R.string.btn_filter, getFilterListener());
        dialog = LoadingDialog.getInstance(this);
        // Clicking the first sort tab runs whatever click handler is bound to it; initialize
        // itself makes no search call.
        radio_search_menu.getChildAt(0).performClick();

    }

    @OnItemClick(R.id.list_commodity)
    public void onItemClick(StaggeredGridView parent, View view, int position, long id) {
        Goods item = goodsAdapter.getItem(position);
        // A MarketId of 1142 opens the overseas detail screen. The search scope, isOverseas, stays.
        boolean overseas = item.MarketId == 1142;
        Intent intent = new Intent(getApplicationContext(), overseas ? OverseasGoodsDetailActivity.class : CommodityDetailActivity.class);
        intent.putExtra("id", String.valueOf(id));
        startActivity(intent);
    }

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

    /**
     * Clear resets both filters to -1; both buttons then close the drawer and resend the search
     * with the current sort.
     */
    @OnClick({R.id.text_clear_filter, R.id.text_confirm})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_clear_filter:
                marketPosition = -1;
                cataloguePosition = -1;
                break;
        }
        drawer_layout.closeDrawer(Gravity.RIGHT);
        search();
    }

    public void search() {
        dialog.show();
        long marketId = -1;
        // Positions become server ids only here, so a filter picked on the enum screen takes
        // effect on the next call of this method.
        if (marketPosition != -1) marketId = markets.get(marketPosition).Id;
        long catalogueId = -1;
        if (cataloguePosition != -1) catalogueId = catalogues.get(cataloguePosition).Id;
        HttpHelper.globalSearch(marketId, catalogueId, keywords, mOrderBy.toString(), pageIndex, pageSize, isOverseas, getSearchRequestCallback());
    }

    @OnClick({R.id.filter_sales, R.id.filter_price, R.id.filter_collect, R.id.filter_putontime})
    public void onOrderByClick(View view) {
        switch (view.getId()) {
            case R.id.filter_sales:
                mOrderBy = OrderBy.DEFAULT;
                break;
            case R.id.filter_price:
                // Price toggles: any order other than PRICEASC moves to PRICEASC, and PRICEASC
                // moves to PRICEDESC. The button is selected only for descending, so two taps from
                // DEFAULT give ascending, then descending.
                mOrderBy = mOrderBy == OrderBy.PRICEASC ? OrderBy.PRICEDESC : OrderBy.PRICEASC;
                view.setSelected(mOrderBy == OrderBy.PRICEDESC);
                break;
            case R.id.filter_collect:
                mOrderBy = OrderBy.COLLECT;
                break;
            case R.id.filter_putontime:
                mOrderBy = OrderBy.PUTONTIME;
                break;
        }
        // Every sort change sends a fresh search with the same page index and filters.
        search();
    }

    @OnItemClick(R.id.list_filter)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, GlobalFilterEnumActivity.class);
        // The row index doubles as the type extra and the request code: row 0 sends catalogues,
        // row 1 sends markets, and the type comes back in the result to pick the list.
        intent.putExtra("type", position);
        switch (position) {
            case 0:
                intent.putExtra("data", catalogues);
                break;
            case 1:
                intent.putExtra("data", markets);
                break;
        }
        startActivityForResult(intent, position);
    }

    private HttpHelper.CallBack<JSONObject> getSearchRequestCallback() {
        return new HttpHelper.CallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result, String message) {
                dialog.cancel();
                total = result.optLong("Total", 0);
                DBHelper.saveGlobalGoods(result.optJSONArray("Goods"));
                JSONObject filters = result.optJSONObject("Filters");
                // Filter lists are replaced only when the response has a non-empty Filters object.
                // Otherwise the earlier lists and selected positions stay. The chosen filters are
                // found again by id in new lists, or dropped when they are gone.
                if (filters != null && filters.length() > 0) {
                    // The chosen ids must be read from the old lists before they are replaced.
                    // Example: a catalogue with Id 57 at index 4 that comes back at index 1 moves
                    // cataloguePosition from 4 to 1, and if it is missing, position gives -1.
                    long catalogueId = cataloguePosition == -1 ? -1 : catalogues.get(cataloguePosition).Id;
                    long marketId = marketPosition == -1 ? -1 : markets.get(marketPosition).Id;
                    catalogues = getGlobalFilters(filters.optJSONArray("Catalogues"));
                    markets = getGlobalFilters(filters.optJSONArray("Markets"));
                    cataloguePosition = position(catalogues, catalogueId);
                    marketPosition = position(markets, marketId);
                }
                refreshView();
            }

            @Override
            public void onFailure(int code, String msg) {
                if (code == 1003) {
                    showNetworkFailureDialog();
                }
                // On failure the stored goods are cleared, so refreshView shows the empty
                // placeholder instead of earlier results; the filter lists and positions are left
                // as they were.
                dialog.cancel();
                DBHelper.clearGlobalGoods();
                refreshView();
            }
        };
    }

    /** The index of the filter with this id in filters, or -1. */
    private static int position(ArrayList<GlobalFilter> filters, long id) {
        // Linear scan; an id of -1 returns -1 unless some filter has Id -1.
        for (GlobalFilter filter : filters) {
            if (filter.Id == id)
                return filter.position;
        }
        return -1;
    }

    private ArrayList<GlobalFilter> getGlobalFilters(JSONArray result) {
        System.out.println("GlobalFilters = " + result);
        ArrayList<GlobalFilter> filters = new ArrayList<>();
        for (int i = 0; i < result.length(); i++) {
            JSONObject object = result.optJSONObject(i);
            GlobalFilter filter = new GlobalFilter();
            filter.Id = object.optLong("Id");
            filter.Name = object.optString("Name");
            // Level defaults to 1 and ParentId to 0 when absent; position records the array index
            // i, so the third entry gets 2 and list index and position agree for every filter
            // built here.
            filter.Level = object.optInt("Level", 1);
            filter.ParentId = object.optLong("ParentId", 0);
            filter.position = i;
            filters.add(filter);
        }
        return filters;
    }

    public void refreshView() {
        dialog.cancel();
        try {
            // An exception from a stale position is printed and swallowed, leaving the labels as
            // they were, so the filter rows and the goods list below still refresh.
            filters[0] = cataloguePosition == -1 ? "全部" : catalogues.get(cataloguePosition).Name;
            filters[1] = marketPosition == -1 ? "全部" : markets.get(marketPosition).Name;
        } catch (Exception e) {
            e.printStackTrace();
        }
        list_filter.setAdapter(new GlobalFilterAdapter(this, filters));
        ArrayList<Goods> globaGoodses = DBHelper.getGlobaGoodses(mOrderBy);
        System.out.println("globaGoodses.size() = " + globaGoodses.size());
        // The placeholder text shows only when the stored result is empty; goodsAdapter is
        // replaced here, so the item click reads from the list now on screen.
        text_goods_space.setVisibility(globaGoodses.size() == 0 ? View.VISIBLE : View.GONE);
        list_commodity.setAdapter(goodsAdapter = new GoodsAdapter(this, globaGoodses));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only keywords is stored here; the sort order and filter positions are not saved.
        outState.putString("keywords", keywords);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        keywords = savedInstanceState.getString("keywords");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // type picks which list the returned position indexes. The label is written into
            // filters, the array the current GlobalFilterAdapter was built from, and the adapter
            // is told to redraw. No search is sent until confirm or clear.
            int type = data.getIntExtra("type", 0);
            int position = data.getIntExtra("position", 0);
            switch (type) {
                case 0:
                    cataloguePosition = position;
                    filters[0] = catalogues.get(cataloguePosition).Name;
                    break;
                case 1:
                    marketPosition = position;
                    filters[1] = markets.get(marketPosition).Name;
                    break;
                default:
                    break;
            }
            ((BaseAdapter) list_filter.getAdapter()).notifyDataSetChanged();
        }
    }
}
