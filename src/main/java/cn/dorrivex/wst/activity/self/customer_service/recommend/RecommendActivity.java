/*
 * Switches between two fragments in one container using a radio group. Each button's content
 * description is both the fragment tag and the key that picks which fragment class to build.
 * Fragments are added once, then only hidden and shown, so each keeps its list state across tab
 * switches.
 */
package cn.dorrivex.wst.activity.self.customer_service.recommend;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.helper.FragmentHelper;
import cn.dorrivex.wst.widget.LoadingDialog;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;

public class RecommendActivity extends BaseActivity {

	public static final int pageSize = 100;
	private LoadingDialog dialog;
	@ViewInject(R.id.radio_status_id)
	private RadioGroup radio_status_id;

	@Override
	public int getReslayoutResID() {
		return R.layout.activity_recommend;
	}

	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		setTitleText(R.string.titlebar_recommend).showBackButton();

		dialog = LoadingDialog.getInstance(this);
		// Clicking the first button fires onCheckedChanged, so the first tab's fragment is created
		// and shown when the screen opens.
		radio_status_id.getChildAt(0).performClick();
	}

	@OnRadioGroupCheckedChange(R.id.radio_status_id)
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		String tag = group.findViewById(checkedId).getContentDescription().toString();
		// A fragment already added under this tag is reused; only a missing one is created and
		// added to the transaction.
		Fragment f = manager.findFragmentByTag(tag);
		FragmentTransaction trans = manager.beginTransaction();
		if (f == null) {
			if (tag.equals(getString(R.string.label_order_list))) {
				f = new RecommendGoodsFragment();
			} else if (tag.equals(getString(R.string.label_recommend_records))) {
				f = new RecommendRecordsFragment();
			}
			trans.add(R.id.fragment_content, f, tag);
		}
		FragmentHelper.hiddentAll(manager, R.id.fragment_content);
		trans.show(f);
		trans.commitAllowingStateLoss();
	}
}
