/*
 * Hosts a stack of AreaFragment levels for picking a province, then a city, then a county, down to
 * the level given in the "level" extra. Each pick is stored in one result intent under a key
 * chosen by the area's own Level. It then either pushes a fragment listing that area's children
 * or, at the target level, returns the intent with RESULT_OK. Back, from the title bar or the key,
 * goes up one level and closes the screen from the first level.
 */
package cn.dorrivex.wst.activity.cart;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.dao.Area;
import cn.dorrivex.wst.other.OnAreaClickListener;

/**
 * 选择区域主界面
 *
 * @ClassName: AreaSelectActivity
 */
public class AreaSelectActivity extends BaseActivity implements OnAreaClickListener {

    private FragmentManager manager;
    /**
     * Target depth, 3 by default; a pick whose Level equals it ends the screen.
     */
    private int level;

    /**
     * Result shared across picks. Going back and picking again at a level overwrites that key:
     * pick city B, go back, pick city C, and "city" holds C.
     */
    private Intent intent;

    @Override
    public int getReslayoutResID() {
        return R.layout.activity_area_select;
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        manager = getSupportFragmentManager();
        level = getIntent().getIntExtra("level", 3);
        setTitleText(R.string.title_address).showBackButton(getBackListener());
        intent = new Intent();
        // A recreated screen has lost the levels picked so far: its restored fragments go, and the
        // pick starts again from the top.
        if (savedInstanceState != null)
            manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        showFragment(new AreaFragment(String.valueOf(0), this));
    }

    private View.OnClickListener getBackListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key goes through back() so one press moves up one level instead of the
            // default handling.
            back();// 屏蔽FragmentActivity的back键事件
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    public void back() {
        // Every fragment, including the first, is added to the back stack, so a count of 1 means
        // the top level is showing and back leaves the screen.
        if (manager.getBackStackEntryCount() > 1) {
            manager.popBackStack(); // 弹出前一个Fragment
        } else {// 退出Activity
            finish();
        }
    }

    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
        transaction.replace(R.id.frame_area_layout, fragment);
        transaction.addToBackStack(null);
        // Allows the commit even after state has been saved, so a pick arriving at that moment
        // does not throw.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void next(Fragment chooseFragment, Area area) {

        // A Level outside 1 to 3 stores nothing but still goes through the check below.
        switch (area.Level) {
            case 1:
                intent.putExtra("province", area);
                break;
            case 2:
                intent.putExtra("city", area);
                break;
            case 3:
                intent.putExtra("county", area);
                break;
        }
        // 如果选择了最高级别，则返回
        if (area.Level == level) {
            setResult(RESULT_OK, intent);
            finish();
        } else {
            showFragment(new AreaFragment(area.AreaCode, this));
        }
    }
}
