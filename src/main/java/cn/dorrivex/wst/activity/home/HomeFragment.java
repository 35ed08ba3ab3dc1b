/*
 * Drives the home tab, where a header with a banner carousel and a menu grid sits above a list of
 * modules. The home request stores banners and modules under Type.All in the local database, and
 * the views are then rebuilt from there. On failure those entries are cleared first. Each time the
 * fragment becomes visible it reconfigures the hosting activity's toolbar. The toolbar gets a
 * search field that opens HomeSearchActivity and a scan button. A scan result of 18 digits opens
 * the commodity detail screen. Taps on banners, menu cells and module items each start a detail or
 * list screen.
 */
package cn.dorrivex.wst.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.activity.self.account_center.WSBRecordsActivity;
import cn.dorrivex.wst.activity.start.LoginActivity;
import cn.dorrivex.wst.adapter.BannersPagerAdapter;
import cn.dorrivex.wst.adapter.HomeMenuAdapter;
import cn.dorrivex.wst.adapter.ModuleAdapter;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.base.BaseApplication;
import cn.dorrivex.wst.base.BaseFragment;
import cn.dorrivex.wst.constant.Type;
import cn.dorrivex.wst.dao.Banner;
import cn.dorrivex.wst.helper.DBHelper;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.widget.BannersLayout;
import cn.dorrivex.wst.widget.LoadingDialog;
import cn.dorrivex.wst.widget.SearchEditText;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.zbar.lib.CaptureActivity;

import org.json.JSONObject;

/**
 * 首页Fragment
 */
public class HomeFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Sent with the scanner launch and matched again in onActivityResult to recognise its result.
     */
    private static final int REQUEST_CODE_SCAN = 1;

    private GridView grid_home_menu;
    private BannersLayout banners_layout;
    private LoadingDialog dialog;
    @ViewInject(R.id.list_columns)
    private ListView list_columns;
    /**
     * Only passed to showSearchEdit, and nothing here reassigns it.
     */
    private Type type = Type.Commodity;

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        dialog = LoadingDialog.getInstance(getActivity());
        // Inflated without a parent and added as the list header, so the banners and the menu
        // scroll together with the modules.
        View header = View.inflate(getActivity(), R.layout.view_home_header, null);

        banners_layout = (BannersLayout) header.findViewById(R.id.banners_layout);
        grid_home_menu = (GridView) header.findViewById(R.id.grid_home_menu);
        grid_home_menu.setOnItemClickListener(this);

        // The header is added here, before refreshView gives the list its adapter. Older Android
        // versions reject a header added after an adapter has been set.
        list_columns.addHeaderView(header);
        grid_home_menu.setAdapter(new HomeMenuAdapter(getActivity().getApplicationContext()));

        refreshData();
    }


    /**
     * Each banner view carries its Banner in the tag, and the banner Id is passed as "id". IdType
     * 1 opens market details, 2 opens shop details, and any other value opens commodity details.
     */
    private View.OnClickListener getBannerListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Banner banner = (Banner) v.getTag();
                Intent intent = new Intent();
                intent.putExtra("id", banner.Id);
                switch (banner.IdType) {
                    case 1://卖场
                        intent.setClass(getActivity(), MarketDetailsActivity.class);
                        break;
                    case 2://商铺
                        intent.setClass(getActivity(), ShopDetailActivity.class);
                        break;
                    default://商品
                        intent.setClass(getActivity(), CommodityDetailActivity.class);
                        break;
                }
                startActivity(intent);
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        switch (position) {
            case 0://超市卖场
                intent.setClass(getActivity(), MarketActivity.class);
                break;
            case 1://江贸商铺
                intent.setClass(getActivity(), ShopActivity.class);
                break;
            case 2://义乌商品
                intent.setClass(getActivity(), CommodityActivity.class);
                break;
            case 3://生意宝
                // With no account held in BaseApplication, the login screen opens instead of the
                // records.
                if (BaseApplication.account == null) {
                    intent.setClass(getActivity(), LoginActivity.class);
                } else {
                    intent.setClass(getActivity(), WSBRecordsActivity.class);
                }
                break;
            case 4://海外代购
                intent.setClass(getActivity(), OverseasPurchasingActivity.class);
                break;
        }

        startActivity(intent);
    }


    private void refreshData() {
        dialog.show();
        HttpHelper.home(getRequestCallBack());
    }

    private HttpHelper.CallBack<JSONObject> getRequestCallBack() {
        // Both branches finish in refreshView, which cancels the loading dialog shown by
        // refreshData.
        return new HttpHelper.CallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result, String message) {
                DBHelper.saveBanners(result.optJSONArray("Banners"), Type.All);
                DBHelper.saveModules(result.optJSONArray("Modules"), Type.All);
                refreshView();
            }

            @Override
            public void onFailure(int code, String msg) {
                // Only code 1003 brings up the network dialog. Stored banners and modules are
                // cleared on every failure, so the views are rebuilt from the emptied store.
                if (code == 1003) {
                    showNetworkFailureDialog();
                }
                DBHelper.clearBanners(Type.All);
                DBHelper.clearModules(Type.All);
                refreshView();
            }
        };
    }

    private void refreshView() {
        dialog.cancel();
        banners_layout.setAdapter(new BannersPagerAdapter(getActivity(), DBHelper.getBanners(Type.All), getBannerListener()));
        // ModuleAdapter receives this fragment as its click listener, so its item taps arrive in
        // onClick below.
        list_columns.setAdapter(new ModuleAdapter(getActivity(), DBHelper.getModules(Type.All), this));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            // The host must be a BaseActivity, because the toolbar calls below are chained on it.
            final BaseActivity activity = (BaseActivity) getActivity();
            activity.hideAllView()
                    .goneBackButton()
                    .showSearchEdit(type)
                    .showImageMenu(R.drawable.scan, getScanListener());

            SearchEditText searchEdit = activity.getSearchEdit();
            // Making the field non-focusable stops a tap from opening the keyboard here. The tap
            // goes to the click listener, which opens the dedicated search screen instead.
            searchEdit.setFocusable(false);
            searchEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), HomeSearchActivity.class));
                }
            });
        }
    }

    private View.OnClickListener getScanListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), CaptureActivity.class), REQUEST_CODE_SCAN);
            }
        };
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(getActivity(), CommodityDetailActivity.class);
        // Module item views carry the commodity id in their tag, and String.valueOf turns it into
        // the "id" extra.
        intent.putExtra("id", String.valueOf(view.getTag()));
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK, such as a cancelled scan, are ignored and data is not
        // read.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SCAN://商品码
                    String codeStr = data.getStringExtra("code");

                    // matches tests the whole string, so only exactly 18 digits pass. A 17-digit
                    // code, or one containing letters, shows the error toast instead.
                    if (codeStr != null && codeStr.matches("\\d{18}")) {
                        Intent intent = new Intent(getActivity(), CommodityDetailActivity.class);
                        intent.putExtra("id", codeStr);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), R.string.toast_code_error, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }
}
