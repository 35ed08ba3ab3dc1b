/*
 * Shows the order confirmation screen for the non-overseas cart items, including the delivery
 * address, invoice settings, payment and delivery type, the goods list and the total. Each setting
 * is held in a field, edited in a separate activity launched for a result, and written back in
 * onActivityResult, which then calls the matching refresh method to redraw it. The goods and total
 * are reloaded from DBHelper on every onResume. Submitting sends all the fields to
 * HttpHelper.submitOrder. A successful reply shows a prompt, and the app moves to MainActivity
 * either when the prompt is tapped or after one second, whichever comes first.
 */
package cn.dorrivex.wst.activity.cart;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.activity.MainActivity;
import cn.dorrivex.wst.activity.home.CommodityDetailActivity;
import cn.dorrivex.wst.adapter.OrderFormGoodsAdapter;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.dao.Address;
import cn.dorrivex.wst.dao.ShoppingCart;
import cn.dorrivex.wst.helper.DBHelper;
import cn.dorrivex.wst.helper.DialogHelper;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.widget.LoadingDialog;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单确认
 */
public class OrderFormActivity extends BaseActivity {

    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to decide
     * which field to update.
     */
    public static final int RESET_ADDRESS = 1;
    public static final int RESET_INVOICE = 2;
    public static final int RESET_GOODS = 3;
    public static final int RESET_PAYMENT_DELIVERY = 4;

    /**
     * Indexed by invoiceType and by invoiceContent in refreshInvoice, so those fields must stay
     * within the array bounds.
     */
    public static final String[] invoices = {"普通发票（纸质）", "增值税发票"};
    public static final String[] invoiceContents = {"不开发票", "明细", "办公用品（附购物清单）"};

    /**
     * Sent with each submitted order as "Android_version" followed by the app's version_name
     * string.
     */
    private String version;

    @ViewInject(R.id.text_address)
    private TextView text_address;
    @ViewInject(R.id.text_receiver_name)
    private TextView text_receiver_name;
    @ViewInject(R.id.text_mobile)
    private TextView text_mobile;
    @ViewInject(R.id.text_invoice_type)
    private TextView text_invoice_type;
    @ViewInject(R.id.text_invoice_head)
    private TextView text_invoice_head;
    @ViewInject(R.id.text_invoice_content)
    private TextView text_invoice_content;
    @ViewInject(R.id.text_payment_type)
    private TextView text_payment_type;
    @ViewInject(R.id.text_delivery_type)
    private TextView text_delivery_type;
    @ViewInject(R.id.text_payment_count)
    private TextView text_payment_count;
    @ViewInject(R.id.list_goods)
    private ListView list_goods;

    private LoadingDialog dialog;
    /**
     * -1 means that no address has been chosen; refreshAddress tries to replace it, and
     * submitOrder refuses to submit while it is still -1.
     */
    private long deliveryAddressId = -1;
    private int invoiceType = 0;            // 0普通发票 1增值税发票
    private String invoiceTitle = "个人";    //发票抬头
    private int invoiceContent = 0;         //发票明细
    private int paymentType = 10002;        // 10001货到付款，10002在线支付
    private int deliveryType = 1;           // 1快递运输
    /**
     * Loaded in refreshGoods and read by makeGoodsList when submitting, so it reflects the cart as
     * of the last onResume.
     */
    private ArrayList<ShoppingCart> shoppingCarts;
    /**
     * Set when the success prompt opens; the delayed handler checks it before closing the prompt
     * and moving on.
     */
    private AlertDialog alertDialog;

    @Override
    public int getReslayoutResID() {
        return R.layout.activity_order_form;
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        setTitleText(R.string.title_order_form).showBackButton();
        dialog = LoadingDialog.getInstance(this);
        version = "Android_version" + getString(R.string.version_name);
        // Keeps the embedded goods list from taking focus away from the rest of the form.
        list_goods.setFocusable(false);

        refreshAddress();
        refreshPaymentDelivery();
        refreshInvoice();

        // Addresses are fetched from the server only when none are stored locally; the callback
        // then stores them and redraws the address block.
        if (!DBHelper.existsAddress()) {
            HttpHelper.getAddresses(application.account.UserId, getAddressListener());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the front, so cart changes made in other screens show up here.
        refreshGoods();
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
                if(code==1003){
                    showNetworkFailureDialog();
                }
                // On failure the stored addresses are cleared and the address block falls back to
                // its empty labels.
                DBHelper.clearAddresses();
                refreshAddress();
            }
        };
    }

    private void refreshInvoice() {
        text_invoice_content.setText(getString(R.string.format_invoice_content, invoiceContents[invoiceContent]));
        // invoiceContent 0 selects the first entry of invoiceContents, which means no invoice, so
        // the type and heading lines are hidden.
        if (invoiceContent == 0) {
            text_invoice_type.setVisibility(View.GONE);
            text_invoice_head.setVisibility(View.GONE);
        } else {
            text_invoice_type.setVisibility(View.VISIBLE);
            text_invoice_head.setVisibility(View.VISIBLE);
            text_invoice_type.setText(getString(R.string.format_invoice_type, invoices[invoiceType]));
            text_invoice_head.setText(getString(R.string.format_invoice_head, invoiceTitle));
        }
    }

    /**
     * Only the payment type varies; the delivery line always reads the same fixed text whatever
     * deliveryType holds.
     */
    private void refreshPaymentDelivery() {
        String payment_type = null;
        switch (paymentType) {
            case 10001: payment_type = "货到付款"; break;
            case 10002: payment_type = "在线支付"; break;
        }
        text_payment_type.setText(getString(R.string.format_payment_type, payment_type));
        text_delivery_type.setText(getString(R.string.format_delivery_type, "快递运输"));
    }

    private void refreshAddress() {
        // Fallback order: keep the chosen id, else use the default address, else use the first
        // stored address; if both lookups give -1, the id stays -1 and the placeholder labels are
        // shown.
        if (deliveryAddressId == -1) {
            deliveryAddressId = DBHelper.getDefaultAddressId();
        }
        if (deliveryAddressId == -1) {
            deliveryAddressId = DBHelper.getFirstAddressId();
        }
        System.out.println("deliveryAddressId = " + deliveryAddressId);
        Address address = DBHelper.getAddress(deliveryAddressId);
        if (address != null) {
            text_address.setText(getString(R.string.format_detaile_daddress, address.Province, address.City, address.County, address.DetailedAddress));
            text_receiver_name.setText(getString(R.string.format_receiver_name, address.ReceiverName));
            text_mobile.setText(getString(R.string.format_mobile, address.Mobile));
        } else {
            text_address.setText(getString(R.string.label_detaile_daddress));
            text_receiver_name.setText(getString(R.string.label_add_receiver_name));
            text_mobile.setText(getString(R.string.label_mobile));
        }
    }

    private void refreshGoods() {
        // Closes any loading dialog still shown when the activity comes back to the front.
        dialog.cancel();
        // false selects the same non-overseas set that CartFragment gives its WST page.
        shoppingCarts = DBHelper.getShoppingCart(false,true);
        list_goods.setAdapter(new OrderFormGoodsAdapter(this, shoppingCarts, getGoodsListener()));
        text_payment_count.setText(getString(R.string.format_payment_count, DBHelper.getShoppingCartPrice(false)));
    }

    private View.OnClickListener getGoodsListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), CommodityDetailActivity.class);
                // The clicked row's tag carries the goods id passed on to the detail screen.
                intent.putExtra("id", String.valueOf(v.getTag()));
                startActivity(intent);
            }
        };
    }

    @OnClick({R.id.layout_reset_address, R.id.layout_reset_payment_delivery,
            R.id.layout_reset_invoice, R.id.text_submit})
    public void onClick(View v) {
        // Each picker gets the current values so it can preselect them, and its result returns
        // through onActivityResult under the matching request code.
        switch (v.getId()) {
            case R.id.layout_reset_address:
                Intent resetAddressIntent = new Intent(this, AddressActivity.class);
                resetAddressIntent.putExtra("isReset", true);
                resetAddressIntent.putExtra("deliveryAddressId", deliveryAddressId);
                startActivityForResult(resetAddressIntent, RESET_ADDRESS);
                break;
            case R.id.layout_reset_payment_delivery:
                Intent resetPaymentDeliveryIntent = new Intent(this, ResetPaymentDeliveryActivity.class);
                resetPaymentDeliveryIntent.putExtra("paymentType", paymentType);
                resetPaymentDeliveryIntent.putExtra("deliveryType", deliveryType);
                startActivityForResult(resetPaymentDeliveryIntent, RESET_PAYMENT_DELIVERY);
                break;
            case R.id.layout_reset_invoice:
                Intent resetInvoiceIntent = new Intent(this, ResetInvoiceActivity.class);
                resetInvoiceIntent.putExtra("invoiceType", invoiceType);
                resetInvoiceIntent.putExtra("invoiceTitle", invoiceTitle);
                resetInvoiceIntent.putExtra("invoiceContent", invoiceContent);
                startActivityForResult(resetInvoiceIntent, RESET_INVOICE);
                break;
            case R.id.text_submit:
                submitOrder();
        }
    }

    public void submitOrder() {
        if(deliveryAddressId==-1){
            DialogHelper.showPrompt(this,R.string.dialog_delivery_address_space,null);
        }else{
            String userId = application.account.UserId;
            dialog.show();
            // The invoice type and content are sent as index + 1, so invoiceContent 0 goes out as
            // 1 and invoiceType 1 goes out as 2.
            HttpHelper.submitOrder(userId, deliveryAddressId, paymentType, deliveryType,
                    invoiceType + 1, invoiceTitle, invoiceContent + 1, makeGoodsList(), version, false, getSubmitRequestCallBack());
        }
    }

    /**
     * Builds "Id|GoodsNumber" pairs joined by '&'; for example, items 11 × 2 and 12 × 1 give
     * "&11|2&12|1", and substring(1) turns this into "11|2&12|1". The leading '&' is dropped by
     * substring(1), so the list must hold at least one item.
     */
    private String makeGoodsList() {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < shoppingCarts.size(); i++) {
            ShoppingCart shoppingCart = shoppingCarts.get(i);
            buffer.append(String.format("&%s|%s", shoppingCart.Id, shoppingCart.GoodsNumber));
        }
        return buffer.substring(1);
    }

    private HttpHelper.CallBack<JSONArray> getSubmitRequestCallBack() {
        return new HttpHelper.CallBack<JSONArray>() {
            @Override
            public void onSuccess(final JSONArray result, String message) {
                dialog.cancel();
                // Posts message 0 carrying the result for one second later; if the prompt is
                // tapped first, removeMessages(0) drops it, so gotoActivity runs only once.
                handler.sendMessageDelayed(handler.obtainMessage(0,result),1000L);
                alertDialog = DialogHelper.showPrompt(OrderFormActivity.this, R.string.label_order, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.removeMessages(0);
                        gotoActivity(result);
                    }
                });

            }

            @Override
            public void onFailure(int code, String msg) {
                if(code==1003){
                    showNetworkFailureDialog();
                }
                dialog.cancel();
                DialogHelper.showPrompt(OrderFormActivity.this, msg, null);
            }
        };
    }

    /**
     * Collects only the orders whose PaymentType is 10002. For example, orders {5, 10002, 10.5},
     * {6, 10001, 3} and {7, 10002, 2} give orderIdList "5,7" and a totalPrice of 12.5 with
     * toPosition 3. If no order matches, only toPosition 4 is sent.
     */
    private void gotoActivity(JSONArray result){
        StringBuilder orderIdList = new StringBuilder();
        double priceSum = 0;
        for (int i = 0; i < result.length(); i++) {
            JSONObject object = result.optJSONObject(i);
            long orderId = object.optLong("OrderId");
            int paymentType = object.optInt("PaymentType");
            double price = object.optDouble("Price");
            if (paymentType == 10002) {
                orderIdList.append("," + orderId);
                priceSum += price;
            }
        }
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // CLEAR_TOP returns to an existing MainActivity and removes the screens above it,
        // including this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (orderIdList.length() == 0) {
            intent.putExtra("toPosition",4);
        } else {
            intent.putExtra("toPosition", 3);
            intent.putExtra("orderIdList", orderIdList.substring(1));
            intent.putExtra("totalPrice", priceSum);
        }
        startActivity(intent);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Closes the prompt that the user did not tap, then continues as if it had been
            // tapped.
            if (alertDialog != null) {
                alertDialog.cancel();
                gotoActivity((JSONArray) msg.obj);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RESET_ADDRESS:
                    // A missing extra gives -1, and refreshAddress then falls back to the default
                    // or first address.
                    deliveryAddressId = data.getLongExtra("deliveryAddressId", -1);
                    refreshAddress();
                    break;
                case RESET_INVOICE:
                    invoiceType = data.getIntExtra("invoiceType", 0);
                    invoiceTitle = data.getStringExtra("invoiceTitle");
                    // The default here is 1, not 0, so a result without this extra shows the "明细"
                    // content.
                    invoiceContent = data.getIntExtra("invoiceContent", 1);
                    refreshInvoice();
                    break;
                case RESET_PAYMENT_DELIVERY:
                    // The default is 10001, unlike the field's own starting value of 10002.
                    paymentType = data.getIntExtra("paymentType", 10001);
                    deliveryType = data.getIntExtra("deliveryType", 1);
                    refreshPaymentDelivery();
                    break;
            }
        } else {
            // A cancelled or failed result still redraws: RESET_ADDRESS reloads the current id
            // from the database and shows the placeholders if that address can no longer be found.
            switch (requestCode) {
                case RESET_GOODS:
                    refreshGoods();
                    break;
                case RESET_ADDRESS:
                    refreshAddress();
                    break;
            }
        }
    }

}
