/*
 * Shows one shop: a header with banner, logo, name and follow count, a grid of the shop's goods,
 * and a right-hand drawer of goods categories. initialize reads the shop id from the intent and
 * starts three requests at once, for goods, shop details and categories. Each callback stores or
 * renders its part: goods and details go through DBHelper and are read back by refreshGoods and
 * refreshShopDetail. Sort buttons only change mOrderBy and re-read the stored goods. Category
 * clicks and searches re-fetch goods through the same goods callback. A successful follow sets
 * RESULT_OK for the calling activity.
 */
package cn.dorrivex.wst.activity.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.adapter.GoodsAdapter;
import cn.dorrivex.wst.adapter.ShopFilterAdapter;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.base.BaseApplication;
import cn.dorrivex.wst.constant.OrderBy;
import cn.dorrivex.wst.constant.Type;
import cn.dorrivex.wst.dao.Goods;
import cn.dorrivex.wst.dao.LevelOneCategory;
import cn.dorrivex.wst.dao.ShopDetail;
import cn.dorrivex.wst.helper.DBHelper;
import cn.dorrivex.wst.helper.DialogHelper;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.helper.ImageLoaderHelper;
import cn.dorrivex.wst.widget.LoadingDialog;
import cn.dorrivex.wst.widget.SearchEditText;
import cn.dorrivex.wst.widget.StaggeredGridView;

import com.android.volley.toolbox.NetworkImageView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnChildClick;
import com.lidroid.xutils.view.annotation.event.OnGroupClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 店铺详情
 *
 */
public class ShopDetailActivity extends BaseActivity {

    @ViewInject(R.id.expandable_listview)
    private ExpandableListView expandable_listview;
    @ViewInject(R.id.staggered_gridview)
    private StaggeredGridView staggered_gridview;
    @ViewInject(R.id.drawer_layout)
    private DrawerLayout drawer_layout;
    private NetworkImageView image_banner_image;
    private TextView text_shop_name;
    private TextView text_collection_quantity;
    private RadioGroup radio_menu;
    private TextView text_goods_space;
    private NetworkImageView image_logo;

    private GoodsAdapter adapter;
    private ShopFilterAdapter filterAdapter;
    private LoadingDialog dialog;
    /**
     * Set from the shop details response; onItemClick uses it to pick which goods detail activity
     * to open.
     */
    private boolean isOverseas;

    /**
     * Read from the "id" extra in initialize, and used as the key for every request and every
     * DBHelper read or write on this screen.
     */
    private String shopId;
    private int pageIndex = 0;
    private int pageSize = 100;

    /**
     * Sort order passed to DBHelper.getGoodses; initialize sets it to PRICEDESC before the first
     * load.
     */
    private OrderBy mOrderBy = null;

    public View.OnClickListener orderByClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sales, collect and put-on-time buttons each set a fixed order. Only the price button
            // toggles between two orders.
            switch (v.getId()) {
                case R.id.filter_sales:
                    mOrderBy = OrderBy.DEFAULT;
                    break;
                case R.id.filter_price:
                    // Any order other than PRICEASC becomes PRICEASC. Starting from PRICEDESC, the
                    // first tap gives PRICEASC with the button unselected, and a second tap gives
                    // PRICEDESC with the button selected.
                    mOrderBy = mOrderBy == OrderBy.PRICEASC ? OrderBy.PRICEDESC : OrderBy.PRICEASC;
                    System.out.println(mOrderBy == OrderBy.PRICEDESC);
                    v.setSelected(mOrderBy == OrderBy.PRICEDESC);
                    break;
                case R.id.filter_collect:
                    mOrderBy = OrderBy.COLLECT;
                    break;
                case R.id.filter_putontime:
                    mOrderBy = OrderBy.PUTONTIME;
                    break;
            }
            // Sorting only re-reads the stored goods in the new order; no request is sent.
            refreshGoods();
        }
    };

    public View.OnClickListener collectionClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The follow request is sent only when checkAccount passes, and then uses the
            // logged-in account's UserId.
            if (BaseApplication.checkAccount(ShopDetailActivity.this)) {
                HttpHelper.concernShop(BaseApplication.account.UserId, shopId, getConcernRequestCallBack());
            }
        }
    };

    public View.OnClickListener callTelephoneClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Toast.makeText(getApplicationContext(), R.string.label_unfinished, Toast.LENGTH_SHORT).show();
        }
    };


    @Override
    public int getReslayoutResID() {
        return R.layout.activity_shop_detail;
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        showSearchEdit(Type.Commodity, getOnSearchListener())
                .showBackButton();
        shopId = getIntent().getStringExtra("id");
        dialog = LoadingDialog.getInstance(this);
        // Without this, the first refreshGoods would pass a null order to DBHelper.
        mOrderBy = OrderBy.PRICEDESC;

        adapter = new GoodsAdapter(this);
        filterAdapter = new ShopFilterAdapter(this);

        // initHeader assigns the header fields that refreshMenu and every callback use, so it must
        // run first.
        initHeader();
        refreshMenu();

        staggered_gridview.setAdapter(adapter);
        expandable_listview.setAdapter(filterAdapter);
        // Only the goods callback cancels this dialog, through refreshGoods; the details and
        // category requests do not.
        dialog.show();
        // The initial goods load passes 0L where category clicks pass the clicked category's id.
        HttpHelper.getALLGoods(shopId, 0L, pageIndex, pageSize, getGoodsRequestCallBack());
        HttpHelper.getShopDetails(shopId, getShopDetailsRequestCallBack());
        HttpHelper.getShopGoodsCategory(shopId, getShopGoodsCategoryCallBack());
    }

    private HttpHelper.CallBack<JSONArray> getShopGoodsCategoryCallBack() {
        return new HttpHelper.CallBack<JSONArray>() {
            @Override
            public void onSuccess(JSONArray result, String message) {
                ArrayList<LevelOneCategory> levelOneCategorys = HttpHelper.getlevelOneCategorys(result);
                // The filter icon is added only after categories load, so on failure the drawer
                // has no header button.
                filterAdapter.setData(levelOneCategorys);
                showImageMenu(R.drawable.filter, getFilterListener());
            }

            @Override
            public void onFailure(int code, String msg) {
                if (code == 1003) {
                    showNetworkFailureDialog();
                }
                System.out.println("ShopDetailActivity.onFailure = (" + code + ",msg = " + msg + ")");
            }
        };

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

    private void initHeader() {
        // The header is inflated by hand and its views are looked up from it, because it sits
        // inside the staggered grid as a header row rather than in the activity layout.
        View view_shop_detail_header = View.inflate(this, R.layout.view_shop_detail_header, null);
        image_banner_image = (NetworkImageView) view_shop_detail_header.findViewById(R.id.image_banner_image);
        image_logo = (NetworkImageView) view_shop_detail_header.findViewById(R.id.image_logo);
        text_shop_name = (TextView) view_shop_detail_header.findViewById(R.id.text_shop_name);
        text_collection_quantity = (TextView) view_shop_detail_header.findViewById(R.id.text_collection_quantity);
        radio_menu = (RadioGroup) view_shop_detail_header.findViewById(R.id.radio_menu);
        text_goods_space = (TextView) view_shop_detail_header.findViewById(R.id.text_goods_space);
        view_shop_detail_header.findViewById(R.id.filter_sales).setOnClickListener(orderByClick);
        view_shop_detail_header.findViewById(R.id.filter_price).setOnClickListener(orderByClick);
        view_shop_detail_header.findViewById(R.id.filter_collect).setOnClickListener(orderByClick);
        view_shop_detail_header.findViewById(R.id.filter_putontime).setOnClickListener(orderByClick);
        view_shop_detail_header.findViewById(R.id.text_collection_quantity).setOnClickListener(collectionClick);
        view_shop_detail_header.findViewById(R.id.text_call_telephone).setOnClickListener(callTelephoneClick);
        staggered_gridview.addHeaderView(view_shop_detail_header);
    }

    private SearchEditText.OnSearchClickListener getOnSearchListener() {
        return new SearchEditText.OnSearchClickListener() {
            @Override
            public void onSearch(View v, String content) {
                // Search results go through the same goods callback as category loads, so the grid
                // shows whatever was stored last.
                HttpHelper.searchGoods(shopId, 0L, content, pageIndex, pageSize, getGoodsRequestCallBack());
            }
        };
    }

    private void refreshMenu() {
        // radio_menu must have at least as many RadioButton children as the array has titles, or
        // getChildAt returns null and the cast call fails.
        String[] titls = getResources().getStringArray(R.array.shop_detail_menu);
        for (int i = 0; i < titls.length; i++) {
            RadioButton radioButton = (RadioButton) radio_menu.getChildAt(i);
            radioButton.setText(titls[i]);
        }
        // Clicking the first tab selects it, so the group never starts with no choice.
        radio_menu.getChildAt(0).performClick();
    }

    private HttpHelper.CallBack<JSONObject> getShopDetailsRequestCallBack() {
        return new HttpHelper.CallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result, String message) {
                if (result != null) {
                    int marketId = result.optInt("MarketId");
                    // A MarketId of 1142 marks the shop as overseas. A missing key reads as 0, so
                    // isOverseas becomes false.
                    isOverseas = marketId == 1142;
                }
                DBHelper.saveShopDetails(result, shopId);
                refreshShopDetail();

            }

            @Override
            public void onFailure(int code, String msg) {
                if (code == 1003) {
                    showNetworkFailureDialog();
                }
                // On failure the header is still filled, from whatever DBHelper already holds for
                // this shop.
                refreshShopDetail();

            }
        };
    }

    private HttpHelper.CallBack<JSONObject> getGoodsRequestCallBack() {
        return new HttpHelper.CallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result, String message) {
                DBHelper.saveGoods(result.optJSONArray("Goods"), shopId);
                refreshGoods();
            }

            @Override
            public void onFailure(int code, String msg) {
                if (code == 1003) {
                    showNetworkFailureDialog();
                }
                // A failed load clears the stored goods, so the grid and empty label show no goods
                // rather than stale ones.
                DBHelper.clearGoods(shopId);
                refreshGoods();
            }
        };
    }

    private void refreshShopDetail() {
        ShopDetail shopDetail = DBHelper.getShopDetail(shopId);
        // The details come from DBHelper, not from the response, so success and failure render the
        // same way.
        text_shop_name.setText(shopDetail.ShopName);
        text_collection_quantity.setText(String.valueOf(shopDetail.CollectionQuantity));
        // Exceptions while loading either image are printed and skipped, so the name and count set
        // above are kept.
        try {
            image_logo.setImageUrl(shopDetail.Logo, ImageLoaderHelper.getInstance());
            image_banner_image.setImageUrl(shopDetail.BannerImage, ImageLoaderHelper.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshGoods() {
        dialog.cancel();
        adapter.setData(DBHelper.getGoodses(shopId, mOrderBy));
        // The "no goods" label appears only when the adapter ends up with zero items.
        text_goods_space.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @OnItemClick(R.id.staggered_gridview)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the first row is the shop header
        position -= 1;
        if (position < 0) return;
        Goods goods = adapter.getItem(position);
        // Overseas shops open OverseasGoodsDetailActivity; all others open
        // CommodityDetailActivity, each with the goods Id as a String.
        Intent intent = new Intent(this, isOverseas ? OverseasGoodsDetailActivity.class : CommodityDetailActivity.class);
        intent.putExtra("id", String.valueOf(goods.Id));
        startActivity(intent);
    }

    private HttpHelper.CallBack<JSONObject> getConcernRequestCallBack() {
        return new HttpHelper.CallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result, String message) {
                DialogHelper.showPrompt(ShopDetailActivity.this, message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Dismissing the prompt re-fetches the shop details, so the follow
                                // count in the header updates.
                                HttpHelper.getShopDetails(shopId, getShopDetailsRequestCallBack());
                            }
                        });

                // RESULT_OK tells the caller to reload; ShopActivity uses it for request 15 to
                // fetch its list again.
                setResult(Activity.RESULT_OK);
            }

            @Override
            public void onFailure(int code, String msg) {
                if (code == 1003) {
                    showNetworkFailureDialog();
                }
            }
        };
    }

    @OnGroupClick(R.id.expandable_listview)
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        System.out.println("onGroupClick.id = " + id);
        boolean isClosed = false;
        LevelOneCategory oneCategory = filterAdapter.getGroup(groupPosition);
        // A group with a null or empty sub-category list acts as a leaf: its id loads goods and
        // the drawer closes.
        if (oneCategory != null && (oneCategory.levelTwoCategorys == null || oneCategory.levelTwoCategorys.size() == 0)) {
            dialog.show();
            isClosed = true;
            drawer_layout.closeDrawer(Gravity.RIGHT);
            HttpHelper.getALLGoods(shopId, id, pageIndex, pageSize,  getGoodsRequestCallBack());
        }
        // Returning true consumes the click for leaf groups; false lets the list expand a group
        // that has sub-categories.
        return isClosed;
    }

    @OnChildClick(R.id.expandable_listview)
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        System.out.println("onChildClick.id = " + id);
        // Every child is a leaf, so each click loads goods for its id, closes the drawer and
        // consumes the event.
        dialog.show();
        drawer_layout.closeDrawer(Gravity.RIGHT);
        HttpHelper.getALLGoods(shopId, id, pageIndex, pageSize, getGoodsRequestCallBack());
        return true;
    }
}
