/*
 * Shows the commodity module list. On start it shows a loading dialog, fetches the goods data over
 * HTTP, stores it locally under Type.Commodity and rebuilds the list from that stored copy. The
 * list is read back from DBHelper rather than from the response itself, so the stored data is what
 * the user sees. Tapping an item opens the detail screen, with the item's tag passed as its id.
 */
package cn.dorrivex.wst.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.adapter.ModuleAdapter;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.constant.Type;
import cn.dorrivex.wst.helper.DBHelper;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.widget.LoadingDialog;

import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONArray;

public class CommodityActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.list_columns)
    private ListView list_columns;

    private LoadingDialog dialog;

    @Override
    public int getReslayoutResID() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);

        showSearchEdit(Type.Commodity).showBackButton();

        dialog = LoadingDialog.getInstance(this);
        refreshData();
    }

    private void refreshView() {
        // Called from both callbacks, so the loading dialog opened in refreshData is closed
        // whether the request succeeded or failed.
        dialog.cancel();
        // The activity itself is passed as the click listener, so item taps arrive in onClick
        // below.
        list_columns.setAdapter(new ModuleAdapter(this,
                DBHelper.getModules(Type.Commodity), this));
    }

    private void refreshData() {
        dialog.show();
        HttpHelper.goods(getRequestCallBack());
    }

    private HttpHelper.CallBack<JSONArray> getRequestCallBack() {
        return new HttpHelper.CallBack<JSONArray>() {

            @Override
            public void onSuccess(JSONArray result, String message) {
                DBHelper.saveModules(result, Type.Commodity);
                refreshView();
            }

            @Override
            public void onFailure(int code, String msg) {
                if (code == 1003) {
                    showNetworkFailureDialog();
                }
                // Stored modules are cleared on failure, so the list is rebuilt empty rather than
                // showing older cached entries.
                DBHelper.clearModules(Type.Commodity);
                refreshView();
            }
        };
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this, CommodityDetailActivity.class);
        // The tapped view's tag becomes a string id; a view with no tag would send the text
        // "null".
        intent.putExtra("id", String.valueOf(view.getTag()));
        startActivity(intent);
    }

}
