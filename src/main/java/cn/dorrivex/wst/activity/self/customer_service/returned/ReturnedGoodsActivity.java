package cn.dorrivex.wst.activity.self.customer_service.returned;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.helper.FragmentHelper;
import cn.dorrivex.wst.widget.LoadingDialog;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;

/**
 * Three tabs, one fragment each. A radio button's content description is both the fragment tag and
 * the key for which fragment type to create.
 */
public class ReturnedGoodsActivity extends BaseActivity {
    @ViewInject(R.id.radio_status_id)
    private RadioGroup radio_status_id;

    private int pageIndex = 0;
    private Fragment currentFragment;
    private LoadingDialog dialog;
    public static final int pageSize = 100;

    @Override
    public int getReslayoutResID() {
        return R.layout.activity_returned_goods;
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        setTitleText(R.string.titlebar_returned).showBackButton();

        dialog = LoadingDialog.getInstance(this);

        // 默认选中第一个标签
        radio_status_id.getChildAt(0).performClick();
    }

    @OnRadioGroupCheckedChange(R.id.radio_status_id)
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The content description must equal one of the three label strings. Otherwise no fragment
        // is created for the tag.
        String tag = group.findViewById(checkedId).getContentDescription().toString();
        // An existing fragment is reused by tag, so each tab is created only once and keeps its
        // list.
        Fragment fragment = manager.findFragmentByTag(tag);
        FragmentTransaction transaction = manager.beginTransaction();
        if (fragment == null) {
            if (tag.equals(getString(R.string.label_goods_list))) {
                fragment = new ReturnedGoodsFragment();
            } else if (tag.equals(getString(R.string.label_return_record))) {
                fragment = new ReturnRecordsFragment();
            } else if (tag.equals(getString(R.string.label_ment_records))) {
                fragment = new ExchangeRecordsFragment();
            }
            transaction.add(R.id.fragment_content, fragment, tag);
        }
        currentFragment = fragment;
        // This is called by hand so that a reused fragment also gets its visible callback.
        currentFragment.onHiddenChanged(false);
        FragmentHelper.hiddentAll(manager, R.id.fragment_content);
        transaction.show(currentFragment);
        // Allows state loss because this also runs from onActivityResult, which can come before
        // the activity is resumed.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Child 1 must be the return-records tab, because the fragment found by its tag is cast to
        // ReturnRecordsFragment. Only the request form started here (code 0) is handled: results
        // of the fragments' own requests carry their index in the code, and they reload themselves.
        if (resultCode == RESULT_OK && requestCode == 0) {
            View radioButton = radio_status_id.getChildAt(1);
            String tag = radioButton.getContentDescription().toString();
            ReturnRecordsFragment recordsFragment = (ReturnRecordsFragment) manager.findFragmentByTag(tag);
            // If the tab was never opened, selecting it creates it with fresh data. Otherwise the
            // existing fragment is told to reload, then the tab is selected.
            if (recordsFragment == null) {
                radioButton.performClick();
            } else {
                recordsFragment.reLoadData();
                radioButton.performClick();
            }
        }
    }

}
