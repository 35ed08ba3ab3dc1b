/*
 * Shows one list of followed items at a time, chosen by a radio group whose buttons each map to a
 * Type. initialize clicks the first button so a list is visible at start. Each change of choice
 * either reuses the fragment already added under that button's tag or adds a new one, then hides
 * the others and shows it.
 */
package cn.dorrivex.wst.activity.self.concern;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.constant.Type;
import cn.dorrivex.wst.helper.FragmentHelper;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;

/**
 * 关注、商铺、市场关注列表
 *
 */
public class ConcernActivity extends BaseActivity {

    @ViewInject(R.id.radio_concern_type)
    private RadioGroup radio_concern_type;
	
	@Override
	public int getReslayoutResID() {
		return R.layout.activity_concern_goods;
	}
	
	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
        setTitleText(R.string.titlebar_concern)
                .showBackButton();

        radio_concern_type.getChildAt(0).performClick();
	}

    @OnRadioGroupCheckedChange(R.id.radio_concern_type)
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The checked button's content description is both the fragment tag and the text given to
        // Type.parse, so each button needs a description that Type.parse accepts.
        String tag = group.findViewById(checkedId).getContentDescription().toString();
        Fragment fragment = manager.findFragmentByTag(tag);
        FragmentTransaction transaction = manager.beginTransaction();
        // A fragment is made only the first time its tag is seen; later switches show the existing
        // one with its loaded list.
        if (fragment == null) {
            fragment = new ConcernFragment(Type.parse(tag));
            transaction.add(R.id.layout_concern, fragment, tag);
        }
        FragmentHelper.hiddentAll(manager, R.id.layout_concern);
        transaction.show(fragment);
        // commitAllowingStateLoss lets the switch go through even after the activity state has
        // been saved, at the cost of losing this change on restore.
        transaction.commitAllowingStateLoss();
    }
}
