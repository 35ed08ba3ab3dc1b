/*
 * Hides every fragment that has been added to a given container, in one transaction.
 */
package cn.dorrivex.wst.helper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Fragment 工具
 */
public class FragmentHelper {

	/**
	 * 隐藏容器中已添加的全部 Fragment
	 */
	public static void hiddentAll(FragmentManager manager, int containerViewId) {
		// Returns early when the manager has no fragment list yet.
		if (manager.getFragments() == null) {
			return;
		}
		FragmentTransaction transaction = manager.beginTransaction();
		for (Fragment fragment : manager.getFragments()) {
			// The list can contain null slots, and a fragment's id is the container it was added
			// to.
			if (fragment != null && fragment.getId() == containerViewId) {
				transaction.hide(fragment);
			}
		}
		// Allows the commit even after the state has been saved, in which case these hides may be
		// lost.
		transaction.commitAllowingStateLoss();
	}
}
