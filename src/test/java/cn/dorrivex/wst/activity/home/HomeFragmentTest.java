/*
 * Drives the home page inside MainActivity against the test server. Banners, module grids and
 * images, and menu cells are tapped, and each check reads the screen and id of the activity they
 * start. A module with fewer than three goods is appended to the live seed and removed again
 * afterwards. A scanned code either opens its goods or shows an error toast. Tests set the account
 * by hand for menu entries that depend on sign-in and set it back to null after.
 */
package cn.dorrivex.wst.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.Screens;
import cn.dorrivex.wst.TestServer;
import cn.dorrivex.wst.activity.MainActivity;
import cn.dorrivex.wst.activity.self.account_center.WSBRecordsActivity;
import cn.dorrivex.wst.activity.start.LoginActivity;
import cn.dorrivex.wst.base.BaseApplication;
import cn.dorrivex.wst.dao.Account;
import cn.dorrivex.wst.dao.Banner;
import cn.dorrivex.wst.widget.BannersLayout;

import com.zbar.lib.CaptureActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	@BeforeClass
	public static void startServer() {
		TestServer.start();
	}

	/**
	 * Returns only once the banner adapter holds items and the looper has run, so the modules and
	 * banner pages are laid out for the test.
	 */
	private MainActivity home() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		ViewPager banners = (ViewPager) ((BannersLayout) activity.findViewById(R.id.banners_layout)).getChildAt(0);
		TestServer.waitFor(() -> banners.getAdapter() != null && banners.getAdapter().getCount() > 0);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The id and screen of the next activity the home page started. */
	static String opened(Activity activity, Class<?> screen) {
		// Screens.next checks the started screen; only the id extra is returned.
		return Screens.next(activity, screen).getStringExtra("id");
	}

	/** The row at position, scrolled into view. */
	private static View row(ListView list, int position) {
		// Only visible rows exist as children, so the list is scrolled to the position and laid
		// out before the child index is computed. For example, position 2 with first visible
		// position 1 is child 1.
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	@Test
	public void bannersModulesAndMenuOpenTheirScreens() throws Exception {
		MainActivity activity = home();
		ViewPager banners = (ViewPager) ((BannersLayout) activity.findViewById(R.id.banners_layout)).getChildAt(0);
		// Moving to page 1 and idling lays out that page and its neighbours, which are then every
		// banner child the loop taps.
		banners.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		// Indexed by each banner's IdType: 1 opens a market, 2 a shop and 3 a goods, each with the
		// banner's Id as the id extra.
		Class<?>[] screens = { null, MarketDetailsActivity.class, ShopDetailActivity.class, CommodityDetailActivity.class };
		for (int i = 0; i < banners.getChildCount(); i++) {
			Banner banner = (Banner) banners.getChildAt(i).getTag();
			banners.getChildAt(i).performClick();
			assertEquals(banner.Id, opened(activity, screens[banner.IdType]));
		}

		ListView modules = (ListView) activity.findViewById(R.id.list_columns);
		GridView grid = (GridView) row(modules, 1).findViewById(R.id.grid_module);
		assertEquals(4, grid.getChildCount());
		grid.getChildAt(3).performClick();
		assertEquals("100000000000000008", opened(activity, CommodityDetailActivity.class));
		// a cell recycled for another goods opens the goods it shows now
		grid.getAdapter().getView(3, grid.getChildAt(0), grid).performClick();
		assertEquals("100000000000000008", opened(activity, CommodityDetailActivity.class));
		row(modules, 2).findViewById(R.id.image1).performClick();
		assertEquals("100000000000000006", opened(activity, CommodityDetailActivity.class));

		GridView menu = (GridView) activity.findViewById(R.id.grid_home_menu);
		Class<?>[] menus = { MarketActivity.class, ShopActivity.class, CommodityActivity.class, LoginActivity.class, OverseasPurchasingActivity.class };
		// Signed out, menu cell 3 leads to login; once an account is set, the same cell opens the
		// WSB records screen.
		BaseApplication.account = null;
		for (int i = 0; i < menus.length; i++) {
			menu.performItemClick(menu.getChildAt(i), i, i);
			opened(activity, menus[i]);
		}
		BaseApplication.account = new Account();
		menu.performItemClick(menu.getChildAt(3), 3, 3);
		opened(activity, WSBRecordsActivity.class);
		BaseApplication.account = null;
	}

	@Test
	public void aModuleOfFewerThanThreeGoodsTakesAnEmptyRow() throws Exception {
		JSONArray modules = TestServer.start().shop.data.getJSONObject("Modules").getJSONArray("Home");
		// A Home module with two goods is appended to the live seed so the next home page load
		// lists it last.
		modules.put(new JSONObject("{Title: '两件', TypeId: 2, Goods: [100000000000000001, 100000000000000002]}"));
		try {
			MainActivity activity = home();
			ListView list = (ListView) activity.findViewById(R.id.list_columns);
			// The list's header views are not modules, so they are subtracted before comparing
			// with the seeded module count.
			TestServer.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == modules.length());
			// This module's row carries no title view.
			assertNull(row(list, list.getAdapter().getCount() - 1).findViewById(R.id.text_title));
		} finally {
			// The added module is removed even if an assertion fails, so later tests see the
			// original seed.
			modules.remove(modules.length() - 1);
		}
	}

	@Test
	public void aScannedGoodsCodeOpensItsGoodsAndOtherTextShowsTheError() throws Exception {
		MainActivity activity = home();
		// A goods id and a short code go through the same path: the first must open its goods and
		// the second must show the error toast.
		for (String code : new String[] { "100000000000000001", "12345" }) {
			activity.findViewById(R.id.image_menu).performClick();
			Intent scan = shadowOf(activity).getNextStartedActivity();
			CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
			// The capture screen's content holds a form whose first child is the code field and
			// whose second child submits it.
			ViewGroup form = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
			((EditText) form.getChildAt(0)).setText(code);
			form.getChildAt(1).performClick();
			shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		}
		assertEquals("100000000000000001", opened(activity, CommodityDetailActivity.class));
		// Only the valid code started a screen, so nothing else is left in the queue.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(activity.getString(R.string.toast_code_error), ShadowToast.getTextOfLatestToast());
	}
}
