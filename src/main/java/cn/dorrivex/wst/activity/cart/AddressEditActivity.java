/*
 * Shows one delivery address received in the "address" intent extra, lets the user change it, and
 * saves it or deletes it on the server. The Address object both fills the form and holds the
 * province, city and county chosen through AreaSelectActivity; the region text field only displays
 * them. Saving validates the form and calls updateAddress. If the default box is ticked it then
 * calls setDefaultAddress, and it ends in a prompt that returns RESULT_OK. Deleting asks first,
 * calls removeAddress and returns RESULT_OK on success. A LoadingDialog covers each request and is
 * cancelled when that request's callbacks finish.
 */
package cn.dorrivex.wst.activity.cart;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.dao.Address;
import cn.dorrivex.wst.dao.Area;
import cn.dorrivex.wst.helper.DialogHelper;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.helper.StringHelper;
import cn.dorrivex.wst.widget.LoadingDialog;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

/**
 * 地址编辑界面
 * @ClassName: AddressEditActivity
 */
public class AddressEditActivity extends BaseActivity {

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
    @ViewInject(R.id.checkbox_default_address)
    private CheckBox checkbox_default_address;

    private LoadingDialog dialog;

    /**
     * Taken from the launching intent in initialize and read by the other methods; refreshView and
     * onActivityResult assume it is non-null. Region names picked later are written straight into
     * it, and submit sends them from it.
     */
    private Address address;

    @Override
    public int getReslayoutResID() {
        return R.layout.activity_edit_address;
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        // The title bar's text menu is the delete action; saving is the text_submit view handled
        // in onClick.
        setTitleText(R.string.titlebar_address_edit)
                .showBackButton()
                .showTextMenu(R.string.label_delete, getDeleteListener());

        dialog = LoadingDialog.getInstance(this);
        address = (Address) getIntent().getSerializableExtra("address");
        refreshView();
    }

    private View.OnClickListener getDeleteListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the positive button of the confirmation starts the removal; any other
                // choice leaves the screen as it is.
                DialogHelper.showAsk(AddressEditActivity.this, R.string.dialog_delete_address, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // The listener's own parameter is named dialog, so the loading dialog
                            // field has to be reached through the outer instance.
                            AddressEditActivity.this.dialog.show();
                            String userId = application.account.UserId;
                            String deliveryAddressId = String.valueOf(address.Id);
                            HttpHelper.removeAddress(userId, deliveryAddressId, new HttpHelper.CallBack<JSONObject>() {
                                @Override
                                public void onSuccess(JSONObject response, String content) {
                                    AddressEditActivity.this.dialog.cancel();
                                    // RESULT_OK tells the caller the address list changed; the
                                    // screen closes without a further prompt.
                                    setResult(RESULT_OK);
                                    finish();
                                }

                                @Override
                                public void onFailure(int errorNo, String strMsg) {
                                    AddressEditActivity.this.dialog.cancel();
                                    // Error 1003 gets the shared network-failure dialog; any other
                                    // failure shows the message text as a toast, and the screen
                                    // stays open.
                                    if (errorNo == 1003) {
                                        showNetworkFailureDialog();
                                    } else {
                                        Toast.makeText(getApplicationContext(), strMsg, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }
                });
            }
        };
    }

    private void refreshView() {
        edit_receiver_name.setText(address.ReceiverName);
        // The region is shown as Province-City-County, for example "A-B-C". On submit this text is
        // only checked for emptiness; the values sent come from the Address fields.
        edit_address.setText(String.format("%s-%s-%s", address.Province, address.City, address.County));
        edit_detailed_address.setText(address.DetailedAddress);
        edit_mobile.setText(address.Mobile);
        // Telephone and Email are optional and may hold the literal text "null"; in that case the
        // field is left as laid out instead of showing that word.
        if (!"null".equals(address.Telephone)) {
            edit_telephone.setText(address.Telephone);
        }
        if (!"null".equals(address.Email)) {
            edit_email.setText(address.Email);
        }
        edit_address_alias_name.setText(address.AddressAliasName);
        checkbox_default_address.setChecked(address.IsDefault);
    }

    @OnClick({R.id.edit_address, R.id.text_submit})
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.edit_address:
                intent = new Intent(this, AreaSelectActivity.class);
                // Request code 0 is not checked on return; onActivityResult treats any RESULT_OK
                // reply as a region pick.
                startActivityForResult(intent, 0);
                break;
            case R.id.text_submit:
                submit();
                break;
        }
    }

    private void submit() {
        String userId = application.account.UserId;
        String deliveryAddressId = String.valueOf(address.Id);
        String receiverName = edit_receiver_name.getText().toString();
        String area = edit_address.getText().toString();
        String detailedAddress = edit_detailed_address.getText().toString();
        String mobile = edit_mobile.getText().toString();
        String telephone = edit_telephone.getText().toString();
        String email = edit_email.getText().toString();
        String addressAliasName = edit_address_alias_name.getText().toString();
        // Checks run in a fixed order and only the first failure is reported. Name, region and
        // detailed address must be non-empty. Mobile, telephone and email are format-checked only
        // when filled. Last, at least one of mobile and telephone is required. Example: mobile ""
        // and telephone "" pass both format checks and stop at the final branch.
        if ("".equals(receiverName)) {
            Toast.makeText(getApplicationContext(), R.string.toast_receiver_neme_space, Toast.LENGTH_SHORT).show();
        } else if ("".equals(area)) {
            Toast.makeText(getApplicationContext(), R.string.toast_address_space, Toast.LENGTH_SHORT).show();
        } else if ("".equals(detailedAddress)) {
            Toast.makeText(getApplicationContext(), R.string.toast_detailed_address_space, Toast.LENGTH_SHORT).show();
        } else if (!"".equals(mobile) && !StringHelper.checkMobile(mobile)) {
            Toast.makeText(getApplicationContext(), R.string.toast_mobile_format, Toast.LENGTH_SHORT).show();
        } else if (!"".equals(telephone) && !StringHelper.checkTelephone(telephone)) {
            Toast.makeText(getApplicationContext(), R.string.toast_telephone_format, Toast.LENGTH_SHORT).show();
        } else if (!"".equals(email) && !StringHelper.checkEmail(email)) {
            Toast.makeText(getApplicationContext(), R.string.toast_email_format, Toast.LENGTH_SHORT).show();
        } else if ("".equals(mobile) && "".equals(telephone)) {
            Toast.makeText(getApplicationContext(), R.string.toast_mobile_and_telephone_space, Toast.LENGTH_SHORT).show();
        } else {
            dialog.show();
            // Province, City and County are sent from the Address object, which onActivityResult
            // keeps in step with the region text.
            HttpHelper.updateAddress(userId, deliveryAddressId, receiverName, address.Province, address.City, address.County,
                    detailedAddress, mobile, telephone, email, addressAliasName, getRequestCallBack());
        }
    }

    public void submit(String userId, String deliveryAddressId, String receiverName, String detailedAddress, String mobile, String telephone, String email, String addressAliasName) {

    }

    private HttpHelper.CallBack<JSONObject> getRequestCallBack() {
        return new HttpHelper.CallBack<JSONObject>() {

            @Override
            public void onSuccess(final JSONObject response, String content) {
                // The default flag is applied by a second request after the update succeeds. If
                // that request fails, only error 1003 is shown, and the save prompt still appears.
                if (checkbox_default_address.isChecked()) {// 设为默认地址
                    String userId = application.account.UserId;
                    String deliveryAddressId = String.valueOf(address.Id);
                    HttpHelper.setDefaultAddress(userId, deliveryAddressId, new HttpHelper.CallBack<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject response, String content) {
                            close();
                        }

                        @Override
                        public void onFailure(int errorNo, String strMsg) {
                            if (errorNo == 1003) showNetworkFailureDialog();
                            close();
                        }
                    });
                } else {
                    close();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                dialog.cancel();
                if (errorNo == 1003) {
                    showNetworkFailureDialog();
                } else {
                    Toast.makeText(getApplicationContext(), strMsg, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * 提交完成
     */
    public void close() {
        // Cancels the loading dialog left open by submit; the prompt's listener then returns
        // RESULT_OK and finishes the screen.
        dialog.cancel();
        DialogHelper.showPrompt(AddressEditActivity.this, R.string.dialog_save_address, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the address untouched. The result is expected to hold province,
        // city and county: AreaSelectActivity gets no level extra here, so it defaults to 3 and
        // returns only after a level-3 pick, with the earlier levels stored along the way.
        if (resultCode == RESULT_OK) {
            Area province = (Area) data.getSerializableExtra("province");
            Area city = (Area) data.getSerializableExtra("city");
            Area county = (Area) data.getSerializableExtra("county");
            address.Province = province.AreaName;
            address.City = city.AreaName;
            address.County = county.AreaName;
            edit_address.setText(String.format("%s-%s-%s", address.Province, address.City, address.County));
        }
    }
}
