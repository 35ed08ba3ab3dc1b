/*
 * Shows the signed-in user's orders as a paged, pull-to-refresh list, filtered by a status radio
 * button and a search keyword, and runs the per-order actions the adapter exposes: online payment,
 * confirming receipt, buying again and opening the detail screen. Each full reload sets pageIndex
 * to 0, empties the adapter and calls refreshData. The request callback stores the returned orders
 * through DBHelper, appends them to the adapter and schedules loaded(), which hides the loading
 * dialog and ends the refresh animation. The radio, search, pull and result handlers share
 * pageIndex, total and statusId. Payment and buy-again first fetch current goods info through
 * getOverviewGoods and decide from that.
 */
package cn.dorrivex.wst.activity.self.customer_orders;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.activity.home.ShoppingCartActivity;
import cn.dorrivex.wst.adapter.CustomerOrdersAdapter;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.base.BaseApplication;
import cn.dorrivex.wst.dao.CustomerOrder;
import cn.dorrivex.wst.dao.OrderGoods;
import cn.dorrivex.wst.dao.OverviewGoods;
import cn.dorrivex.wst.helper.APPayHelper;
import cn.dorrivex.wst.helper.DBHelper;
import cn.dorrivex.wst.helper.DialogHelper;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.helper.NumberFormatHelper;
import cn.dorrivex.wst.widget.LoadingDialog;
import cn.dorrivex.wst.widget.PullToRefreshBase;
import cn.dorrivex.wst.widget.PullToRefreshListView;
import cn.dorrivex.wst.widget.SearchEditText;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnRefreshListener2 so the list view calls onPullDownToRefresh and onPullUpToRefresh
 * on this activity directly.
 */
public class CustomerOrdersActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * One loading dialog is shared by every request, so each path that shows it has to cancel it
     * on both success and failure.
     */
    private LoadingDialog dialog;
    @ViewInject(R.id.list_customer)
    private PullToRefreshListView list_customer;

    @ViewInject(R.id.edit_order_id)
    private SearchEditText edit_order_id;
    private CustomerOrdersAdapter adapter;
    /**
     * Zero-based page sent with each order request. Pull-up increments it, every full reload
     * resets it to 0, and a failed request steps it back.
     */
    private int pageIndex = 0;
    /**
     * Total order count reported by the server. Pull-up compares the adapter's count against it,
     * and it stays 0 until the first successful response.
     */
    private long total;
    @ViewInject(R.id.radio_status_id)
    private RadioGroup radio_status_id;
    /**
     * Status filter taken from the checked radio button's content description. It is null until
     * initialize clicks the first button.
     */
    private String statusId;
    public static final int pageSize = 10;

    public int getReslayoutResID() {
        return R.layout.activity_customer_orders;
    }

    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        setTitleText(R.string.titlebar_customer_orders).showBackButton();

        dialog = LoadingDialog.getInstance(this);

        // The adapter starts with no data. Its action listeners read the CustomerOrder from the
        // clicked view's tag.
        adapter = new CustomerOrdersAdapter(this, null, getItemListener());
        adapter.setBuyAgainListener(getBuyAgainListener());
        adapter.setConfirmReceiptListener(getConfirmReceiptListener());
        adapter.setOnlinePaymentListener(getOnlinePaymentListener());

        edit_order_id.setSearchListener(getSearchListener());

        // BOTH enables pull-down, which reloads page 0, and pull-up, which loads the next page.
        list_customer.setMode(PullToRefreshBase.Mode.BOTH);
        list_customer.setOnRefreshListener(this);
        list_customer.setAdapter(adapter);

        // Clicking the first status button checks it, and onCheckedChanged then sets statusId and
        // loads the first page.
        radio_status_id.getChildAt(0).performClick();
    }

    private OnClickListener getOnlinePaymentListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                final CustomerOrder item = (CustomerOrder) v.getTag();
                getOverviewGoods(item.Goods, new OnLoadListener() {
                    @Override
                    public void onLoaded(ArrayList<OverviewGoods> overviewGoodses) {
                        StringBuilder content = new StringBuilder();
                        boolean canpay = true;
                        // Pairs overview entries with item.Goods by index, so the server must
                        // return goods in the same order as the ids sent.
                        for(int i = 0; i < overviewGoodses.size(); i++){
                            OverviewGoods good = overviewGoodses.get(i);
                            // Only status 10 allows payment. Any other status blocks payment and
                            // adds a line naming the goods, with a suffix chosen by status 20,
                            // status 30 or anything else.
                            if(good.Status != 10){
                                canpay = false;
                                String name = item.Goods.get(i).GoodsName;
                                // Names longer than 12 characters keep their first 12 plus an
                                // ellipsis, so a 15-character name becomes 13 characters.
                                if(name.length() > 12){
                                    name = name.substring(0, 12) + "…";
                                }
                                if(good.Status == 20){
                                    content.append(name + " 已下架\n");
                                }else if(good.Status == 30){
                                    content.append(name + " 已删除\n");
                                }else{
                                    content.append(name + " 库存不足\n");
                                }
                            }
                        }
                        if(canpay){
                            // Orders with market id 1142 request a payment directly through toPay.
                            // All others go to SelectPayActivity.
                            if(item.MarketId == 1142){
                                toPay(item.Id, item.AllTotalPrice);
                            }else{
                                gotoSelectPayActivity(item);
                            }
                        }else{
                            // The prompt lists every goods line that blocked payment, one per
                            // line.
                            DialogHelper.showPrompt(CustomerOrdersActivity.this, content.toString(), null);
                        }
                    }
                });
            }
        };
    }

    /**
     * Asks the server to create a payment for the order, then starts APPayHelper with the returned
     * PaymentId and the amount passed in. The dialog is cancelled before the payment flow starts.
     */
    private void toPay(final long orderId, final double needPay) {
        dialog.show();
        String userId = BaseApplication.account.UserId;
        HttpHelper.pay(userId, String.valueOf(orderId), new HttpHelper.CallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result, String prompt) {
                dialog.cancel();
                String paymentId = result.optString("PaymentId");
                new APPayHelper(paymentId, needPay).startPay(getActivity());
            }

            @Override
            public void onFailure(int errorCode, String prompt) {
                dialog.cancel();
                // Error code 1003 opens the network-failure dialog. Any other error shows the
                // server's prompt as a toast.
                if (errorCode == 1003) {
                    showNetworkFailureDialog();
                } else {
                    Toast.makeText(getApplicationContext(), prompt, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds a comma-separated id list: each id gets a leading comma, and substring(1) drops the
     * first one, so ids 5 and 8 give ",5,8" and then "5,8". goods must not be empty, because
     * substring(1) on an empty builder throws.
     */
    private void getOverviewGoods(ArrayList<OrderGoods> goods, final OnLoadListener onLoadListener) {
        StringBuilder goodsIds = new StringBuilder();
        for (OrderGoods good : goods) {
            goodsIds.append("," + good.Id);
        }

        dialog.show();
        HttpHelper.getGoodsOverviewInfo(goodsIds.substring(1), new HttpHelper.CallBack<JSONArray>() {
            @Override
            public void onSuccess(JSONArray result, String prompt) {
                dialog.cancel();
                ArrayList<OverviewGoods> goods = new ArrayList<>();
                // Maps each array element into an OverviewGoods in server order. The dialog is
                // cancelled before onLoaded runs, so the listener can show its own dialogs or
                // requests.
                for (int i = 0, size = result.length(); i < size; i++) {
                    JSONObject object = result.optJSONObject(i);
                    OverviewGoods good = new OverviewGoods();
                    good.GoodsName = object.optString("GoodsName");
                    good.Price = object.optDouble("Price");
                    good.LastestPrice = object.optDouble("LastestPrice");
                    good.StockNumber = object.optLong("StockNumber");
                    good.Status = object.optInt("Status");
                    goods.add(good);
                }
                onLoadListener.onLoaded(goods);
            }

            @Override
            public void onFailure(int errorCode, String prompt) {
                dialog.cancel();
                if (errorCode == 1003) {
                    showNetworkFailureDialog();
                } else {
                    Toast.makeText(getApplicationContext(), prompt, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Receives the overview list built by getOverviewGoods, in the same order as the server
     * returned it.
     */
    public interface OnLoadListener {
        public void onLoaded(ArrayList<OverviewGoods> goods);
    }

    /**
     * Passes the single order id as the orderIdList string, together with the order's total price.
     */
    public void gotoSelectPayActivity(CustomerOrder customerOrder) {
        Intent intent = new Intent(getApplicationContext(), SelectPayActivity.class);
        intent.putExtra("orderIdList", String.valueOf(customerOrder.Id));
        intent.putExtra("totalPrice", customerOrder.AllTotalPrice);
        startActivity(intent);
    }

    private OnClickListener getConfirmReceiptListener() {
        return new OnClickListener() {
            public void onClick(final View v) {
                // Only the positive button of the confirmation dialog sends the receipt request.
                DialogHelper.showAsk(CustomerOrdersActivity.this, R.string.dialog_order_receiving, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            String userId = BaseApplication.account.UserId;
                            CustomerOrder item = (CustomerOrder) v.getTag();
                            CustomerOrdersActivity.this.dialog.show();
                            HttpHelper.confirmGoodsReceipt(userId, String.valueOf(item.Id), new HttpHelper.CallBack<JSONObject>() {
                                @Override
                                public void onSuccess(JSONObject result, String prompt) {
                                    // On success the list reloads from page 0 so the new order
                                    // state shows. The loading dialog stays visible until the
                                    // reload's loaded() handler cancels it.
                                    adapter.setData(null);
                                    pageIndex = 0;
                                    refreshData();
                                }

                                @Override
                                public void onFailure(int errorCode, String prompt) {
                                    if (errorCode == 1003) {
                                        showNetworkFailureDialog();
                                    } else {
                                        DialogHelper.showPrompt(CustomerOrdersActivity.this, prompt, null);
                                    }
                                    // On failure the dialog is cancelled here, after the message
                                    // is shown.
                                    CustomerOrdersActivity.this.dialog.cancel();
                                }
                            });
                        }
                    }
                });

            }
        };
    }

    private OnClickListener getBuyAgainListener() {
        return new OnClickListener() {
            public void onClick(final View view) {
                DialogHelper.showAsk(CustomerOrdersActivity.this, R.string.dialog_buy_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            final CustomerOrder item = (CustomerOrder) view.getTag();

                            getOverviewGoods(item.Goods, new OnLoadListener() {
                                @Override
                                public void onLoaded(ArrayList<OverviewGoods> overviewGoodses) {
                                    String userId = BaseApplication.account.UserId;
                                    HashMap<Object, String> goodsList = new HashMap<>();

                                    // Pairs overview entries with ordered goods by index. Only
                                    // goods with status 10 and stock above 0 are added, with the
                                    // quantity capped at stock, so 5 ordered against stock 3 adds
                                    // 3. Keys are goods ids, so a repeated id keeps the last
                                    // value.
                                    for (int i = 0; i < overviewGoodses.size(); i++) {
                                        OverviewGoods good = overviewGoodses.get(i);
                                        OrderGoods OrderGood = item.Goods.get(i);
                                        if (good.Status == 10 && good.StockNumber > 0) {
                                            goodsList.put(String.valueOf(OrderGood.Id), String.valueOf(Math.min(OrderGood.GoodsNumber, good.StockNumber)));
                                        }
                                    }

                                    // When nothing can be added, the cart opens directly, with no
                                    // request and no message.
                                    if (goodsList.size() > 0) {
                                        HttpHelper.addGoodsToCart(userId, goodsList, new HttpHelper.CallBack<Integer>() {
                                            @Override
                                            public void onSuccess(Integer cartItemCount, String prompt) {
                                                // The prompt's button leads to the shopping cart.
                                                DialogHelper.showPrompt(CustomerOrdersActivity.this, R.string.dialog_add_cart, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        startActivity(new Intent(getApplicationContext(), ShoppingCartActivity.class));
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFailure(int errorCode, String prompt) {
                                                if (errorCode == 1003) {
                                                    showNetworkFailureDialog();
                                                } else {
                                                    DialogHelper.showPrompt(CustomerOrdersActivity.this, prompt, null);
                                                }
                                            }
                                        });
                                    } else {
                                        startActivity(new Intent(getApplicationContext(), ShoppingCartActivity.class));
                                    }
                                }
                            });
                        }
                    }
                });
            }
        };
    }

    private OnClickListener getItemListener() {
        return new OnClickListener() {
            public void onClick(View v) {
                // The row position comes from the clicked view's content description, parsed by
                // NumberFormatHelper, and is used as the adapter index.
                String desc = v.getContentDescription().toString();
                int pos = NumberFormatHelper.parseInt(desc);
                CustomerOrder item = adapter.getItem(pos);
                // The detail screen is opened for a result, so a RESULT_OK return reloads this
                // list.
                gotoOrderDetail(String.valueOf(item.Id), item.AutoConfirmTime, item.MarketId);
            }
        };
    }

    private SearchEditText.OnSearchClickListener getSearchListener() {
        return new SearchEditText.OnSearchClickListener() {
            @Override
            public void onSearch(View v, String keyword) {
                // Searching restarts at page 0 with the current keyword and keeps the current
                // statusId.
                dialog.show();
                adapter.setData(null);
                pageIndex = 0;
                refreshData();
            }
        };
    }

    /**
     * Every message, whatever its content, cancels the dialog and ends the pull-to-refresh
     * animation. The handler is created at field initialisation, so it is bound to the thread that
     * builds the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dialog.cancel();
            list_customer.onRefreshComplete();
        }
    };

    private void refreshData() {
        // The keyword is read from the search box on every request, so paging and pull-down also
        // filter by whatever text is in the box.
        String userId = BaseApplication.account.UserId;
        String keyword = this.edit_order_id.getText().toString();
        //查询回调//
        HttpHelper.getCustomerOrders(userId, keyword, statusId, pageIndex, pageSize, getRequestCallBack());
    }

    /**
     * 跳转到订单详情
     */
    public void gotoOrderDetail(String orderId, String autoConfirmTime, int marketId) {
        // Request code 0. onActivityResult reloads from page 0 only on RESULT_OK.
        Intent intent = new Intent(this, OrderDetailActivity.class);
        intent.putExtra("id", orderId);
        intent.putExtra("autoConfirmTime", autoConfirmTime);
        intent.putExtra("isOverseas", marketId == 1142);
        startActivityForResult(intent, 0);
    }

    /**
     * 改变订单状态回调
     */
    @OnRadioGroupCheckedChange(R.id.radio_status_id)
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The status id is the content description of the checked button. It is stored for all
        // later requests until another button is checked.
        statusId = group.findViewById(checkedId).getContentDescription().toString();
        // Only a status change clears the orders DBHelper holds. The other reload paths leave them
        // in place.
        DBHelper.clearOrder();
        adapter.setData(null);
        pageIndex = 0;

        dialog.show();
        refreshData();
    }

    private HttpHelper.CallBack<JSONObject> getRequestCallBack() {
        return new HttpHelper.CallBack<JSONObject>() {
            public void onSuccess(JSONObject ordersInfo, String prompt) {
                // 更新数据。
                total = ordersInfo.optLong("Total", total);
                JSONArray orderArray = ordersInfo.optJSONArray("Orders");
                // Orders go through DBHelper, and the adapter is extended with what
                // getCustomerOrders returns, not with the raw array.
                DBHelper.saveCustomerOrder(orderArray);
                adapter.addData(DBHelper.getCustomerOrders());
                loaded();
            }

            public void onFailure(int errorCode, String prompt) {
                // Only code 1003 gets a message. Other failures just end the loading state.
                if (errorCode == 1003) {
                    showNetworkFailureDialog();
                }
                // The next pull asks for the failed page again.
                if (pageIndex > 0)
                    pageIndex--;

                dialog.cancel();
                loaded();
            }
        };
    }

    /**
     * 加载完成事件。
     */
    public void loaded() {
        // Ends loading 40 ms later through the handler instead of directly.
        handler.sendEmptyMessageDelayed(0, 40);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other result codes from the detail screen leave the list as it is.
        if (resultCode == RESULT_OK) {
            dialog.show();
            adapter.setData(null);
            pageIndex = 0;
            refreshData();
        }
    }

    /**
     * Pull-down shows no loading dialog, because the list's own refresh indicator is visible and
     * loaded() ends it.
     */
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        pageIndex = 0;
        adapter.setData(null);
        refreshData();
    }

    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Loads the next page only while fewer orders are loaded than total. With total 25 and
        // pageSize 10, pages 0 and 1 give 20, so page 2 is requested; at 25 the toast appears and
        // the refresh just ends.
        if (adapter.getCount() < total) {
            pageIndex++;
            refreshData();
        } else {
            loaded();
            Toast.makeText(this, R.string.toast_loaded, Toast.LENGTH_SHORT).show();
        }
    }

}
