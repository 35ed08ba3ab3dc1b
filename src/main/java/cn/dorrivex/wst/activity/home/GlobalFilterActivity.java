/*
 * Shows a single-choice list of filter values and returns the tapped one to the screen that
 * started it. The "title" extra picks the source: "省份" or "城市" query areas through
 * HttpHelper.getAreas, "行业" queries catalogues, and any other title searches markets in the given
 * province and city. Each of the three callbacks maps its JSON into FilterEnum pairs, with an id
 * or code in EnumName and a display name in EnumValue, and hands them to refreshData, which closes
 * the loading dialog and fills the list. Tapping a row puts the pair into the result Intent as
 * "key" and "value" with RESULT_OK and finishes.
 */
package cn.dorrivex.wst.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.adapter.FilterEnumAdapter;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.dao.FilterEnum;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.widget.LoadingDialog;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GlobalFilterActivity extends BaseActivity {
    @ViewInject(R.id.list_filter_enum)
    private ListView list_filter_enum;

    /**
     * Shown at the start of initialize and cancelled by refreshData or by each onFailure, so every
     * request path ends with it closed.
     */
    private LoadingDialog dialog;
    /**
     * Only the first page is ever requested, index 0 with up to 100 markets; neither field changes
     * anywhere in this class.
     */
    private int pageIndex = 0;
    private int pageSize = 100;

    @Override
    public int getReslayoutResID() {
        return R.layout.activity_filter_enum;
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        // The title both labels the bar and chooses the request below, so a caller must pass one
        // of the exact strings compared here or it gets the market list.
        String title = getIntent().getStringExtra("title");
        setTitleText(title).showBackButton();
        dialog = LoadingDialog.getInstance(this);
        dialog.show();
        if ("省份".equals(title) || "城市".equals(title)) {// 地区
            // Both area titles share this request and callback; the areaCode extra and a fixed 2
            // are passed through to getAreas as they are.
            String areaCode = getIntent().getStringExtra("areaCode");
            HttpHelper.getAreas(String.valueOf(areaCode), 2, getAreaRequestCallBack());
        } else if ("行业".equals(title)) {// 行业
            HttpHelper.getCatalogues("0", getCataloguesCallBack());
        } else {
            // Any other title falls through to a market search scoped by the provinceId and cityId
            // extras, with an empty keyword.
            String areaId = getIntent().getStringExtra("provinceId");
            String cityId = getIntent().getStringExtra("cityId");
            HttpHelper.searchMarkets(areaId, cityId, "", pageIndex, pageSize, getMarketsCallBack());
        }
    }

    /**
     * Markets arrive inside a JSON object under "Markets"; each entry's Id becomes EnumName and
     * its MarketName becomes EnumValue, the same key/value order the other two callbacks use.
     */
    private HttpHelper.CallBack<JSONObject> getMarketsCallBack() {
        return new HttpHelper.CallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result, String message) {
                JSONArray array = result.optJSONArray("Markets");
                List<FilterEnum> filterEnums = new ArrayList<FilterEnum>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    FilterEnum filterEnum = new FilterEnum();
                    filterEnum.EnumName = object.optString("Id");
                    filterEnum.EnumValue = object.optString("MarketName");
                    filterEnums.add(filterEnum);
                }
                refreshData(filterEnums);
            }

            @Override
            public void onFailure(int code, String msg) {
                dialog.cancel();
                // Error code 1003 raises the shared network-failure dialog, and any other code
                // shows the server message as a short toast; the loading dialog is cancelled first
                // on both branches.
                if (code == 1003) {
                    showNetworkFailureDialog();
                } else {
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * Catalogues come back as a bare JSON array for the "0" argument; each entry's Id and Name
     * fill the pair.
     */
    private HttpHelper.CallBack<JSONArray> getCataloguesCallBack() {
        return new HttpHelper.CallBack<JSONArray>() {
            @Override
            public void onSuccess(JSONArray result, String message) {
                List<FilterEnum> filterEnums = new ArrayList<FilterEnum>();
                for (int i = 0; i < result.length(); i++) {
                    JSONObject object = result.optJSONObject(i);
                    FilterEnum filterEnum = new FilterEnum();
                    filterEnum.EnumName = object.optString("Id");
                    filterEnum.EnumValue = object.optString("Name");
                    filterEnums.add(filterEnum);
                }
                refreshData(filterEnums);
            }

            @Override
            public void onFailure(int code, String msg) {
                dialog.cancel();
                if (code == 1003) {
                    showNetworkFailureDialog();
                } else {
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * Areas are keyed by AreaCode rather than a numeric Id, so the caller receives a code string
     * in "key".
     */
    private HttpHelper.CallBack<JSONArray> getAreaRequestCallBack() {
        return new HttpHelper.CallBack<JSONArray>() {
            @Override
            public void onSuccess(JSONArray result, String message) {
                List<FilterEnum> filterEnums = new ArrayList<FilterEnum>();
                for (int i = 0; i < result.length(); i++) {
                    JSONObject object = result.optJSONObject(i);
                    FilterEnum filterEnum = new FilterEnum();
                    filterEnum.EnumName = object.optString("AreaCode");
                    filterEnum.EnumValue = object.optString("AreaName");
                    filterEnums.add(filterEnum);
                }
                refreshData(filterEnums);
            }

            @Override
            public void onFailure(int code, String msg) {
                dialog.cancel();
                if (code == 1003) {
                    showNetworkFailureDialog();
                } else {
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * A new adapter is built on each call, so the list shows exactly the latest response; an empty
     * response yields an empty list.
     */
    private void refreshData(List<FilterEnum> filterEnums) {
        dialog.cancel();
        FilterEnumAdapter filterEnumAdapter = new FilterEnumAdapter(this, filterEnums);
        list_filter_enum.setAdapter(filterEnumAdapter);
    }

    @OnItemClick(R.id.list_filter_enum)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The item is read from the adapter, so the position matches the list built in
        // refreshData; "key" carries the id or code and "value" the display name.
        FilterEnum filterEnum = (FilterEnum) parent.getAdapter().getItem(position);
        intent.putExtra("key", filterEnum.EnumName);
        intent.putExtra("value", filterEnum.EnumValue);
        setResult(RESULT_OK, intent);
        finish();
    }
}
