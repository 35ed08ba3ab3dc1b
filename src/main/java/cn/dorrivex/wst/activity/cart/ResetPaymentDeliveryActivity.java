/*
 * Lets the user pick a payment type and a delivery type, starting from the "paymentType" and
 * "deliveryType" Intent extras, and returns the chosen pair to the caller as the activity result.
 * initialize sets both radio groups by clicking the matching child. That click fires
 * onCheckedChanged, so the fields and the goods strip are set the same way a user tap would set
 * them. refreshView then fills or hides the thumbnail rows from the cart lists DBHelper returns.
 * The title-bar save button puts the two fields into the result Intent and finishes.
 */
package cn.dorrivex.wst.activity.cart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.dao.ShoppingCart;
import cn.dorrivex.wst.helper.DBHelper;
import cn.dorrivex.wst.helper.ImageLoaderHelper;
import cn.dorrivex.wst.helper.RadioGroupHelper;

import com.android.volley.toolbox.NetworkImageView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;

import java.util.ArrayList;

public class ResetPaymentDeliveryActivity extends BaseActivity {
    @ViewInject(R.id.layout_cash_delivery)
    private LinearLayout layout_cash_delivery;
    @ViewInject(R.id.layout_goodses)
    private LinearLayout layout_goodses;
    @ViewInject(R.id.layout_online_payment)
    private LinearLayout layout_online_payment;
    @ViewInject(R.id.layout_reset_cash_delivery)
    private LinearLayout layout_reset_cash_delivery;
    @ViewInject(R.id.layout_reset_online_payment)
    private LinearLayout layout_reset_online_payment;

    @ViewInject(R.id.radio_delivery_type)
    private RadioGroup radio_delivery_type;
    @ViewInject(R.id.radio_payment_type)
    private RadioGroup radio_payment_type;

    /**
     * Payment code sent back on save; onCheckedChanged only ever writes 10002 (first button) or
     * 10001 (second button).
     */
    private int paymentType;
    /**
     * One-based delivery choice: the checked position of radio_delivery_type plus one.
     */
    private int deliveryType;

    @Override
    public int getReslayoutResID() {
        return R.layout.activity_reset_payment_delivery;
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        this.setTitleText(R.string.titlebar_reset_payment_delivery)
                .showBackButton()
                .showTextMenu(R.string.label_save, getSaveListener());

        // When the caller omits an extra, the defaults are payment code 10001 and delivery type 1.
        paymentType = getIntent().getIntExtra("paymentType", 10001);
        deliveryType = getIntent().getIntExtra("deliveryType", 1);

        int position;
        // Any code other than 10001 selects the first button, so an unknown value shows as the
        // first choice; e.g. 10002 gives position 0, 10001 gives position 1.
        if (paymentType != 10001) {
            position = 0;
        } else
            position = 1;
        // performClick is used instead of assigning the field, so the checked-change handler runs
        // and also sets layout_goodses visibility.
        radio_payment_type.getChildAt(position).performClick();
        // deliveryType is one-based, so a value of 1 selects child 0.
        radio_delivery_type.getChildAt(deliveryType - 1).performClick();

        refreshView();
    }

    /**
     * Shows or hides the thumbnail sections using the two cart lists DBHelper returns.
     */
    private void refreshView() {
        ArrayList<ShoppingCart> cashDelivery = DBHelper.getCashDelivery();

        // With an empty cash-delivery list, the second payment button is hidden and neither
        // thumbnail section is filled.
        if (cashDelivery.size() == 0) {
            radio_payment_type.getChildAt(1).setVisibility(View.GONE);
        } else {
            ArrayList<ShoppingCart> onlineDelivery = DBHelper.getOnlineDelivery();
            if (onlineDelivery.size() == 0) {
                layout_reset_online_payment.setVisibility(View.GONE);
            } else {
                initializeGoods(layout_online_payment, onlineDelivery);
            }

            // A cart holding exactly one cash-delivery item and nothing else hides that section;
            // e.g. sizes 1 and 0 hide it, while 1 and 2 or 2 and 0 show it.
            if (cashDelivery.size() == 1 && onlineDelivery.size() == 0) {
                layout_reset_cash_delivery.setVisibility(View.GONE);
            } else {
                initializeGoods(layout_cash_delivery, cashDelivery);
            }
        }


    }

    /**
     * Adds one NetworkImageView per cart entry and loads each entry's OverviewImage through the
     * shared ImageLoaderHelper. Clearing the layout first keeps repeated calls from stacking
     * duplicate images.
     */
    private void initializeGoods(LinearLayout layout, ArrayList<ShoppingCart> data) {
        layout.removeAllViews();
        for (int i = 0, size = data.size(); i < size; i++) {
            ShoppingCart shoppingCart = data.get(i);

            NetworkImageView image = new NetworkImageView(this);
            image.setAdjustViewBounds(true);
            image.setPadding(8, 8, 8, 8);
            image.setImageUrl(shoppingCart.OverviewImage, ImageLoaderHelper.getInstance());

            layout.addView(image);
        }
    }

    /**
     * Serves both radio groups; the position is read back through RadioGroupHelper rather than
     * taken from checkedId.
     */
    @OnRadioGroupCheckedChange({R.id.radio_delivery_type, R.id.radio_payment_type})
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (group.getId()) {
            case R.id.radio_payment_type:
                // Positions other than 0 and 1 leave paymentType unchanged.
                switch (RadioGroupHelper.getCheckedPosition(radio_payment_type)) {
                    case 0:
                        paymentType = 10002;
                        layout_goodses.setVisibility(View.GONE);
                        break;
                    case 1:
                        paymentType = 10001;
                        layout_goodses.setVisibility(View.VISIBLE);
                        break;
                }
                break;
            case R.id.radio_delivery_type:
                deliveryType = RadioGroupHelper.getCheckedPosition(radio_delivery_type) + 1;
                break;
        }
    }

    /**
     * Only this listener sets RESULT_OK, and it returns the same two extra keys the caller passed
     * in.
     */
    private View.OnClickListener getSaveListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("paymentType", paymentType);
                intent.putExtra("deliveryType", deliveryType);
                setResult(RESULT_OK, intent);
                finish();
            }
        };
    }

}
