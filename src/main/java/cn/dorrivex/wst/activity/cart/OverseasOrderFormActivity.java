/*
 * Shows the order form for the overseas cart: goods from the locally stored cart, a delivery
 * address, and the buyer's real name and document number, then submits the order and starts
 * payment. initialize wires the goods adapter, loads the goods, asks the server for saved identity
 * details and picks an address from local storage, fetching addresses first when none are stored.
 * Submitting verifies the identity details with the server while their fields are still editable,
 * then posts the order. A single returned order goes straight to payment through APPayHelper,
 * while several orders send the user back to MainActivity. deliveryAddressId holds -1 until an
 * address is known and survives refreshes and the address picker result.
 */
package cn.dorrivex.wst.activity.cart;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.activity.MainActivity;
import cn.dorrivex.wst.activity.home.OverseasGoodsDetailActivity;
import cn.dorrivex.wst.adapter.OverseasOrderFormGoodsAdapter;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.base.BaseApplication;
import cn.dorrivex.wst.dao.Address;
import cn.dorrivex.wst.dao.ShoppingCart;
import cn.dorrivex.wst.helper.APPayHelper;
import cn.dorrivex.wst.helper.DBHelper;
import cn.dorrivex.wst.helper.DialogHelper;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.widget.LoadingDialog;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OverseasOrderFormActivity extends BaseActivity {
    /**
     * Request codes matched in onActivityResult.
     */
    public static final int RESET_ADDRESS = 1;
    public static final int RESET_GOODS = 3;

    @ViewInject(R.id.list_goods)
    private ListView list_goods;
    @ViewInject(R.id.text_mobile)
    private TextView text_mobile;
    @ViewInject(R.id.text_address)
    private TextView text_address;
    @ViewInject(R.id.text_receiver_name)
    private TextView text_receiver_name;

    @ViewInject(R.id.edit_real_name)
    private EditText edit_real_name;
    @ViewInject(R.id.edit_document_number)
    private EditText edit_document_number;

    /**
     * -1 means no address chosen; submitOrder refuses to send while it holds -1.
     */
    private long deliveryAddressId = -1;

    private LoadingDialog dialog;

    /**
     * Sent with every order submission.
     */
    private String version;

    private OverseasOrderFormGoodsAdapter overseasOrderFormGoodsAdapter;
    /**
     * Null until refreshGoods runs; makeGoodsList reads it.
     */
    private ArrayList<ShoppingCart> shoppingCarts;
    /**
     * Kept so the prompt's own click listener can dismiss it.
     */
    private AlertDialog alertDialog;

    @Override
    public int getReslayoutResID() {
        return R.layout.activity_overseas_order_form;
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);

        setTitleText(R.string.title_order_form).showBackButton();

        dialog = LoadingDialog.getInstance(this);
        version = "Android_version" + getString(R.string.version_name);
        list_goods.setFocusable(false);
        // The adapter is built while shoppingCarts is still null and gets its data from
        // refreshGoods through setData, so it must exist first; dialog must also be set first
        // because refreshGoods cancels it.
        overseasOrderFormGoodsAdapter = new OverseasOrderFormGoodsAdapter(this, shoppingCarts, getGoodsListener());
        list_goods.setAdapter(overseasOrderFormGoodsAdapter);
        refreshGoods();
        refreshDocument();
        refreshAddress();

        // Addresses are fetched only when none are stored; the callback then runs refreshAddress
        // again.
        if (!DBHelper.existsAddress()) {
            String userId = BaseApplication.account.UserId;
            HttpHelper.getAddresses(userId, getAddressListener());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Re-reads the chosen address from storage whenever the screen pauses.
        refreshAddress();
    }

    private void refreshDocument() {
        String userId = BaseApplication.account.UserId;
        HttpHelper.getUserInfo(userId, new HttpHelper.CallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result, String message) {
                String RealName = result.optString("RealName");
                // optString gives "" for a missing key and "null" for a JSON null, so both are
                // skipped.
                if (!TextUtils.isEmpty(RealName) && !"null".equalsIgnoreCase(RealName)) {
                    edit_real_name.setText(RealName);
                }
                String DocumentNumber = result.optString("DocumentNumber");
                // Once a document number is known both fields are locked, and onClick then skips
                // checkRealInfo because it tests edit_document_number.isEnabled().
                if (!TextUtils.isEmpty(DocumentNumber) && !"null".equalsIgnoreCase(DocumentNumber)) {
                    edit_document_number.setText(DocumentNumber);
                    edit_real_name.setEnabled(false);
                    edit_document_number.setEnabled(false);
                }
            }

            // On failure the fields stay editable, so the entered identity will be verified before
            // submitting.
            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    private HttpHelper.CallBack<JSONArray> getAddressListener() {
        return new HttpHelper.CallBack<JSONArray>() {
            @Override
            public void onSuccess(JSONArray result, String message) {
                DBHelper.saveAddresses(result);
                refreshAddress();
            }

            @Override
            public void onFailure(int code, String msg) {
                if (code == 1003) {
                    showNetworkFailureDialog();
                }
                // Clearing the local addresses makes refreshAddress fall back to the placeholder
                // labels.
                DBHelper.clearAddresses();
                refreshAddress();
            }
        };
    }

    private void refreshAddress() {
        // Fallback chain: a kept id wins, else the default address, else the first stored one;
        // e.g. with no default and a first address of id 5, the id becomes 5.
        if (deliveryAddressId == -1) {
            deliveryAddressId = DBHelper.getDefaultAddressId();
        }

        if (deliveryAddressId == -1) {
            deliveryAddressId = DBHelper.getFirstAddressId();
        }

        System.out.println("deliveryAddressId = " + deliveryAddressId);

        Address address = DBHelper.getAddress(deliveryAddressId);

        // With no address found the placeholder labels are shown and deliveryAddressId may stay
        // -1.
        if (address != null) {
            text_address.setText(getString(R.string.format_detaile_daddress,
                    address.Province, address.City, address.County,
                    address.DetailedAddress));
            text_receiver_name.setText(getString(
                    R.string.format_receiver_name, address.ReceiverName));
            text_mobile.setText(getString(R.string.format_mobile, address.Mobile));
        } else {
            text_address.setText(getString(R.string.label_detaile_daddress));
            text_receiver_name.setText(getString(R.string.label_add_receiver_name));
            text_mobile.setText(getString(R.string.label_mobile));
        }
    }

    private void refreshGoods() {
        dialog.cancel();

        // The adapter receives the same list that makeGoodsList later turns into the order
        // payload.
        shoppingCarts = DBHelper.getShoppingCart(true, true);

        overseasOrderFormGoodsAdapter.setData(shoppingCarts);
    }

    private View.OnClickListener getGoodsListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), OverseasGoodsDetailActivity.class);
                intent.putExtra("id", String.valueOf(v.getTag()));
                startActivity(intent);
            }
        };
    }

    @OnClick({R.id.layout_reset_address, R.id.layout_reset_payment_delivery, R.id.layout_reset_invoice, R.id.text_submit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_reset_address:
                // 收货地址
                Intent resetAddressIntent = new Intent(this,
                        AddressActivity.class);
                // The picker gets the current id and returns the chosen one through
                // onActivityResult under RESET_ADDRESS.
                resetAddressIntent.putExtra("isReset", true);
                resetAddressIntent.putExtra("deliveryAddressId", deliveryAddressId);
                startActivityForResult(resetAddressIntent, RESET_ADDRESS);
                break;
            case R.id.text_submit:
                // 提交订单
                if (edit_document_number.isEnabled()) {
                    checkRealInfo();
                } else {
                    submitOrder();
                }
                break;
            default:
                break;
        }

    }

    private void checkRealInfo() {
        final String realName = edit_real_name.getText().toString();
        final String documentNumber = edit_document_number.getText().toString();
        // Both values must be non-empty before any request is made.
        if (TextUtils.isEmpty(realName)) {
            Toast.makeText(getApplicationContext(), R.string.toast_real_name_space, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(documentNumber)) {
            Toast.makeText(getApplicationContext(), R.string.toast_document_number_space, Toast.LENGTH_SHORT).show();
            return;
        }
        dialog.show();
        String userId = BaseApplication.account.UserId;
        HttpHelper.CheckRealInfo(userId, realName, documentNumber, new HttpHelper.CallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean result, String message) {
                submitOrder();
            }

            @Override
            public void onFailure(int code, String msg) {
                if (code == 1003) {
                    showNetworkFailureDialog();
                }
                // For code 2003 the server message is replaced by the local id_number_error text
                // before it is shown.
                if (code == 2003) {
                    msg = getString(R.string.id_number_error);
                }
                dialog.cancel();

                DialogHelper.showPrompt(OverseasOrderFormActivity.this, msg, null);
            }
        });
    }

    public void submitOrder() {
        // No address chosen, so only a prompt is shown and nothing is sent.
        if (deliveryAddressId == -1) {
            DialogHelper.showPrompt(this,
                    R.string.dialog_delivery_address_space, null);
        } else {
            String userId = BaseApplication.account.UserId;
            dialog.show();
            String goodsList = makeGoodsList();
            // The payment, delivery and invoice arguments are fixed here; nothing on this screen
            // changes them.
            int paymentType = 10002;
            int deliveryType = 1;
            int invoiceType = 0; // 发票类型
            String invoiceTitle = "个人";
            int invoiceContent = 0; // 发票内容
            HttpHelper.submitOrder(userId, deliveryAddressId, paymentType, deliveryType, invoiceType, invoiceTitle, invoiceContent, goodsList, version, true,
                    getSubmitRequestCallBack());
        }
    }

    // "Id|GoodsNumber" pairs joined by "&"
    private String makeGoodsList() {
        // Each item adds "&Id|GoodsNumber" and substring(1) drops the first "&", e.g. items 7 (qty
        // 2) and 9 (qty 1) give "7|2&9|1"; the list must hold at least one item, since
        // substring(1) on an empty buffer throws.
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < shoppingCarts.size(); i++) {
            ShoppingCart shoppingCart = shoppingCarts.get(i);
            buffer.append(String.format("&%s|%s", shoppingCart.Id,
                    shoppingCart.GoodsNumber));
        }
        return buffer.substring(1);
    }

    private HttpHelper.CallBack<JSONArray> getSubmitRequestCallBack() {
        return new HttpHelper.CallBack<JSONArray>() {
            @Override
            public void onSuccess(JSONArray result, String message) {
                dialog.cancel();
                // One order in the result means it can be paid at once; any other count shows a
                // prompt and goes to MainActivity instead.
                if (result.length() == 1) {
                    JSONObject order = result.optJSONObject(0);
                    String orderId = order.optString("OrderId");
                    // The amount to pay is the adapter's price total, not a value from the
                    // response.
                    toPay(orderId, overseasOrderFormGoodsAdapter.getPriceCount());
                } else {
                    // Navigation happens by itself after 1500 ms; pressing OK removes the pending
                    // message and sends one at once, so the user need not wait.
                    handler.sendMessageDelayed(handler.obtainMessage(0, result), 1500);
                    // The click listener's parameter named dialog hides the LoadingDialog field,
                    // so alertDialog is used to dismiss the prompt.
                    alertDialog = DialogHelper.showPrompt(OverseasOrderFormActivity.this, R.string.label_order, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (null != alertDialog && alertDialog.isShowing()) {
                                alertDialog.dismiss();
                            }
                            handler.removeMessages(0);
                            handler.sendEmptyMessage(0);
                        }
                    });
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (code == 1003) {
                    showNetworkFailureDialog();
                }
                OverseasOrderFormActivity.this.dialog.cancel();

                DialogHelper.showPrompt(OverseasOrderFormActivity.this, msg, null);
            }
        };
    }

    private void toPay(String orderId, final double needPay) {
        dialog.show();
        String userId = BaseApplication.account.UserId;
        HttpHelper.pay(userId, orderId, new HttpHelper.CallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result, String message) {
                // The PaymentId from the server and the total from the form are handed to
                // APPayHelper, which starts payment from this activity.
                String paymentId = result.optString("PaymentId");
                new APPayHelper(paymentId, needPay).startPay(getActivity());
            }

            @Override
            public void onFailure(int code, String msg) {
                if (code == 1003) {
                    showNetworkFailureDialog();
                }
                dialog.cancel();

                DialogHelper.showPrompt(OverseasOrderFormActivity.this, msg, null);
            }
        });
    }

    /**
     * Message what 0 is the only case handled, and it opens MainActivity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    gotoCustomerOrdersActivity();
                    break;

                default:
                    break;
            }
        }
    };

    private void gotoCustomerOrdersActivity() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // CLEAR_TOP returns to an existing MainActivity and removes the activities above it, this
        // one included.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("toPosition", 4);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RESET_ADDRESS:
                    // The picker's chosen id replaces the current one; a missing extra yields -1.
                    deliveryAddressId = data.getLongExtra("deliveryAddressId", -1);
                    refreshAddress();
                    break;
                case RESET_GOODS:
                    refreshGoods();
                    break;

                default:
                    break;
            }
        }
        // This request code is checked whatever the resultCode, and always leads back to
        // MainActivity.
        if (requestCode == 1356) {
            gotoCustomerOrdersActivity();
        }
    }

}
