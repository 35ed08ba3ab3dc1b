/*
 * Supplies the five pages of the main pager, in this order: home, classify, find, cart and self.
 * getItem creates a new fragment for the requested index, and getCount fixes the page count.
 */
package cn.dorrivex.wst.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.dorrivex.wst.activity.cart.CartFragment;
import cn.dorrivex.wst.activity.classify.ClassifyFragment;
import cn.dorrivex.wst.activity.find.FindFragment;
import cn.dorrivex.wst.activity.home.HomeFragment;
import cn.dorrivex.wst.activity.self.SelfFragment;
import cn.dorrivex.wst.base.BaseFragment;

@SuppressWarnings("deprecation")
/**
 * The Class MainPagerAdapter.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Instantiates a new main pager adapter.
	 *
	 * @param fm the fm
	 */
	public MainPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentPagerAdapter#getItem(int)
	 */
	@Override
	public Fragment getItem(int position) {
		BaseFragment fragment;
		// FragmentPagerAdapter calls getItem only when a page has no fragment yet, so these are
		// not re-created on every swipe.
		switch (position) {
		case 0:
			fragment = new HomeFragment();
			break;
		case 1:
			fragment = new ClassifyFragment();
			break;
		case 2:
			fragment = new FindFragment();
			break;
		case 3:
			fragment = new CartFragment();
			break;
		case 4:
			fragment = new SelfFragment();
			break;
		// Any index outside 0 to 4 falls back to the home page.
		default:
			fragment = new HomeFragment();
			break;
		}
		return fragment;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#getCount()
	 */
	@Override
	public int getCount() {
		// This must equal the number of cases 0 to 4 in getItem.
		return 5;
	}

}
