/*
 * Checks the overseas home page and provides overseasHome, which the other overseas test classes
 * use to reach it. The helper taps the fifth cell of the main menu and builds the home from the
 * recorded intent. It then gives the hot list and the goods grid a size, so that their rows exist
 * without a draw pass. The test follows each kind of entry: a banner, a hot row and a goods cell
 * open goods details; a category cell opens an overseas search; and an empty overseas cart leads
 * back to this home.
 */
package cn.dorrivex.wst.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorrivex.wst.Buyers;
import cn.dorrivex.wst.R;
import cn.dorrivex.wst.TestServer;
import cn.dorrivex.wst.activity.MainActivity;
import cn.dorrivex.wst.activity.classify.SearchActivity;
import cn.dorrivex.wst.adapter.GoodsAdapter;
import cn.dorrivex.wst.dao.Banner;
import cn.dorrivex.wst.widget.BannersLayout;
import cn.dorrivex.wst.widget.LoadingDialog;
import cn.dorrivex.wst.widget.StaggeredGridView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OverseasPurchasingActivityTest {

	private static final long USER = 100000001331L;

	@BeforeClass
	public static void startServer() throws Exception {
		Buyers.add(USER, "overseas-home", 0, 0);
	}

	/** The overseas home as the home page's menu opens it, with its three modules loaded. */
	static OverseasPurchasingActivity overseasHome() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		GridView menu = (GridView) main.findViewById(R.id.grid_home_menu);
		// The menu needs at least five cells before cell 4, the overseas entry, can be tapped.
		TestServer.waitFor(() -> menu.getChildCount() > 4);
		menu.performItemClick(menu.getChildAt(4), 4, 4);
		Intent intent = shadowOf(main).getNextStartedActivity();
		OverseasPurchasingActivity home = Robolectric.buildActivity(OverseasPurchasingActivity.class, intent).setup().visible().get();
		GridView grid = (GridView) home.findViewById(R.id.grid_goods);
		TestServer.waitFor(() -> grid.getAdapter() != null);
		// Nothing measures or lays out these views here, so they are given a size to make
		// getChildAt return rows.
		grid.layout(0, 0, 480, 2000);
		home.findViewById(R.id.list_goods).layout(0, 0, 480, 2000);
		return home;
	}

	@Test
	public void bannersHotListAndGridOpenTheirGoodsACategoryCellItsOverseasGoodsAndTheOverseasCartLeadsHere() throws Exception {
		OverseasPurchasingActivity home = overseasHome();
		ViewPager banners = (ViewPager) ((BannersLayout) home.findViewById(R.id.banners_layout)).getChildAt(0);
		assertEquals(2, banners.getAdapter().getCount());
		banners.getChildAt(0).performClick();
		// The id the details screen receives is the Id of the Banner tagged on the tapped page.
		assertEquals(((Banner) banners.getChildAt(0).getTag()).Id, HomeFragmentTest.opened(home, OverseasGoodsDetailActivity.class));

		ListView hot = (ListView) home.findViewById(R.id.list_goods);
		assertEquals(3, hot.getAdapter().getCount());
		assertEquals("澳洲婴儿奶粉 2 段", ((TextView) hot.getChildAt(1).findViewById(R.id.text_goods_name)).getText().toString());
		// The price shows the currency sign and two decimals.
		assertEquals("¥218.00", ((TextView) hot.getChildAt(1).findViewById(R.id.text_price)).getText().toString());
		hot.performItemClick(hot.getChildAt(1), 1, hot.getAdapter().getItemId(1));
		assertEquals("100000000000000010", HomeFragmentTest.opened(home, OverseasGoodsDetailActivity.class));

		GridView grid = (GridView) home.findViewById(R.id.grid_goods);
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals("面霜", ((TextView) grid.getChildAt(1).findViewById(R.id.text_view)).getText().toString());
		// The grid mixes goods cells and category cells: cell 3 opens goods details, while cell 1
		// opens a category search.
		grid.performItemClick(grid.getChildAt(3), 3, grid.getAdapter().getItemId(3));
		assertEquals("100000000000000012", HomeFragmentTest.opened(home, OverseasGoodsDetailActivity.class));
		grid.performItemClick(grid.getChildAt(1), 1, grid.getAdapter().getItemId(1));
		Intent category = shadowOf(home).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), category.getComponent().getClassName());
		assertEquals("411", category.getStringExtra("id"));
		assertTrue(category.getBooleanExtra("isOverseas", false));

		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, category).setup().visible().get();
		StaggeredGridView goods = (StaggeredGridView) search.findViewById(R.id.list_commodity);
		// the screen shows the goods it kept of an earlier visit at once: the search's answer closes the loading prompt
		TestServer.waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getCount() > 0 && !LoadingDialog.getInstance(search).isShowing());
		// The category's overseas search holds a single goods.
		assertEquals(1, goods.getAdapter().getCount());
		assertEquals("韩国保湿面霜", ((GoodsAdapter) goods.getAdapter()).getItem(0).GoodsName);
		goods.performItemClick(goods.getChildAt(0), 0, goods.getAdapter().getItemId(0));
		assertEquals("100000000000000012", HomeFragmentTest.opened(search, OverseasGoodsDetailActivity.class));

		// the goods' cart, with no overseas goods yet, leads back to the overseas home
		Buyers.signIn(USER, "overseas-home");
		hot.performItemClick(hot.getChildAt(0), 0, hot.getAdapter().getItemId(0));
		OverseasGoodsDetailActivity detail = Robolectric.buildActivity(OverseasGoodsDetailActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().visible().get();
		detail.findViewById(R.id.image_goto_cart).performClick();
		ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class, shadowOf(detail).getNextStartedActivity()).setup().visible().get();
		cart.findViewById(R.id.text_overseas).performClick();
		ViewPager pages = (ViewPager) cart.findViewById(R.id.viewpager_content);
		// The page is chosen by what it holds, since the pager's child order need not follow the
		// tab order: it is the page whose list_goods is an expandable list.
		View page = pages.getChildAt(0).findViewById(R.id.list_goods) instanceof ExpandableListView ? pages.getChildAt(0) : pages.getChildAt(1);
		View empty = page.findViewById(R.id.text_goto_home);
		// the cart shows the cart the app keeps at once: the server's closes the screen's loading prompt
		TestServer.waitFor(() -> empty.isShown() && !LoadingDialog.getInstance(cart).isShowing());
		empty.performClick();
		// The empty cart's go-home button opens the overseas home.
		HomeFragmentTest.opened(cart, OverseasPurchasingActivity.class);
	}
}
