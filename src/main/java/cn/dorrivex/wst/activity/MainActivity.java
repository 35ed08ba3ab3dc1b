/*
 * Runs the app's main screen: a five-page ViewPager with a row of tab buttons, a shopping-cart
 * badge, a back-key exit prompt and a version check that can download and install an update. The
 * field position is shared by the tab click handler, the page listener, refreshView and onResume,
 * so a tap, a swipe or a "toPosition" extra all end with the same page shown and the same button
 * selected. The update check runs only on the first initialize in the process. A downloaded
 * package is opened for install only if its package name and signatures match the installed app.
 */
package cn.dorrivex.wst.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.activity.self.customer_orders.CustomerOrdersActivity;
import cn.dorrivex.wst.activity.self.customer_orders.SelectPayActivity;
import cn.dorrivex.wst.adapter.MainPagerAdapter;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.base.BaseFragment;
import cn.dorrivex.wst.helper.DBHelper;
import cn.dorrivex.wst.helper.DialogHelper;
import cn.dorrivex.wst.helper.HttpHelper;
import cn.dorrivex.wst.helper.NumberFormatHelper;
import cn.dorrivex.wst.widget.LoadingDialog;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.Arrays;

public class MainActivity extends BaseActivity {
    @ViewInject(R.id.scrollview)
    private ViewPager scrollview;
    private MainPagerAdapter mAdapter;
    @ViewInject(R.id.text_cart_number)
    private TextView text_cart_number;
    /**
     * Index of the current page and tab, 0 to 4, matching the cases in refreshView.
     */
    public int position = 0;
    private LoadingDialog dialog;

    /**
     * Static, so it outlives this activity instance: a recreated MainActivity in the same process
     * does not repeat the silent update check.
     */
    private static boolean isFirst = true;

    @Override
    public int getReslayoutResID() {
        return R.layout.activity_main;
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        System.out.println("MainActivity.initialize");
        super.initialize(savedInstanceState);


        dialog = LoadingDialog.getInstance(this);

        // Callers pass 3 to open the payment screen for the given orders, or 4 to open the
        // customer order list. That screen starts on top, and the pager below still opens on the
        // same page index.
        position = getIntent().getIntExtra("toPosition", 0);
        if (position == 3) {
            Intent intent = new Intent(this, SelectPayActivity.class);
            intent.putExtra("orderIdList", getIntent().getStringExtra("orderIdList"));
            intent.putExtra("totalPrice", getIntent().getDoubleExtra("totalPrice", 0));
            intent.putExtra("isMain", true);
            startActivity(intent);
        } else if (position == 4) {
            Intent intent = new Intent(this, CustomerOrdersActivity.class);
            startActivity(intent);
        }

        // With five pages and a limit of 5, every page stays within the limit of the current one
        // and is kept alive while swiping.
        scrollview.setOffscreenPageLimit(5);
        scrollview.setOnPageChangeListener(getPageChangeListener());
        scrollview.setAdapter(mAdapter = new MainPagerAdapter(getSupportFragmentManager()));
        // Called after setAdapter because it ends in setCurrentItem on the pager.
        refreshView();

        if (isFirst) {
            isFirst = false;
            checkUpdate(false);
        }
    }

    private ViewPager.OnPageChangeListener getPageChangeListener() {
        return new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A swipe selects the page's tab button and position as a tap does.
                MainActivity.this.position = position;
                refreshView();
                // Tells the fragment of the newly selected page that it is now shown, so it can
                // refresh.
                BaseFragment f = (BaseFragment) mAdapter.instantiateItem(scrollview, position);
                f.onHiddenChanged(false);
            }
        };
    }

    @OnClick({R.id.btn_home, R.id.btn_classity, R.id.btn_find, R.id.btn_cart, R.id.btn_self})
    public void onMenuClick(View v) {
        // A tab button sits either directly in the tab LinearLayout or one container deeper, so
        // the row is its parent or its grandparent.
        LinearLayout parent;
        if (v.getParent() instanceof LinearLayout) parent = (LinearLayout) v.getParent();
        else parent = (LinearLayout) v.getParent().getParent();

        // The row's tag holds the last selected button, so only one button is marked selected at a
        // time.
        View lastSelect = (View) parent.getTag();
        if (lastSelect != null) lastSelect.setSelected(false);
        v.setSelected(true);
        parent.setTag(v);
        // The button's content description holds its page index as digits; for example "3" selects
        // the cart page.
        position = NumberFormatHelper.parseInt(v.getContentDescription().toString());
        System.out.println("MainActivity.position = " + position);
        // false jumps to the page without the scroll animation.
        scrollview.setCurrentItem(position, false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DialogHelper.showAsk(this, R.string.dialog_exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // When "isAutoLogin" is not set, leaving the app logs out: the stored
                        // account and the in-memory account are both cleared.
                        SharedPreferences sp = getSharedPreferences("info.xml", MODE_PRIVATE);
                        boolean isAutoLogin = sp.getBoolean("isAutoLogin", false);
                        if (!isAutoLogin) {
                            DBHelper.clearAccount();
                            application.account = null;
                        }
                        finish();
                    }
                }
            });
            // Returning true consumes the back key, so the activity closes only through the
            // dialog's positive button.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the cart count on every resume, so changes made in other screens show up on
        // return.
        refreshShoppingCart();

        // Posted to the pager's queue, so it runs after the current resume step, once the adapter
        // and page are in place.
        scrollview.post(new Runnable() {
            @Override
            public void run() {
                BaseFragment f = (BaseFragment) mAdapter.instantiateItem(scrollview, position);
                f.onHiddenChanged(false);
            }
        });
    }

    /**
     * 刷新界面显示
     */
    public void refreshView() {
        // position must be 0 to 4; the matching tab button then goes through onMenuClick, which
        // also moves the pager.
        View v = null;
        switch (position) {
            case 0:
                v = findViewById(R.id.btn_home);
                break;
            case 1:
                v = findViewById(R.id.btn_classity);
                break;
            case 2:
                v = findViewById(R.id.btn_find);
                break;
            case 3:
                v = findViewById(R.id.btn_cart);
                break;
            case 4:
                v = findViewById(R.id.btn_self);
                break;
        }
        onMenuClick(v);
    }

    /**
     * 刷新购物车
     */
    public void refreshShoppingCart() {
        // The badge shows only for a logged-in account with at least one cart item; a count of 0
        // hides it.
        if (application.account != null) {
            int count = DBHelper.getShoppingCartCount();
            text_cart_number.setText(String.valueOf(count));
            text_cart_number.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        } else {
            text_cart_number.setVisibility(View.GONE);
        }
    }

    /**
     * 检查更新版本
     */
    public void checkUpdate(final boolean isShow) {
        // Sends the versionName string, not the numeric version code.
        String version = getVersionCode();
        HttpHelper.checkVersion("Android", version, new HttpHelper.CallBack<String>() {
            @Override
            public void onSuccess(final String result, String message) {
                // An empty result means no newer version. The "already newest" prompt appears only
                // when isShow is true, so the start-up check with false stays silent.
                if (TextUtils.isEmpty(result)) {
                    if (isShow)
                        DialogHelper.showPrompt(MainActivity.this, R.string.dialog_version_newest, null);
                } else {
                    // A non-empty result is used as the download address of the new package.
                    DialogHelper.showAsk(MainActivity.this, R.string.dialog_version_update, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE)
                                upgradedVersion(result);
                        }
                    });
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Only code 1003 shows the network failure dialog; other failures are ignored.
                if (code == 1003)
                    showNetworkFailureDialog();
            }
        });
    }

    /**
     * 版本更新
     */
    private void upgradedVersion(String result) {
        File root = application.root;
        // Every update downloads to the same file name, "update.apk", under the app's root folder.
        final File temp = new File(root, "update.apk");

        dialog.show();
        HttpUtils util = new HttpUtils();
        util.download(result, temp.getAbsolutePath(), new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                dialog.cancel();
                // A package that fails the signature check is deleted, and no message is shown.
                if (!isSignedLikeThisApp(responseInfo.result)) {
                    responseInfo.result.delete();
                    return;
                }
                Intent i = new Intent(Intent.ACTION_VIEW);
                // Hands the file to the system package installer by its APK MIME type.
                i.setDataAndType(Uri.fromFile(responseInfo.result), "application/vnd.android.package-archive");
                startActivity(i);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.cancel();
            }
        });

    }

    private boolean isSignedLikeThisApp(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // All three must hold: the archive could be parsed and has signatures, its package
            // name equals this app's, and its signature array equals the installed one element by
            // element, in the same order. Any exception, such as an unreadable file, gives false.
            return archive != null && archive.signatures != null && archive.signatures.length > 0
                    && getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 当前版本号
     *
     * @return 当前版本号
     */
    private String getVersionCode() {
        // Falls back to "1.0" if the package info lookup throws.
        String version = "1.0";
        try {
            String pkName = getPackageName();
            version = getPackageManager().getPackageInfo(pkName, 0).versionName;
        } catch (Exception e) {
        }
        return version;
    }
}
