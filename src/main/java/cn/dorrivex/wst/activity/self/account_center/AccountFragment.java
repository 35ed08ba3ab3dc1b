/*
 * Base for account-detail fragments, each of which supplies the listener for its host's save menu.
 */
package cn.dorrivex.wst.activity.self.account_center;

import android.view.View;

import cn.dorrivex.wst.base.BaseFragment;

public abstract class AccountFragment extends BaseFragment {

	public abstract View.OnClickListener getSaveListener();
}
