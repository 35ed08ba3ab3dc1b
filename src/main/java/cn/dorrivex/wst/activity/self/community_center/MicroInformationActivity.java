/*
 * Micro-information screen that only inflates its layout and sets a title with a back button; it
 * loads no data.
 */
package cn.dorrivex.wst.activity.self.community_center;

import android.os.Bundle;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.base.BaseActivity;

/**
 * 微信息
 */
public class MicroInformationActivity extends BaseActivity {

	@Override
	public int getReslayoutResID() {
		return R.layout.activity_micro_information;
	}
	
	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		setTitleText(R.string.titlebar_micro_information).showBackButton();
	}
	
}
