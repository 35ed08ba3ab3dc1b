/*
 * Registration screen that switches between two form fragments according to the checked radio
 * button. initialize clicks the group's first child so that a form shows at start.
 * onCheckedChanged uses the checked button's view tag as the fragment tag. It reuses a fragment
 * already in the manager under that tag, or creates and adds one, then shows it in the content
 * layout and commits.
 */
package cn.dorrivex.wst.activity.start;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.helper.FragmentHelper;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;

/**
 * 注册
 * 
 *
 */
public class RegistActivity extends BaseActivity{

	@ViewInject(R.id.regist_type)
	private RadioGroup regist_type;
	
	@Override
	public int getReslayoutResID() {
		return R.layout.activityregist;
	}

	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		setTitleText(R.string.titlebar_regist).showBackButton();
		regist_type.getChildAt(0).performClick();
	}
	
	@OnRadioGroupCheckedChange(value=R.id.regist_type)
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		String tag = String.valueOf(findViewById(checkedId).getTag());
		Fragment fragment = manager.findFragmentByTag(tag);
		FragmentTransaction transaction = manager.beginTransaction();
		// A fragment is added only the first time its tag is seen, so later switches reuse the
		// same instance instead of adding duplicates to the container.
		if (fragment == null) {
			switch (checkedId) {
			case R.id.regist_individual:
				fragment = new IndividualFragment();
				break;
			case R.id.regist_enterprise:
				fragment = new EnterpriseFragment();
				break;
			}	
			transaction.add(R.id.layout_login_content, fragment, tag);
		}
		FragmentHelper.hiddentAll(manager, R.id.layout_login_content);
		transaction.show(fragment);
		transaction.commit();
	}
}
