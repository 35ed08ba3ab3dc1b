/*
 * Shows the sub-catalogues of one catalogue, whose id and title arrive as Intent extras, plus up
 * to three random goods images. initialize shows a loading dialog and requests the catalogues. On
 * success the result is saved through DBHelper and its ids are joined into a comma list.
 * refreshView then binds the grid from DBHelper and, only when that list is non-null, asks for
 * three random goods from those catalogues. Grid taps open SearchActivity for the tapped
 * catalogue, and image taps open CommodityDetailActivity for the goods id stored in the image's
 * tag.
 */
package cn.dorrivex.wst.activity.classify;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.activity.home.CommodityDetailActivity;
import cn.dorrivex.wst.adapter.CatalogueAdapter;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.helper.DBHelper;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.helper.ImageLoaderHelper;
import cn.dorrivex.wst.widget.LoadingDialog;

import com.android.volley.toolbox.NetworkImageView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import org.json.JSONArray;
import org.json.JSONObject;

public class CatalogueActivity extends BaseActivity {
    /**
     * Comma-separated catalogue ids from the last successful request; null before any response
     * arrives or when the response held no entries.
     */
    private String catalogueList;
    private LoadingDialog dialog;

    @ViewInject(R.id.grid_catalogues)
    private GridView grid_catalogues;
    @ViewInject(R.id.image1)
    private NetworkImageView image1;
    @ViewInject(R.id.image2)
    private NetworkImageView image2;
    @ViewInject(R.id.image3)
    private NetworkImageView image3;
    @ViewInject(R.id.layout_radom_goods)
    private LinearLayout layout_radom_goods;

    /**
     * Parent catalogue id, used for the request and for saving and reading the catalogues through
     * DBHelper; it is also kept across instance-state saves.
     */
    private String id;

    @Override
    public int getReslayoutResID() {
        return R.layout.activity_catalogues;
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);

        this.setTitleText(getIntent().getStringExtra("title"))
                .showBackButton();

        id = getIntent().getStringExtra("id");
        dialog = LoadingDialog.getInstance(this);
        dialog.show();
        HttpHelper.getCatalogues(id, getRequestCallBack());
    }

    /**
     * Fills image1 to image3 in order from the result array. With two results, only image1 and
     * image2 get a picture and a tag, so image3 has no tag and ignores clicks.
     */
    private HttpHelper.CallBack<JSONArray> getRadomGoodsCallBack() {
        return new HttpHelper.CallBack<JSONArray>() {
            @Override
            public void onSuccess(JSONArray result, String message) {
                int length = result.length();
                if (length > 0) {
                    layout_radom_goods.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) image1.getLayoutParams();
                    // A 1-pixel right margin separates each image from the next; image3, the last,
                    // gets none.
                    layoutParams.rightMargin = 1;
                    // Each goods object supplies its picture under "Image" and its id under "Id";
                    // the id becomes the view tag that onClick reads.
                    JSONObject item = result.optJSONObject(0);
                    image1.setImageUrl(item.optString("Image"), ImageLoaderHelper.getInstance());
                    image1.setTag(item.optString("Id"));
                    if (length > 1) {
                        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) image2.getLayoutParams();
                        layoutParams2.rightMargin = 1;
                        JSONObject item2 = result.optJSONObject(1);
                        image2.setImageUrl(item2.optString("Image"), ImageLoaderHelper.getInstance());
                        image2.setTag(item2.optString("Id"));
                        if (length > 2) {
                            JSONObject item3 = result.optJSONObject(2);
                            image3.setImageUrl(item3.optString("Image"), ImageLoaderHelper.getInstance());
                            image3.setTag(item3.optString("Id"));
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // 1003: network failure
                if (code == 1003)
                    showNetworkFailureDialog();
                // The random goods row is hidden on any failure, not only on network failures.
                layout_radom_goods.setVisibility(View.GONE);
            }
        };
    }

    /**
     * The grid reads from DBHelper rather than from the response, so it shows what saveCatalogues
     * stored under id.
     */
    public void refreshView() {
        grid_catalogues.setAdapter(new CatalogueAdapter(this, DBHelper.getCatalogues(id)));
        if (this.catalogueList != null)
            HttpHelper.getRadomGoods(-1, this.catalogueList, 3, getRadomGoodsCallBack());
    }

    private HttpHelper.CallBack<JSONArray> getRequestCallBack() {
        return new HttpHelper.CallBack<JSONArray>() {
            @Override
            public void onSuccess(JSONArray result, String message) {
                dialog.cancel();
                // Saved before refreshView runs, so getCatalogues(id) finds the new rows.
                DBHelper.saveCatalogues(result, id);
                catalogueList = makeCatalogueList(result);
                refreshView();
            }

            @Override
            public void onFailure(int code, String msg) {
                if (code == 1003)
                    showNetworkFailureDialog();
                // The dialog is closed on every failure, and the grid stays unbound.
                dialog.cancel();
            }
        };
    }

    /**
     * Prefixes each entry's "Id" with a comma, then drops the first character. E.g. ids 5, 8, 12
     * give "5,8,12". An empty array gives null, which makes refreshView skip the random goods
     * request.
     */
    private String makeCatalogueList(JSONArray result) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < result.length(); i++) {
            JSONObject jsonObject = result.optJSONObject(i);
            String id = jsonObject.optString("Id");
            sb.append("," + id);
        }
        return sb.length() > 0 ? sb.substring(1) : null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("id", id);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        id = savedInstanceState.getString("id");
    }

    @OnItemClick(R.id.grid_catalogues)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CatalogueAdapter adapter = (CatalogueAdapter) parent.getAdapter();
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("id", String.valueOf(id));
        intent.putExtra("title", adapter.getItem(position).Name);

        startActivity(intent);
    }

    @OnClick({R.id.image1, R.id.image2, R.id.image3})
    public void onClick(View view) {
        // Only images filled by the random goods callback carry a tag, so taps on unfilled images
        // do nothing.
        Object tag = view.getTag();
        if (tag != null) {
            Intent intent = new Intent(this, CommodityDetailActivity.class);
            intent.putExtra("id", String.valueOf(tag));
            startActivity(intent);
        }
    }
}
