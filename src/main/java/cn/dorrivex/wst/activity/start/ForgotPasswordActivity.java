/*
 * An activity that gives 0 as its layout resource ID and adds nothing to BaseActivity.
 */
package cn.dorrivex.wst.activity.start;

import cn.dorrivex.wst.base.BaseActivity;

public class ForgotPasswordActivity extends BaseActivity {

	@Override
	public int getReslayoutResID() {
		return 0;
	}
}
