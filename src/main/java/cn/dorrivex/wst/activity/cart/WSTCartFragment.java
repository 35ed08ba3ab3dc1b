/*
 * Shows the signed-in user's shopping cart as a list with per-item and select-all checkboxes, a
 * running price total, and shortcuts to checkout, the home page and login. The adapter comes
 * either from the constructor or from the parent CartFragment's wstCartAdapter, and in both cases
 * this fragment registers itself as the adapter's checkbox listener. Each item toggle writes the
 * selection to DBHelper, recomputes the select-all box and calls refreshData. refreshData picks
 * one of three states (login prompt, empty cart, cart list) and sets the title-bar menu. It also
 * runs whenever the fragment is shown again through onHiddenChanged.
 */
package cn.dorrivex.wst.activity.cart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.activity.MainActivity;
import cn.dorrivex.wst.activity.home.ShoppingCartActivity;
import cn.dorrivex.wst.activity.start.LoginActivity;
import cn.dorrivex.wst.adapter.WSTCartAdapter;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.base.BaseApplication;
import cn.dorrivex.wst.base.BaseFragment;
import cn.dorrivex.wst.dao.ShoppingCart;
import cn.dorrivex.wst.helper.DBHelper;
import cn.dorrivex.wst.helper.DialogHelper;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class WSTCartFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {
    @ViewInject(R.id.cart_layou)
    private ViewGroup cart_layou;
    @ViewInject(R.id.checkbox_all_select)
    private CheckBox checkbox_all_select;
    @ViewInject(R.id.empty_layout)
    private ViewGroup empty_layout;
    @ViewInject(R.id.layout_login)
    private ViewGroup layout_login;
    @ViewInject(R.id.list_goods)
    private ListView list_goods;
    @ViewInject(R.id.text_price)
    private TextView text_price;
    private WSTCartAdapter wstCartAdapter;
    /**
     * Last total read from DBHelper. It is recomputed only when the cart has items, yet text_price
     * is set from it in both signed-in branches.
     */
    private double priceCount;

    public WSTCartFragment() {
        // The system recreates a page through this constructor; initialize takes the cart's adapter.
    }

    /**
     * Registers this fragment as the adapter's checked-change listener, so item checkbox changes
     * reach onCheckedChanged.
     */
    public WSTCartFragment(WSTCartAdapter wstCartAdapter) {
        this.wstCartAdapter = wstCartAdapter;
        wstCartAdapter.setListener(this);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_wst_cart;
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        // Without an adapter from the constructor, the parent fragment must be a CartFragment, or
        // the cast fails.
        if (wstCartAdapter == null) {
            wstCartAdapter = ((CartFragment) getParentFragment()).wstCartAdapter;
            wstCartAdapter.setListener(this);
        }
        list_goods.setAdapter(wstCartAdapter);
    }

    private void refreshData() {
        // A null BaseApplication.account means no one is signed in, so only the login layout is
        // shown.
        if (BaseApplication.account != null) {
            layout_login.setVisibility(View.INVISIBLE);
            if (wstCartAdapter != null && wstCartAdapter.getCount() > 0) {
                BaseActivity activity = (BaseActivity) getActivity();
                // The edit menu is added only where this cart is on screen: in MainActivity while
                // its position is 3, or always inside ShoppingCartActivity.
                if (((activity instanceof MainActivity && ((MainActivity) activity).position == 3)) || activity instanceof ShoppingCartActivity)
                    activity.showTextMenu(R.string.titlebar_edit, editListener);

                if (activity instanceof ShoppingCartActivity)
                    activity.showBackButton();

                cart_layou.setVisibility(View.VISIBLE);
                empty_layout.setVisibility(View.INVISIBLE);

                // The total is read from the database rather than the adapter, so it reflects the
                // selections the checkbox handlers just wrote.
                priceCount = DBHelper.getShoppingCartPrice(false);
            } else {
                ((BaseActivity) getActivity()).hideTextMenu();
                cart_layou.setVisibility(View.INVISIBLE);
                empty_layout.setVisibility(View.VISIBLE);
            }
            text_price.setText(getString(R.string.format_price_count, priceCount));
        } else {
            layout_login.setVisibility(View.VISIBLE);
            cart_layou.setVisibility(View.INVISIBLE);
            empty_layout.setVisibility(View.INVISIBLE);
        }
    }

    @OnClick(value = {R.id.text_submit, R.id.text_goto_home, R.id.text_to_main, R.id.text_login})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_submit:  //去结算
                // Checkout needs at least one selected item; otherwise a prompt dialog opens and
                // no activity starts.
                if (wstCartAdapter.getSelectedCount() == 0) {
                    DialogHelper.showPrompt(getActivity(), R.string.dialog_shopping_cart_space, null);
                } else {
                    Intent intent = new Intent(getActivity(), OrderFormActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                break;
            case R.id.text_to_main:
            case R.id.text_goto_home:   //去首页
                // Inside MainActivity, clicking the first child of layout_btn switches tabs
                // without starting anything. Elsewhere, MainActivity is started with
                // FLAG_ACTIVITY_CLEAR_TOP, which removes activities above an existing instance.
                if (getActivity() instanceof MainActivity) {
                    ((ViewGroup) getActivity().findViewById(R.id.layout_btn)).getChildAt(0).performClick();
                } else {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                break;
            case R.id.text_login:   //去登录
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                // Uses request code 0, the same code the edit menu uses.
                startActivityForResult(intent, 0);
                break;
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // isAdded keeps refreshData from touching views or getActivity once the fragment is
        // detached.
        if (!hidden && isAdded())
            refreshData();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each checkbox's content description is expected to hold the cart entry id, which becomes
        // the key passed to DBHelper.
        String goodsId = buttonView.getContentDescription().toString();
        DBHelper.setGoodsSelected(goodsId, isChecked);
        // The select-all box follows what DBHelper reports after the write; e.g. unchecking one of
        // three selected items clears it.
        checkbox_all_select.setChecked(DBHelper.getAllSelect());

        refreshData();
    }

    /**
     * Applies the select-all box's new state to every adapter row, both in memory and in the
     * database. It then redraws the list and the total directly instead of calling refreshData.
     */
    @OnClick(R.id.checkbox_all_select)
    public void onAllClick(View view) {
        boolean isAllSelect = ((CheckBox) view).isChecked();
        int count = wstCartAdapter.getCount();
        for (int i = 0; i < count; i++) {
            ShoppingCart shoppingCart = wstCartAdapter.getItem(i);
            shoppingCart.Selected = isAllSelect;

            // GoodsCartId is converted to a string to match the key format onCheckedChanged reads
            // from content descriptions.
            DBHelper.setGoodsSelected(String.valueOf(shoppingCart.GoodsCartId), isAllSelect);
        }

        wstCartAdapter.notifyDataSetChanged();

        text_price.setText(getString(R.string.format_price_count, DBHelper.getShoppingCartPrice(false)));
    }

    /**
     * Opens CartEditActivity for a result; refreshData installs this listener as the title-bar
     * menu.
     */
    private View.OnClickListener editListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), CartEditActivity.class);
            startActivityForResult(intent, 0);
        }
    };
}
