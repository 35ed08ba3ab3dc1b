package cn.dorrivex.wst.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import cn.dorrivex.wst.activity.home.GoodsFragment;
import cn.dorrivex.wst.constant.OrderBy;

/**
 * 商品列表适配器
 * 
 */
@SuppressWarnings("deprecation")
public class GoodsPagerAdapter extends FragmentPagerAdapter {
	
	/** The shop id. */
	private String shopId;
	
	/**
	 * Instantiates a new goods pager adapter.
	 *
	 * @param shopId the shop id
	 * @param fm the fm
	 */
	public GoodsPagerAdapter(String shopId, FragmentManager fm) {
		super(fm);
		this.shopId = shopId;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#getCount()
	 */
	@Override
	public int getCount() {
		// Four pages, one for each sort order chosen in getItem.
		return 4;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#isViewFromObject(android.view.View, java.lang.Object)
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The object is the page's fragment, which is shown through its view.
		return view == ((Fragment) object).getView();
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentPagerAdapter#getItem(int)
	 */
	@Override
	public Fragment getItem(int position) {
		// Positions 0 to 3 map to DEFAULT, PUTONTIME, PRICEASC and COLLECT. Any other index keeps
		// DEFAULT.
		OrderBy order = OrderBy.DEFAULT;
		switch (position) {
		case 0:
			order = OrderBy.DEFAULT;
			break;
		case 1:
			order = OrderBy.PUTONTIME;
			break;
		case 2:
			order = OrderBy.PRICEASC;
			break;
		case 3:
			order = OrderBy.COLLECT;
			break;
		}
		// FragmentPagerAdapter calls getItem only when the manager holds no fragment for that
		// position yet.
		return new GoodsFragment(shopId, order);
	}

}
