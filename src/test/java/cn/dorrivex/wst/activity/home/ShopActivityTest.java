/*
 * Checks the shop screen's featured grid, banners and drawer filters against the shared seed. The
 * found helper submits the drawer, waits for the results screen's first page, and reads the shop
 * names from the rows between the two rows that are not shops. It also taps the first result to
 * check that it opens the shop details. The filter rows are picked by index as in the market
 * tests, and a later search keeps any filter it does not change.
 */
package cn.dorrivex.wst.activity.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.Screens;
import cn.dorrivex.wst.TestServer;
import cn.dorrivex.wst.activity.MainActivity;
import cn.dorrivex.wst.widget.BannersLayout;
import cn.dorrivex.wst.widget.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics make TextView measure real text, which the ellipsis check below needs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopActivityTest {

	private static JSONObject seed;

	@BeforeClass
	public static void startServer() {
		seed = TestServer.start().shop.data;
	}

	/** Submits the drawer and gives the names of the shops found. */
	private static String found(ShopActivity activity) throws Exception {
		activity.findViewById(R.id.text_submit_filter).performClick();
		GlobalMarketSearchActivity search = Screens.open(activity, GlobalMarketSearchActivity.class);
		ListView list = ((PullToRefreshListView) search.findViewById(R.id.listview)).getRefreshableView();
		TestServer.waitFor(() -> list.getCount() > 2);
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder names = new StringBuilder();
		// Position 0 and the last position are not shops, so only the rows between them are read.
		for (int i = 1; i < list.getCount() - 1; i++)
			names.append(((TextView) list.getChildAt(i).findViewById(R.id.text_name)).getText()).append(' ');
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		assertEquals(ShopDetailActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
		// The names are joined with single spaces and trimmed, so two shops read as "a b".
		return names.toString().trim();
	}

	@Test
	public void featuredShopsAndTheDrawerFiltersFindShops() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		GridView menu = (GridView) main.findViewById(R.id.grid_home_menu);
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		ShopActivity shops = Screens.open(main, ShopActivity.class);
		GridView grid = (GridView) shops.findViewById(R.id.gridView);
		TestServer.waitFor(() -> grid.getCount() > 0);
		// Every seeded shop is featured.
		assertEquals(seed.getJSONArray("Shops").length(), grid.getCount());
		assertEquals(2, ((ViewPager) ((BannersLayout) shops.findViewById(R.id.banners_layout)).getChildAt(0)).getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idle();
		// a cell shows the shop's name whole, beside its follow count and description
		TextView name = (TextView) grid.getChildAt(0).findViewById(R.id.text_shop_name);
		assertEquals(seed.getJSONArray("Shops").getJSONObject(0).getString("Name"), name.getText().toString());
		// Zero ellipsized characters on the first line means the name fits whole.
		assertEquals(0, name.getLayout().getEllipsisCount(0));
		grid.performItemClick(grid.getChildAt(2), 2, grid.getItemIdAtPosition(2));
		// Shop details are opened for a result, with the shop's id.
		Intent details = shadowOf(shops).getNextStartedActivityForResult().intent;
		assertEquals("2003", details.getStringExtra("id"));

		Screens.filter(shops, 0, "浙江省");
		Screens.filter(shops, 2, "数码");
		assertEquals("极客数码", found(shops));
		Screens.filter(shops, 2, "服装");
		Screens.filter(shops, 1, "杭州市");
		Screens.filter(shops, 3, "四季青服装市场");
		// The province stays from the first search while the category, city and market change,
		// which leaves two clothing shops.
		assertEquals("丽人女装 绅士男装", found(shops));
	}
}
