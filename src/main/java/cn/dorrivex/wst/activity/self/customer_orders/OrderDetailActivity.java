/*
 * Shows one customer order fetched by id from the server and offers the action that fits its
 * status: cancel, pay, confirm receipt or buy again. initialize reads the order id, overseas flag
 * and auto-confirm time from the launching intent, then refreshData requests the details, and the
 * shared callback hands the JSON to refreshView, which fills every label and wires the two bottom
 * buttons. The loading dialog is shared: it is shown before each request and cancelled in that
 * request's callback. Actions that change the order call setResult(RESULT_OK) and reload through
 * refreshData, so the page and the caller both see the new state.
 */
package cn.dorrivex.wst.activity.self.customer_orders;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.activity.home.CommodityDetailActivity;
import cn.dorrivex.wst.activity.home.OverseasGoodsDetailActivity;
import cn.dorrivex.wst.activity.home.ShoppingCartActivity;
import cn.dorrivex.wst.adapter.OrderDetailAdapter;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.base.BaseApplication;
import cn.dorrivex.wst.dao.OverviewGoods;
import cn.dorrivex.wst.helper.APPayHelper;
import cn.dorrivex.wst.helper.DialogHelper;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.helper.StringHelper;
import cn.dorrivex.wst.widget.LoadingDialog;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单详情
 */
public class OrderDetailActivity extends BaseActivity {

    @ViewInject(R.id.text_order_defail_id)
    private TextView text_order_defail_id;

    @ViewInject(R.id.text_create_time)
    private TextView text_create_time;

    @ViewInject(R.id.text_submit_left)
    private TextView text_submit_left;

    @ViewInject(R.id.text_submit_right)
    private TextView text_submit_right;

    @ViewInject(R.id.text_payment_type)
    private TextView text_payment_type;

    @ViewInject(R.id.text_total_freight)
    private TextView text_total_freight;

    @ViewInject(R.id.text_real_freight)
    private TextView text_real_freight;

    @ViewInject(R.id.text_order_balance)
    private TextView text_order_balance;

    @ViewInject(R.id.text_total_price)
    private TextView text_total_price;

    @ViewInject(R.id.text_pay_by_wallet)
    private TextView text_pay_by_wallet;

    @ViewInject(R.id.text_pay_by_wsb)
    private TextView text_pay_by_wsb;

    @ViewInject(R.id.text_need_topay)
    private TextView text_need_topay;

    @ViewInject(R.id.text_order_status)
    private TextView text_order_status;

    @ViewInject(R.id.text_automatic_receipt)
    private TextView text_automatic_receipt;

    @ViewInject(R.id.layout_automatic_receipt)
    private LinearLayout layout_automatic_receipt;

    @ViewInject(R.id.text_receiver_name)
    private TextView text_receiver_name;

    @ViewInject(R.id.text_mobile)
    private TextView text_mobile;

    @ViewInject(R.id.text_detailed_addresss)
    private TextView text_detailed_addresss;

    @ViewInject(R.id.text_invoice_info)
    private TextView text_invoice_info;

    @ViewInject(R.id.text_shop_name)
    private TextView text_shop_name;

    @ViewInject(R.id.text_shop_owner)
    private TextView text_shop_owner;

    @ViewInject(R.id.text_shop_mobile)
    private TextView text_shop_mobile;

    @ViewInject(R.id.listview_goodses)
    private ListView listview_goodses;

    /**
     * Order id taken from the "id" intent extra; every request on this page and the payment screen
     * use it.
     */
    private String orderId;
    private String createTime;
    /**
     * PaymentInfo.AllTotalPrice from the last load; the non-overseas path passes it to
     * SelectPayActivity as "totalPrice", and the overseas path passes it to APPayHelper.
     */
    private double allTotalPrice;
    /**
     * Optional intent extra; the countdown row appears only when this is non-empty and the status
     * is 20 or 30.
     */
    private String autoConfirmTime;
    private LoadingDialog dialog;
    /**
     * The order's Goods array from the last load. It feeds the list adapter and getGoodsIds, and
     * the rebuy and pay handlers read it by position against the overview results.
     */
    private JSONArray goodses;//商品列表

    /**
     * Chooses the goods detail screen, hides the invoice block, and switches payment from
     * SelectPayActivity to APPayHelper.
     */
    private boolean isOverseas;

    @Override
    public int getReslayoutResID() {
        return R.layout.activity_order_defail;
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        setTitleText(R.string.titlebar_order_detail).showBackButton();

        orderId = getIntent().getStringExtra("id");
        isOverseas = getIntent().getBooleanExtra("isOverseas", false);
        System.out.println("isOverseas = " + isOverseas);
        autoConfirmTime = getIntent().getStringExtra("autoConfirmTime");
        // Created once here and reused by every request, so each request path must cancel it in
        // both callbacks or the spinner stays up.
        dialog = LoadingDialog.getInstance(this);
        refreshData();
    }

    /**
     * Used only by refreshData. Success goes straight to refreshView, which also dismisses the
     * loading dialog.
     */
    private HttpHelper.CallBack<JSONObject> getRequestCallBack() {

        return new HttpHelper.CallBack<JSONObject>() {

            @Override
            public void onSuccess(JSONObject jo, String message) {
                refreshView(jo);
            }

            @Override
            public void onFailure(int code, String msg) {
                dialog.cancel();
                // Code 1003 opens the network-failure dialog; any other code shows the server's
                // message in a short toast. The other callbacks on this page follow the same rule.
                if (code == 1003)
                    showNetworkFailureDialog();
                else
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * Binds the order JSON to the views, then picks the status text and button actions. It runs
     * again after each refresh, so the listeners set here replace the ones from the previous load.
     */
    private void refreshView(JSONObject jo) {
        dialog.cancel();
        text_order_defail_id.setText(getString(R.string.format_order_defail_id, orderId));
        createTime = StringHelper.timestampFormatDateTime(jo.optString("CreateTime"));
        text_create_time.setText(getString(R.string.format_create_time, createTime));

        // The left button always gets the cancel handler; the status switch below hides it for
        // every status except 10 and 25.
        text_submit_left.setOnClickListener(getCancelListener());// 取消订单 监听

        // 支付信息
        JSONObject PaymentInfo = jo.optJSONObject("PaymentInfo");
        // The raw value is kept unformatted because the payment step needs a number; only the
        // display copies go through formatMoney.
        allTotalPrice = PaymentInfo.optDouble("AllTotalPrice");//总金额
        text_payment_type.setText(getString(R.string.format_payment_type, PaymentInfo.optString("PaymentType")));//支付方式

        // Each amount below is read with optDouble and formatted with StringHelper.formatMoney
        // before it goes into its format string, so each label pairs one PaymentInfo field with
        // one string resource.
        String totalFreight=StringHelper.formatMoney(PaymentInfo.optDouble("RealFreight"));
        text_total_freight.setText(getString(R.string.label_total_freight_overseas,  totalFreight));//总运费
        String RealTax=StringHelper.formatMoney(PaymentInfo.optDouble("RealTax"));
        text_real_freight.setText(getString(R.string.format_real_freight_overseas,  RealTax));//实发运费
        String PayAfterArrival=StringHelper.formatMoney(  PaymentInfo.optDouble("PayAfterArrival"));
        text_order_balance.setText(getString(R.string.format_order_balance_overseas, PayAfterArrival));//尾款金额
        String NeedToPay=StringHelper.formatMoney( PaymentInfo.optDouble("NeedToPay"));
        text_total_price.setText(getString(R.string.format_total_price_overseas,   NeedToPay));//订单总额

        String PayByWallet=StringHelper.formatMoney(PaymentInfo.optDouble("PayByWallet"));
        text_pay_by_wallet.setText(getString(R.string.format_pay_by_wallet, PayByWallet));  //钱包支付
        String PayByWSB = StringHelper.formatMoney(PaymentInfo.optDouble("PayByWSB"));
        text_pay_by_wsb.setText(getString(R.string.format_pay_by_wsb, PayByWSB));//微赚币支付
        String AllTotalPrice=StringHelper.formatMoney(allTotalPrice);
        text_need_topay.setText(getString(R.string.format_need_topay_overseas,   AllTotalPrice));//实付金额



        String status = null;
        int statusId = jo.optInt("StatusId");
        System.out.println("statusId = "+statusId);

        // 10 keeps both buttons (cancel and pay); 20 and 30 leave only "confirm receipt"; 25 keeps
        // cancel beside confirm receipt; 40 and 50 leave only the rebuy action. A status outside
        // these leaves status null and the buttons as they were.
        switch (statusId) {
            case 10:
                status = "等待付款";
                text_submit_right.setOnClickListener(getPayListener());
                break;
            case 20:
                status = "等待自提";
                text_submit_left.setVisibility(View.GONE);
                text_submit_right.setText("确认收货");
                text_submit_right.setOnClickListener(getReceivingListener());
                break;
            // 25 and 30 share the label and the receipt action and differ only in whether the
            // cancel button stays visible.
            case 30:case 25:
                status = "等待收货";
                if (statusId == 30) {
                    text_submit_left.setVisibility(View.GONE);
                }
                text_submit_right.setText("确认收货");
                text_submit_right.setOnClickListener(getReceivingListener());
                break;
            case 40:
                status = "已完成";
                text_submit_left.setVisibility(View.GONE);
                text_submit_right.setText("再次购买");
                text_submit_right.setOnClickListener(getRebuyListener());
                break;
            case 50:
                status = "已取消";
                text_submit_left.setVisibility(View.GONE);
                text_submit_right.setText("重新购买");
                text_submit_right.setOnClickListener(getRebuyListener());
                break;
        }
        text_order_status.setText(getString(R.string.format_order_status, status));

        // The countdown needs both an auto-confirm time from the intent and a status still
        // awaiting receipt (20 or 30); otherwise the row is hidden.
        if (!TextUtils.isEmpty(autoConfirmTime)
                && (statusId == 20 || statusId == 30)) {
            layout_automatic_receipt.setVisibility(View.VISIBLE);
            String countdown = StringHelper.getCountdown(autoConfirmTime);
            text_automatic_receipt.setText(countdown);
        } else
            layout_automatic_receipt.setVisibility(View.GONE);

        // 地址
        text_receiver_name.setText(getString(R.string.format_receiver_name, jo.optString("ReceiverName")));
        text_mobile.setText(getString(R.string.format_mobile, jo.optString("Mobile")));
        text_detailed_addresss.setText(jo.optString("DetailedAddress"));

        // 发票信息
        if (isOverseas) {
            findViewById(R.id.layout_regist).setVisibility(View.GONE);
        } else {
            String invoiceInfo = jo.optString("InvoiceInfo");
            // InvoiceInfo is expected as semicolon-separated parts. With three or more, the third
            // part leads and, unless it is exactly the "no invoice" text, the first two follow on
            // new lines: "A;B;C" shows "C\nA\nB", while fewer parts show the raw string.
            String[] invoice = invoiceInfo.split(";");
            if (invoice.length >= 3) {
                StringBuilder sb = new StringBuilder(invoice[2]);
                if(!"发票内容：不开发票".equals(invoice[2])){
                    for (int i = 0; i < 2; i++){
                        sb.append("\n"+invoice[i]);
                    }
                }
                text_invoice_info.setText(sb.toString());
            } else {
                text_invoice_info.setText(jo.optString("InvoiceInfo"));
            }
        }

        // 卖家信息
        JSONObject ShopInfo = jo.optJSONObject("ShopInfo");
        text_shop_name.setText(getString(R.string.format_shop_name, ShopInfo.optString("Name")));
        text_shop_owner.setText(getString(R.string.format_shop_owner, ShopInfo.optString("Owner")));
        text_shop_mobile.setText(getString(R.string.format_shop_mobile, ShopInfo.optString("Mobile")));

        // 商品列表
        goodses = jo.optJSONArray("Goods");
        // The adapter receives the image listener, which opens a goods page using the tapped
        // view's content description as the goods id.
        listview_goodses.setAdapter(new OrderDetailAdapter(this, goodses,getImageListener()));
    }

    private View.OnClickListener getImageListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Overseas orders open the overseas goods page, others the regular commodity page;
                // both receive the id in the "id" extra.
                Intent intent=new Intent(getApplicationContext(),isOverseas?OverseasGoodsDetailActivity.class:CommodityDetailActivity.class);
                intent.putExtra("id",v.getContentDescription().toString());
                startActivity(intent);
            }
        };
    }
    /**
     * Confirming receipt asks first. Only the positive button sends the request; any other button
     * closes the dialog with no further effect.
     */
    private View.OnClickListener getReceivingListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DialogInterface.OnClickListener confirmReceiptListener
                        = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            dialog.show();
                            String userId = BaseApplication.account.UserId;
                            HttpHelper.confirmGoodsReceipt(userId, orderId, new HttpHelper.CallBack<JSONObject>() {

                                @Override
                                public void onSuccess(JSONObject jo, String message) {
                                    dialog.cancel();
                                    // Marks the order as changed for the caller, shows the receipt
                                    // prompt, and reloads so the status and buttons switch to the
                                    // new state.
                                    setResult(RESULT_OK);
                                    DialogHelper.showPrompt(OrderDetailActivity.this, R.string.label_confirm_goods_receipt, null);
                                    refreshData();
                                }

                                @Override
                                public void onFailure(int code, String msg) {
                                    dialog.cancel();
                                    if (code == 1003)
                                        showNetworkFailureDialog();
                                    else
                                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                };
                DialogHelper.showAsk(OrderDetailActivity.this, R.string.dialog_order_receiving, confirmReceiptListener);
            }
        };
    }


    /**
     * Shows the loading dialog and requests the order again; refreshView or the failure branch of
     * getRequestCallBack dismisses it.
     */
    private void refreshData() {
        dialog.show();
        HttpHelper.getOrderDetails(orderId, getRequestCallBack());
    }

    /**
     * Cancelling uses the same ask-then-request pattern as confirming receipt, sending the current
     * user's id with the order id.
     */
    private View.OnClickListener getCancelListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            dialog.show();
                            String userId = BaseApplication.account.UserId;
                            HttpHelper.cancelOrder(userId, orderId, new HttpHelper.CallBack<JSONObject>() {
                                @Override
                                public void onSuccess(JSONObject jsonObject, String message) {
                                    // The loading dialog is not cancelled here because refreshData
                                    // shows it again and refreshView closes it when the reload
                                    // arrives.
                                    setResult(RESULT_OK);
                                    refreshData();
                                }

                                @Override
                                public void onFailure(int code, String msg) {
                                    dialog.cancel();
                                    if (code == 1003)
                                        showNetworkFailureDialog();
                                    else
                                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                };
                DialogHelper.showAsk(OrderDetailActivity.this, R.string.dialog_cancel_order, l);
            }
        };
    }

    /**
     * Re-buying checks the current state of each ordered item, then adds to the cart only the
     * items that can still be bought.
     */
    private View.OnClickListener getRebuyListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String goodsIds = getGoodsIds();
                //获取商品概览信息
                getOverviewGoods(goodsIds, new CustomerOrdersActivity.OnLoadListener() {
                    @Override
                    public void onLoaded(ArrayList<OverviewGoods> goodses) {
                        String userId = BaseApplication.account.UserId;
                        HashMap<Object, String> param = new HashMap<>();
                        // Overview i is paired with order line i by position, so this relies on
                        // the overview response listing goods in the same order as the ids sent by
                        // getGoodsIds.
                        for (int i = 0; i < goodses.size(); i++) {
                            OverviewGoods g = goodses.get(i);
                            JSONObject jo = OrderDetailActivity.this.goodses.optJSONObject(i);
                            long GoodsNumber = jo.optLong("GoodsNumber");
                            // Only status 10 with stock left qualifies. The quantity is capped at
                            // stock: ordered 5 with 3 in stock adds 3, while ordered 2 with 10 in
                            // stock adds 2.
                            if (g.Status == 10 && g.StockNumber > 0L) {
                                String goodsId = jo.optString("Id");
                                param.put(goodsId, String.valueOf(Math.min(GoodsNumber, g.StockNumber)));
                            }
                        }

                        // If nothing qualified, no request is sent and the cart opens directly;
                        // otherwise the cart opens only after the user dismisses the success
                        // prompt.
                        if (param.size() > 0) {
                            HttpHelper.addGoodsToCart(userId, param, new HttpHelper.CallBack<Integer>() {

                                @Override
                                public void onSuccess(Integer integer, String message) {
                                    DialogHelper.showPrompt(OrderDetailActivity.this, R.string.dialog_add_cart, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            startActivity(new Intent(getApplicationContext(), ShoppingCartActivity.class));
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(int code, String msg) {
                                    // Unlike the other failure handlers, a non-1003 error here
                                    // shows a prompt dialog instead of a toast.
                                    if (code == 1003)
                                        showNetworkFailureDialog();
                                    else
                                        DialogHelper.showPrompt(OrderDetailActivity.this, msg, null);
                                }

                            });
                        } else
                            startActivity(new Intent(getApplicationContext(), ShoppingCartActivity.class));
                    }
                });
            }
        };
    }

    /**
     * Before paying, every ordered item is checked again; any item whose status is not 10 blocks
     * payment and is listed in a prompt instead.
     */
    private View.OnClickListener getPayListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String goodsIds = getGoodsIds();
                //获取商品概览信息
                getOverviewGoods(goodsIds, new CustomerOrdersActivity.OnLoadListener() {
                    @Override
                    public void onLoaded(ArrayList<OverviewGoods> goodses) {
                        StringBuilder msg = new StringBuilder();
                        boolean success = true;
                        for (int i = 0; i < goodses.size(); i++) {
                            OverviewGoods g = goodses.get(i);
                            if (g.Status != 10) {
                                success = false;
                                final JSONObject jo = OrderDetailActivity.this.goodses.optJSONObject(i);
                                // The shown name joins GoodsName, GroupValue and SubGroupValue,
                                // each defaulting to empty. A joined name longer than 12
                                // characters keeps its first 12 and gains "…", so a 15-character
                                // name shows 12 characters plus the ellipsis.
                                String goodsName = jo.optString("GoodsName", "");
                                goodsName += jo.optString("GroupValue", "");
                                goodsName += jo.optString("SubGroupValue", "");
                                //截取去前12位
                                if (goodsName.length() > 12)
                                    goodsName = goodsName.substring(0, 12) + "…";
                                // Status 20 and 30 each get their own reason text; any other
                                // status other than 10 falls to the stock-shortage text.
                                if (g.Status == 20)
                                    msg.append(goodsName + " 已下架" + "\n");
                                else if(g.Status == 30)
                                    msg.append(goodsName + " 已删除" + "\n");
                                else
                                    msg.append(goodsName + " 库存不足" + "\n");

                            }
                        }

                        // Payment starts only when every item passed; overseas orders pay directly
                        // through APPayHelper with the stored order id and total, others go to the
                        // payment-method screen.
                        if (success) {
                            if(isOverseas){
                                new APPayHelper(orderId,allTotalPrice).startPay(getActivity());
                            }else {
                                gotoSelectPayActivity();
                            }
                        } else
                            DialogHelper.showPrompt(OrderDetailActivity.this, msg.toString(), null);
                    }
                });
            }
        };
    }

    /**
     * Builds the id list by prefixing each id with a comma and then dropping the first character:
     * ids 7 and 9 give ",7,9" and then "7,9".
     */
    private String getGoodsIds() {
        StringBuilder sb = new StringBuilder();
        int length = goodses.length();

        for (int i = 0; i < length; i++) {
            JSONObject jo = goodses.optJSONObject(i);
            sb.append("," + jo.optLong("Id"));
        }

        return sb.substring(1);
    }

    /**
     * 跳转到选择支付方式页面
     */
    public void gotoSelectPayActivity() {
        // The single order id is sent under the "orderIdList" key together with the numeric total
        // from the last load.
        Intent intent = new Intent(getApplicationContext(), SelectPayActivity.class);
        intent.putExtra("orderIdList", orderId);
        intent.putExtra("totalPrice", allTotalPrice);
        startActivity(intent);
    }


    /**
     * Fetches the current overview of the given goods and turns each JSON entry into an
     * OverviewGoods, keeping the response order, before handing the list to the caller's listener.
     * The loading dialog is shown for the request and cancelled on both outcomes.
     */
    private void getOverviewGoods(String goodsIds, final CustomerOrdersActivity.OnLoadListener onLoadListener) {
        dialog.show();
        HttpHelper.getGoodsOverviewInfo(goodsIds, new HttpHelper.CallBack<JSONArray>() {

            @Override
            public void onSuccess(JSONArray ja, String message) {
                dialog.cancel();
                ArrayList<OverviewGoods> goodses = new ArrayList<>();
                int length = ja.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jo = ja.optJSONObject(i);
                    OverviewGoods goods = new OverviewGoods();
                    goods.GoodsName = jo.optString("GoodsName");
                    goods.Price = jo.optDouble("Price");
                    goods.LastestPrice = jo.optDouble("LastestPrice");
                    goods.StockNumber = jo.optLong("StockNumber");
                    goods.Status = jo.optInt("Status");
                    goodses.add(goods);
                }
                // The listener runs only on success; on failure the caller's action simply stops
                // after the error is shown.
                onLoadListener.onLoaded(goodses);
            }

            @Override
            public void onFailure(int code, String msg) {
                dialog.cancel();
                if (code == 1003)
                    showNetworkFailureDialog();
                else
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Any returning activity, whatever its request or result code, marks this order as changed for
     * the caller and reloads it, so a payment made on another screen shows up here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(RESULT_OK);
        refreshData();
    }


}
