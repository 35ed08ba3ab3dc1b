/*
 * Collects a new delivery address and sends it to the server. Province, city and county come back
 * from AreaSelectActivity and are stored in fields, while the other values are read from the text
 * fields when the save menu is tapped. Input is checked in a fixed order, and only the first
 * problem is reported in a toast. On success, an address opened with "isDefault" is also made the
 * default address, and then the activity returns RESULT_OK.
 */
package cn.dorrivex.wst.activity.cart;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.dao.Area;
import cn.dorrivex.wst.helper.DialogHelper;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.helper.StringHelper;
import cn.dorrivex.wst.widget.LoadingDialog;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

/**
 * @描述 添加地址
 */
public class AddAddressActivity extends BaseActivity {
    @ViewInject(R.id.edit_receiver_name)
    private EditText edit_receiver_name;
    @ViewInject(R.id.edit_address)
    private EditText edit_address;
    @ViewInject(R.id.edit_detailed_address)
    private EditText edit_detailed_address;
    @ViewInject(R.id.edit_mobile)
    private EditText edit_mobile;
    @ViewInject(R.id.edit_telephone)
    private EditText edit_telephone;
    @ViewInject(R.id.edit_email)
    private EditText edit_email;
    @ViewInject(R.id.edit_address_alias_name)
    private EditText edit_address_alias_name;

    private LoadingDialog dialog;

    /**
     * Filled only by onActivityResult. They stay null until an area has been chosen, and they are
     * what gets sent, not the text shown in edit_address.
     */
    private String province;
    private String city;
    private String county;

    /**
     * Set by the caller when this is the user's first address, so the new address also becomes the
     * default.
     */
    private boolean isDefault;

    @Override
    public int getReslayoutResID() {
        return R.layout.activity_add_address;
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);

        setTitleText(R.string.title_add_address).showBackButton()
                .showTextMenu(R.string.label_save, getSaveListener());
        dialog = LoadingDialog.getInstance(this);

        // Defaults to false when the extra is missing.
        isDefault = getIntent().getBooleanExtra("isDefault", false);
    }

    private View.OnClickListener getSaveListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        };
    }

    @OnClick({R.id.edit_address})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_address:
                Intent intent = new Intent(this, AreaSelectActivity.class);
                startActivityForResult(intent, 0);
                break;
        }
    }

    /**
     * 提交地址
     */
    private void submit() {
        String userId = application.account.UserId;
        String receiverName = edit_receiver_name.getText().toString();
        String areaAddress = edit_address.getText().toString();
        String detailedAddress = edit_detailed_address.getText().toString();

        String mobile = edit_mobile.getText().toString();
        String telephone = edit_telephone.getText().toString();
        String email = edit_email.getText().toString();
        String addressAliasName = edit_address_alias_name.getText().toString();
        // Checks run in order: name, area and street address must be non-empty. Mobile, telephone
        // and email are format-checked only when filled in, and at least one of mobile or
        // telephone is required. For example, an empty mobile with telephone "abc" stops at the
        // telephone format toast.
        if ("".equals(receiverName)) {
            Toast.makeText(getApplicationContext(), R.string.toast_receiver_neme_space, Toast.LENGTH_SHORT).show();
            return;
        } else if ("".equals(areaAddress)) {
            Toast.makeText(getApplicationContext(), R.string.toast_address_space, Toast.LENGTH_SHORT).show();
            return;
        } else if ("".equals(detailedAddress)) {
            Toast.makeText(getApplicationContext(), R.string.toast_detailed_address_space, Toast.LENGTH_SHORT).show();
            return;
        } else if (!"".equals(mobile) && !StringHelper.checkMobile(mobile)) {
            Toast.makeText(getApplicationContext(), R.string.toast_mobile_format, Toast.LENGTH_SHORT).show();
            return;
        } else if (!"".equals(telephone) && !StringHelper.checkTelephone(telephone)) {
            Toast.makeText(getApplicationContext(), R.string.toast_telephone_format, Toast.LENGTH_SHORT).show();
            return;
        } else if (!"".equals(email) && !StringHelper.checkEmail(email)) {
            Toast.makeText(getApplicationContext(), R.string.toast_email_format, Toast.LENGTH_SHORT).show();
            return;
        } else if ("".equals(mobile) && "".equals(telephone)) {
            Toast.makeText(getApplicationContext(), R.string.toast_mobile_and_telephone_space, Toast.LENGTH_SHORT).show();
            return;
        }

        dialog.show();
        // The loading dialog stays up until a callback calls exit or cancel.
        HttpHelper.addAddress(userId, receiverName, province, city, county, detailedAddress, mobile, telephone, email, addressAliasName, getRequestCallBack());
    }

    private HttpHelper.CallBack<Long> getRequestCallBack() {
        return new HttpHelper.CallBack<Long>() {
            @Override
            public void onSuccess(Long result, String message) {
                // result is the id of the new address returned by the server, passed on as a
                // string to mark it default.
                if (isDefault) {
                    String userId = application.account.UserId;
                    HttpHelper.setDefaultAddress(userId, String.valueOf(result), new HttpHelper.CallBack<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject result, String message) {
                            // The add has already succeeded, so exit runs whether or not setting
                            // the default works.
                            exit();
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            if (code == 1003) showNetworkFailureDialog();
                            exit();
                        }
                    });
                } else {
                    exit();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (code == 1003) showNetworkFailureDialog();
                // On failure of the add itself, the dialog is closed and the form stays open with
                // its input, so the user can try again.
                dialog.cancel();
            }
        };
    }

    public void exit() {
        dialog.cancel();
        // RESULT_OK is set only after the user closes the prompt. AddressActivity reloads its list
        // on that result.
        DialogHelper.showPrompt(AddAddressActivity.this, R.string.dialog_add_address, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted. The result must carry "province", "city" and "county" Area
        // extras, and their names are shown joined as "province-city-county".
        if (resultCode == Activity.RESULT_OK) {
            province = ((Area) data.getSerializableExtra("province")).AreaName;
            city = ((Area) data.getSerializableExtra("city")).AreaName;
            county = ((Area) data.getSerializableExtra("county")).AreaName;
            edit_address.setText(String.format("%s-%s-%s", province, city, county));
        }
    }

}
