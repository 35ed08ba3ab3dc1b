/*
 * Shows the cart as a two-page ViewPager, with page 0 for the WST cart and page 1 for the overseas
 * cart, each page backed by an adapter that this fragment owns. Each time the fragment is shown,
 * it first redraws from the local database and sets the title bar. If a user is logged in, it then
 * fetches the cart from the server, stores it through DBHelper and redraws again. The radio group
 * switches pages without animation and makes the chosen page refresh itself. Pages that the system
 * recreates pull their adapter from the package-visible adapter fields.
 */
package cn.dorrivex.wst.activity.cart;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.activity.MainActivity;
import cn.dorrivex.wst.adapter.OvearseasCartAdapter;
import cn.dorrivex.wst.adapter.WSTCartAdapter;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.base.BaseFragment;
import cn.dorrivex.wst.helper.DBHelper;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.widget.LoadingDialog;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;

import org.json.JSONArray;

/**
 * 购物车Fragment
 */
public class CartFragment extends BaseFragment {
    @ViewInject(R.id.radio_menu)
    private View radio_menu;
    @ViewInject(R.id.viewpager_content)
    private ViewPager viewpager_content;

    // Read by pages that the system recreated.
    WSTCartAdapter wstCartAdapter;
    OvearseasCartAdapter ovearseasCartAdapter;
    /**
     * Built in initialize and kept so refreshView and the radio handler can reach the page
     * fragments through its fragments array.
     */
    private CartPagerAdapter cartPagerAdapter;

    private LoadingDialog dialog;

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_cart;
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        // The two cart adapters must exist before CartPagerAdapter is built, because its
        // constructor hands them to the page fragments; reordering these lines would give the
        // pages null adapters.
        dialog = LoadingDialog.getInstance(getActivity());
        wstCartAdapter = new WSTCartAdapter(getActivity());
        ovearseasCartAdapter = new OvearseasCartAdapter(getActivity());
        cartPagerAdapter = new CartPagerAdapter(getChildFragmentManager());
        viewpager_content.setAdapter(cartPagerAdapter);
    }

    private void refreshData() {
        // Without an account, no request is sent and the loading dialog stays closed, so the views
        // keep what refreshView last drew.
        if(application.account!=null){
            if(dialog!=null){
                dialog.show();
            }
            HttpHelper.getShoppingCart(application.account.UserId, getRequestCallBack());
        }
    }

    private HttpHelper.CallBack<JSONArray> getRequestCallBack() {
        return new HttpHelper.CallBack<JSONArray>() {
            @Override
            public void onSuccess(JSONArray result, String message) {
                // The server result is written to the database first and refreshView then reads it
                // back, so the views always show the stored copy and not the raw response.
                DBHelper.saveShoppingCart(result);
                refreshView();
            }

            @Override
            public void onFailure(int code, String msg) {
                if(code==1003){
                    showNetworkFailureDialog();
                }
                // On any failure the local cart is emptied so neither page shows stale items, and
                // refreshView still runs so the loading dialog is closed.
                DBHelper.clearShoppingCart();
                refreshView();
            }
        };
    }

    private void refreshView() {
        // Closes the dialog opened by refreshData; it is also reached on the local-only pass from
        // onHiddenChanged, before any request.
        dialog.cancel();
        if(application.account!=null){
            // For a UserType of 2 the tab menu is hidden, leaving only the page that is current.
            if(application.account.UserType==2){
                radio_menu.setVisibility(View.GONE);
            }
        }
        // false fills the WST page and true fills the overseas page from the same stored cart.
        wstCartAdapter.setData(DBHelper.getShoppingCart(false));
        ovearseasCartAdapter.setData(DBHelper.getShoppingCart(true));
        if(getActivity() instanceof MainActivity){
            ((MainActivity)getActivity()).refreshShoppingCart();
        }
        // Refreshes the page not on screen first and the current one last; with position 0 that is
        // fragments[1] and then fragments[0], and with position 1 it is fragments[0] and then
        // fragments[1].
        int position = viewpager_content.getCurrentItem();
        cartPagerAdapter.fragments[position == 1 ? 0 : 1].onHiddenChanged(false);
        cartPagerAdapter.fragments[position].onHiddenChanged(false);
    }

    @OnRadioGroupCheckedChange(R.id.radio_group)
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.radio_wst:
                // Switching pages does not call onHiddenChanged on its own, so it is called by
                // hand to make the newly shown page redraw.
                viewpager_content.setCurrentItem(0,false);
                cartPagerAdapter.fragments[0].onHiddenChanged(false);
                break;
            case R.id.text_overseas:
                viewpager_content.setCurrentItem(1,false);
                cartPagerAdapter.fragments[1].onHiddenChanged(false);
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // isAdded keeps getActivity and the resources from being used while the fragment is
        // detached.
        if (!hidden&&isAdded()) {
            refreshView();
            BaseActivity activity = (BaseActivity) getActivity();
            // hideAllView returns the activity, so the title can be set in the same chain.
            activity.hideAllView().setTitleText(R.string.titlebar_cart);
            if(application.account!=null){
                refreshData();
            }
        }
    }

    /**
     * Holds exactly two fragments created once; getItem returns those same instances rather than
     * building new ones, unless the system restored the pages.
     */
    private class CartPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * The array size fixes the page count, since getCount returns its length.
         */
        public BaseFragment[] fragments = new BaseFragment[2];

        public CartPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments[0] = new WSTCartFragment(wstCartAdapter);
            fragments[1] = new OvearseasCartFragment(ovearseasCartAdapter);
        }

        @Override
        public Fragment getItem(int i) {
            // Returns the instance built in the constructor, so each page keeps the adapter it was
            // given.
            return fragments[i];
        }

        // A page that the system restored is shown instead of the one made here, so it takes its
        // place in fragments.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return fragments[position] = (BaseFragment) super.instantiateItem(container, position);
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }
}
