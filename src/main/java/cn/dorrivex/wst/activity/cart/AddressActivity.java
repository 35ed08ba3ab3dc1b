/*
 * Lists the user's delivery addresses and lets one be chosen. The list is drawn first from the
 * local database, then replaced by the server's list, which is saved to the database; a failed
 * fetch clears the stored addresses. A chosen address id is either returned to the caller, when
 * the "isReset" extra is set, or passed on to the order form. With "isShow" set, the list is
 * view-only.
 */
package cn.dorrivex.wst.activity.cart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.adapter.AddressAdapter;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.helper.DBHelper;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.widget.LoadingDialog;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import org.json.JSONArray;

/**
 * @描述 地址管理
 */
public class AddressActivity extends BaseActivity {
    @ViewInject(R.id.list_address)
    private ListView list_address;

    private AddressAdapter adapter;
    private LoadingDialog dialog;

    /**
     * One Intent reused for every item click, carrying the chosen id either as the result or to
     * OrderFormActivity.
     */
    private Intent intent = new Intent();
    private long deliveryAddressId;


    @Override
    public int getReslayoutResID() {
        return R.layout.activity_address;
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        setTitleText(R.string.titlebar_address)
                .showBackButton()
                .showImageMenu(R.drawable.titlebar_add, getAddListener());

        // The id to show as selected; -1 when the caller gives none.
        deliveryAddressId = getIntent().getLongExtra("deliveryAddressId", -1);

        dialog = LoadingDialog.getInstance(this);
        // refreshView cancels the dialog, so it shows the stored list before the dialog is shown
        // for the network fetch.
        refreshView();
        dialog.show();
        String userId = application.account.UserId;
        HttpHelper.getAddresses(userId, getRequestCallBack());
    }

    private HttpHelper.CallBack<JSONArray> getRequestCallBack() {
        return new HttpHelper.CallBack<JSONArray>() {
            @Override
            public void onSuccess(JSONArray result, String message) {
                DBHelper.saveAddresses(result);
                refreshView();
            }

            @Override
            public void onFailure(int code, String msg) {
                if (code == 1003) showNetworkFailureDialog();
                // A failed fetch empties the stored addresses, so the list shows nothing rather
                // than stale entries.
                DBHelper.clearAddresses();
                refreshView();
            }
        };
    }

    // 刷新界面显示
    public void refreshView() {
        dialog.cancel();
        // A new adapter is built from the database each time, then the selected id is applied to
        // it.
        adapter = new AddressAdapter(this, DBHelper.getAddresses());
        list_address.setAdapter(adapter);
        adapter.setSelectedAddress(deliveryAddressId);
    }

    /**
     * @return 点击事件
     */
    private View.OnClickListener getAddListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), AddAddressActivity.class);
                // When the list is empty, the first added address is marked to become the default.
                if (adapter.getCount() == 0) intent.putExtra("isDefault", true);
                startActivityForResult(intent, 0);
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A RESULT_OK from AddAddressActivity means a new address exists, so the list is fetched
        // again.
        if (resultCode == Activity.RESULT_OK) {
            dialog.show();
            String userId = application.account.UserId;
            HttpHelper.getAddresses(userId, getRequestCallBack());
        }
    }

    @OnItemClick({R.id.list_address})
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With "isShow" true, clicks do nothing. Otherwise the row id from the adapter is the
        // chosen address id.
        if (!getIntent().getBooleanExtra("isShow", false)) {
            intent.putExtra("deliveryAddressId", id);
            if (getIntent().getBooleanExtra("isReset", false)) {
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                intent.setClass(this, OrderFormActivity.class);
                startActivity(intent);
            }

        }
    }
}
