/*
 * Collects a return or exchange request for one goods item of an order, both taken from the intent
 * extras "order" and "id". initialize shows both ids, locks the goods-received choice for order
 * statuses below 30 and preselects the first return-type option. The send menu's listener reads
 * the two radio groups, the amount and the reason, validates them, then shows the loading dialog
 * and posts the request through HttpHelper. On success the callback records the item through
 * DBHelper, reports RESULT_OK and finishes. On failure it closes the dialog and shows an error.
 */
package cn.dorrivex.wst.activity.self.customer_service.returned;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.base.BaseApplication;
import cn.dorrivex.wst.dao.CustomerOrder;
import cn.dorrivex.wst.helper.DBHelper;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.helper.NumberFormatHelper;
import cn.dorrivex.wst.widget.LoadingDialog;

import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

public class ReturnRequestActivity extends BaseActivity {

    @ViewInject(R.id.radio_goods_received)
    private RadioGroup radio_goods_received;

    @ViewInject(R.id.radio_return_type)
    private RadioGroup radio_return_type;

    @ViewInject(R.id.edit_refund_amount)
    private EditText edit_refund_amount;

    @ViewInject(R.id.edit_reason_return)
    private EditText edit_reason_return;

    @ViewInject(R.id.text_goods_id)
    private TextView text_goods_id;

    @ViewInject(R.id.text_order_id)
    private TextView text_order_id;

    private LoadingDialog dialog;

    private CustomerOrder order;
    private String goodsId;

    @Override
    public int getReslayoutResID() {
        return R.layout.activity_return_request;
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        setTitleText(R.string.titlebar_return_request).showBackButton()
                .showTextMenu(R.string.label_send, getSendListener());
        dialog = LoadingDialog.getInstance(this);
        // The "order" extra must be present: the next lines dereference order.Id and order.Status,
        // so a missing extra throws here.
        order = (CustomerOrder) getIntent().getSerializableExtra("order");
        goodsId = getIntent().getStringExtra("id");

        text_order_id.setText(String.valueOf(order.Id));
        text_goods_id.setText(String.valueOf(goodsId));

        // For statuses below 30 the second option is checked and both are disabled, so the request
        // always sends received as false.
        if (order.Status < 30) {
            radio_goods_received.getChildAt(1).performClick();
            radio_goods_received.getChildAt(0).setEnabled(false);
            radio_goods_received.getChildAt(1).setEnabled(false);
        }

        // Preselecting the first type makes isReturn true by default and ensures one type button
        // is always checked.
        radio_return_type.getChildAt(0).performClick();
    }

    private View.OnClickListener getSendListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = BaseApplication.account.UserId;
                // Only the first child of the type group means a return; any other checked button
                // is sent as an exchange.
                boolean isReturn = radio_return_type.getChildAt(0).getId()
                        == radio_return_type.getCheckedRadioButtonId();

                boolean received = radio_goods_received.getCheckedRadioButtonId()
                        == radio_goods_received.getChildAt(0).getId();

                double moneySubmit = NumberFormatHelper.parseDouble(edit_refund_amount.getText().toString());
                String reason = edit_reason_return.getText().toString();

                // Amounts of zero or less, such as 0 or -5, stop the request with a toast before
                // anything is sent.
                if (moneySubmit <= 0) {
                    Toast.makeText(getApplicationContext(), R.string.label_return_money_space, Toast.LENGTH_SHORT).show();
                } else if ("".equals(reason)) {
                    Toast.makeText(getApplicationContext(), R.string.label_comments_space, Toast.LENGTH_SHORT).show();
                } else {
                    // Only onFailure cancels this dialog; on success the activity finishes
                    // instead.
                    dialog.show();
                    HttpHelper.applyReturnOrExchangeGoods(userId, order.Id, goodsId, isReturn,
                            moneySubmit, received, reason, getRequestCallBack());
                }
            }
        };
    }

    /**
     * 申请退换货回调
     */
    public HttpHelper.CallBack<JSONObject> getRequestCallBack() {
        return new HttpHelper.CallBack<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result, String msg) {
                DBHelper.setCanApply(order.Id, goodsId);
                // RESULT_OK tells the starting activity that a request was accepted.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                dialog.cancel();
                if (errorCode == 1003) {
                    showNetworkFailureDialog();
                } else {
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }
}
