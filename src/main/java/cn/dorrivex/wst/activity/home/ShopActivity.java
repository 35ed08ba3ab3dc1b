/*
 * Shows a grid of shops with a banner strip, and a right-hand drawer of four search filters.
 * refreshData fetches the shop page over HTTP and stores banners and shops through DBHelper; both
 * callback paths then call refreshView, which rebuilds the banners and grid from DBHelper. A tap
 * on a filter row opens GlobalFilterActivity for a result, using the row position as the request
 * code, and onActivityResult writes the returned key and value back into that Filter. Submitting
 * the drawer starts GlobalMarketSearchActivity with the four filter values.
 */
package cn.dorrivex.wst.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.adapter.BannersPagerAdapter;
import cn.dorrivex.wst.adapter.MarketFilterAdapter;
import cn.dorrivex.wst.adapter.ShopAdapter;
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

public class ShopActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.text_list_title)
    private TextView text_list_title;
    @ViewInject(R.id.banners_layout)
    private BannersLayout banners_layout;
    @ViewInject(R.id.list_filter)
    private ListView list_filter;
    @ViewInject(R.id.gridView)
    private GridView gridView;
    @ViewInject(R.id.edit_search)
    private EditText edit_search;
    @ViewInject(R.id.drawer_layout)
    private DrawerLayout drawer_layout;

    private ShopAdapter adapter;
    /**
     * Holds the four Filter objects in drawer order. Positions 0–3 of this list are also the
     * request codes sent in onItemClick and decoded in onActivityResult, so reordering it means
     * changing both switches.
     */
    private ArrayList<Filter> filters;
    private Filter areaIdFilter;
    private Filter cityIdFilter;
    private Filter catalogueIdFilter;
    private Filter marketIdFilter;

	private int pageIndex = 0;
    private int pageSize = 100;
    private LoadingDialog dialog;

    @Override
    public int getReslayoutResID() {
        return R.layout.activity_shop;
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        // The header gets the shop search box, a back button, and a filter icon whose listener
        // opens or closes the right-hand drawer.
        showSearchEdit(Type.Shop)
                .showBackButton()
                .showImageMenu(R.drawable.filter, getFilterListener());

        text_list_title.setText(R.string.label_featured_shop);

        adapter = new ShopAdapter(this);
        gridView.setAdapter(adapter);
		// The dialog must exist before refreshData runs, because refreshData shows it right away.
		dialog = LoadingDialog.getInstance(this);
        // initFilter has to run before any click or result handler, since those handlers
        // dereference the four filter fields without a null check.
        initFilter();
        refreshData();
    }

    private void initFilter() {
        // The rows are province, city, industry and specialised market, in that order.
        areaIdFilter = new Filter("省份",0);
        cityIdFilter = new Filter("城市",0);
        catalogueIdFilter = new Filter("行业",0);
        marketIdFilter = new Filter("专业市场",0);

        filters = new ArrayList<Filter>();
        filters.add(areaIdFilter);
        filters.add(cityIdFilter);
        filters.add(catalogueIdFilter);
        filters.add(marketIdFilter);

        // The adapter gets the same Filter instances, so changing one in place and calling
        // notifyDataSetChanged is enough to redraw its row.
        MarketFilterAdapter filterAdapter = new MarketFilterAdapter(this, filters);
        list_filter.setAdapter(filterAdapter);
    }

    private View.OnClickListener getFilterListener() {
        return new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if(drawer_layout.isDrawerOpen(Gravity.RIGHT)){
                    drawer_layout.closeDrawer(Gravity.RIGHT);
                }else{
                    drawer_layout.openDrawer(Gravity.RIGHT);
                }
            }
        };
    }

    private void refreshData(){
		// Both callback paths end in refreshView, and refreshView cancels the dialog, so the
		// dialog never outlives the request.
		dialog.show();
        HttpHelper.shop(getRequestCallBack());
    }

    private HttpHelper.CallBack<JSONObject> getRequestCallBack() {
        return new HttpHelper.CallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result, String message) {
                // The response goes into DBHelper first and the screen is then built from
                // DBHelper's copy rather than from the JSON directly.
                DBHelper.saveBanners(result.optJSONArray("Banners"), Type.Shop);
                DBHelper.saveShops(result.optJSONArray("Shops"));

                refreshView();
            }

            @Override
            public void onFailure(int code, String msg) {
                // Only code 1003 adds the network failure dialog; other failure codes go straight
                // to clearing.
                if(code == 1003){
                    showNetworkFailureDialog();
                }

                // Clearing the stored banners and shops makes a failed load show an empty screen
                // instead of data from an earlier load.
                DBHelper.clearBanners(Type.Shop);
                DBHelper.clearShops();
                refreshView();
            }
        };
    }

    private void refreshView(){
		dialog.cancel();
        // A new pager adapter is built on every refresh, and each banner gets the same click
        // listener.
        banners_layout.setAdapter(new BannersPagerAdapter(this, DBHelper.getBanners(Type.Shop), getBannerListener()));
        adapter.setData(DBHelper.getShops());
    }
    private View.OnClickListener getBannerListener() {
        return new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The clicked banner view's tag must hold a Banner; its Id is passed on as the
                // shop id.
                Banner banner = (Banner) v.getTag();
                //打开店铺有banner展示
                Intent intent = new Intent(ShopActivity.this, ShopDetailActivity.class);
                intent.putExtra("id", banner.Id);
                startActivity(intent);
            }
        };
    }

    @OnItemClick({R.id.gridView,R.id.list_filter})
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        switch (parent.getId()){
            case R.id.gridView:
                intent.setClass(this, ShopDetailActivity.class);
                // The grid's row id is sent as a String because ShopDetailActivity reads it with
                // getStringExtra. Request code 15 keeps it apart from the filter codes 0–3.
                intent.putExtra("id", String.valueOf(id));
                startActivityForResult(intent, 15);
                break;
            case R.id.list_filter:
                intent.setClass(this, GlobalFilterActivity.class);
                switch (position){
                    case 0:
                        intent.putExtra("title", "省份");
                        intent.putExtra("areaCode", "0");
                        break;
                    case 1:
                        // The city picker opens only once a province is set: while areaIdFilter's
                        // EnumValue is "0", a prompt is shown and nothing starts.
                        if("0".equals(areaIdFilter.EnumValue)){
                            DialogHelper.showPrompt(this, R.string.dialog_provice_space, null);
                            return;
                        }
                        intent.putExtra("title", "城市");
                        intent.putExtra("areaCode", areaIdFilter.EnumValue);
                        break;
                    case 2:
                        intent.putExtra("title", "行业");
                        break;
                    case 3:
                        // The market picker gets the current province and city values, while the
                        // industry case sends only a title.
                        intent.putExtra("provinceId", areaIdFilter.EnumValue);
                        intent.putExtra("cityId", cityIdFilter.EnumValue);
                        intent.putExtra("title", "专业市场");
                        break;
                }
                // The row position doubles as the request code, so onActivityResult knows which
                // Filter to update.
                startActivityForResult(intent, position);
                break;
        }

    }

    @OnClick({R.id.text_clear_filter,R.id.text_submit_filter})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.text_clear_filter:
                // Clearing resets all four filters and redraws the list; nothing is searched until
                // submit is pressed.
                for (Filter filter : filters) {
                    filter.setKeyValue(0);
                }
                ((BaseAdapter)list_filter.getAdapter()).notifyDataSetChanged();
                break;
            case R.id.text_submit_filter:
                drawer_layout.closeDrawer(Gravity.RIGHT);
                search();
                break;
        }
    }

    public void search(){
        // No filtering happens here; each filter's EnumValue is handed to the search activity
        // under its own key.
        Intent intent = new Intent(this, GlobalMarketSearchActivity.class);
        intent.putExtra("type", Type.Shop);
        intent.putExtra("areaId", areaIdFilter.EnumValue);
        intent.putExtra("cityId", cityIdFilter.EnumValue);
        intent.putExtra("marketId", marketIdFilter.EnumValue);
        intent.putExtra("catalogueId", catalogueIdFilter.EnumValue);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("requestCode = " + requestCode);
        // Cancelled or other non-OK results are ignored, so the previous filter values stay.
        if(resultCode == Activity.RESULT_OK){
            // Code 15 returns OK when ShopDetailActivity's follow request succeeded, so the shop
            // list is fetched again.
            if(requestCode == 15){
                refreshData();
            }else{
                // The picker returns a key, stored as EnumValue and sent to search, and a value,
                // stored as EnumName and shown in the row.
                String key = data.getStringExtra("key");
                String value = data.getStringExtra("value");
                System.out.println("[key = "+key+",value = " + value + "]");

                switch (requestCode){
                    case 0:
                        areaIdFilter.EnumValue = key;
                        areaIdFilter.EnumName = value;
                        // the city belonged to the province before
                        cityIdFilter.setKeyValue(0);
                        break;
                    case 1:
                        cityIdFilter.EnumValue = key;
                        cityIdFilter.EnumName = value;
                        break;
                    case 2:
                        catalogueIdFilter.EnumValue = key;
                        catalogueIdFilter.EnumName = value;
                        break;
                    case 3:
                        marketIdFilter.EnumValue = key;
                        marketIdFilter.EnumName = value;
                        break;
                }
                ((BaseAdapter)list_filter.getAdapter()).notifyDataSetChanged();
            }
        }
    }

}
