/*
 * Shows the overseas half of the cart as an ExpandableListView fed by an adapter shared with
 * CartFragment. It switches among a login prompt, the cart list and an empty view depending on
 * login state and item count. Checking an item writes the selection through DBHelper and redraws,
 * so the total (the stored cart price plus any tax counted) always comes from the database. The
 * fragment is built either by CartFragment with the adapter passed in, or by the system with no
 * arguments, in which case initialize takes the adapter from the parent CartFragment.
 */
package cn.dorrivex.wst.activity.cart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.activity.MainActivity;
import cn.dorrivex.wst.activity.home.OverseasPurchasingActivity;
import cn.dorrivex.wst.activity.home.ShoppingCartActivity;
import cn.dorrivex.wst.activity.start.LoginActivity;
import cn.dorrivex.wst.adapter.OvearseasCartAdapter;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.base.BaseFragment;
import cn.dorrivex.wst.constant.Constants;
import cn.dorrivex.wst.dao.ShoppingCart;
import cn.dorrivex.wst.helper.DBHelper;
import cn.dorrivex.wst.helper.DialogHelper;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 海外购
 */
public class OvearseasCartFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {
    @ViewInject(R.id.layout_login)
    private ViewGroup layout_login;
    @ViewInject(R.id.cart_layou)
    private ViewGroup cart_layou;
    @ViewInject(R.id.empty_layout)
    private ViewGroup empty_layout;

    @ViewInject(R.id.list_goods)
    private ExpandableListView list_goods;

    @ViewInject(R.id.checkbox_all_select)
    private CheckBox checkbox_all_select;
    @ViewInject(R.id.text_price)
    private TextView text_price;
    private OvearseasCartAdapter ovearseasCartAdapter;

    public OvearseasCartFragment() {
        // The system recreates a page through this constructor; initialize takes the cart's adapter.
    }

    public OvearseasCartFragment(OvearseasCartAdapter ovearseasCartAdapter) {
        this.ovearseasCartAdapter = ovearseasCartAdapter;
        // Registers this fragment to receive each item checkbox change from the adapter.
        ovearseasCartAdapter.setListener(this);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_overseas_cart;
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        // The adapter is null only after the system has recreated the page through the no-argument
        // constructor; the parent must then be a CartFragment, or the cast fails.
        if (ovearseasCartAdapter == null) {
            ovearseasCartAdapter = ((CartFragment) getParentFragment()).ovearseasCartAdapter;
            ovearseasCartAdapter.setListener(this);
        }
        list_goods.setAdapter(ovearseasCartAdapter);
    }

    private void refreshData() {
        if(application.account!=null){
            // The three layouts are mutually exclusive: login only when logged out, and otherwise
            // either the list or the empty view depending on the group count.
            layout_login.setVisibility(View.INVISIBLE);
            if(ovearseasCartAdapter!=null&&ovearseasCartAdapter.getGroupCount()>0){
                BaseActivity activity = (BaseActivity) getActivity();
                // The edit menu appears only in MainActivity at position 3 or in
                // ShoppingCartActivity; with an empty cart the text menu is hidden.
                if(activity instanceof MainActivity&&((MainActivity)activity).position==3||activity instanceof ShoppingCartActivity)
                    activity.showTextMenu(R.string.titlebar_edit, editListener);
                if(activity instanceof ShoppingCartActivity)
                    activity.showBackButton();
                cart_layou.setVisibility(View.VISIBLE);
                empty_layout.setVisibility(View.INVISIBLE);
            }else{
                ((BaseActivity)  getActivity()).hideTextMenu();
                cart_layou.setVisibility(View.INVISIBLE);
                empty_layout.setVisibility(View.VISIBLE);
            }
            text_price.setText(getString(R.string.format_overseas_price_count, getPriceCount()));
        }else{
            layout_login.setVisibility(View.VISIBLE);
            cart_layou.setVisibility(View.INVISIBLE);
            empty_layout.setVisibility(View.INVISIBLE);
        }
    }

    // 税额超过50时才计入总价
    private double getPriceCount(){
        // A negative tax total counts as 0; the tax is added in full only when it exceeds
        // Constants.TAX. For example, with 200 of goods and a tax of 60 against a limit of 50 the
        // result is 260, while a tax of 30 gives 200.
        double taxCount = Math.max(ovearseasCartAdapter.getSelectedTaxCount(),0);
        double tax = taxCount > Constants.TAX ? taxCount : 0;
        return DBHelper.getShoppingCartPrice(true)+tax;
    }

    @OnClick({R.id.text_goto_home, R.id.text_to_main, R.id.text_submit, R.id.text_login})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_goto_home:
            case R.id.text_to_main:
                // Inside MainActivity, going home means clicking the first button of its bottom
                // bar; elsewhere OverseasPurchasingActivity is brought forward with CLEAR_TOP.
                if (getActivity() instanceof MainActivity) {
                    ((ViewGroup) getActivity().findViewById(R.id.layout_btn)).getChildAt(0).performClick();
                } else {
                    Intent intent = new Intent(getActivity(), OverseasPurchasingActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                break;
            case R.id.text_submit:
                // Moving on to the order form requires at least one selected item.
                if(ovearseasCartAdapter.getSelectedCount()==0){
                    DialogHelper.showPrompt(getActivity(),R.string.dialog_shopping_cart_space,null);
                }else{
                    Intent intent = new Intent(getActivity(), OverseasOrderFormActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                break;
            case R.id.text_login:
                startActivityForResult(new Intent(getActivity(), LoginActivity.class), 0);
                break;
        }
    }

        @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // isAdded guards getString and getActivity in refreshData while the fragment is detached.
        if (!hidden&&isAdded()) {
            refreshData();
        }
    }

    private View.OnClickListener editListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(),OverseasCartEditActivity.class);
            startActivityForResult(intent, 0);
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The checkbox's content description carries the goods id used as the selection key.
        String goodsId = buttonView.getContentDescription().toString();
        DBHelper.setGoodsSelected(goodsId, isChecked);
        // The all-select box is synced to the stored state after each single change, then
        // refreshData redraws the price.
        checkbox_all_select.setChecked(DBHelper.getAllSelect());
        refreshData();
    }

    @OnClick(R.id.checkbox_all_select)
    public void onAllClick(View view) {
        boolean isChecked = ((CheckBox)view).isChecked();
        // Applies the box's new state to every item both in memory and in the database, so the
        // list and the price stay in step.
        int count = ovearseasCartAdapter.getCount();
        for (int i = 0; i < count; i++) {
            ShoppingCart item = ovearseasCartAdapter.getItem(i);
            item.Selected = isChecked;
            DBHelper.setGoodsSelected(String.valueOf(item.GoodsCartId), isChecked);
        }
        ovearseasCartAdapter.notifyDataSetChanged();
        // Only the price is redrawn here; the layouts and menus are left as they were.
        text_price.setText(getString(R.string.format_overseas_price_count, getPriceCount()));
    }

}
