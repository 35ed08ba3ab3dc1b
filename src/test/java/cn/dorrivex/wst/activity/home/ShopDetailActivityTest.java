/*
 * Checks the shop list and shop detail screens under Robolectric against a TestServer whose shop
 * seed gets one extra user. The single test opens the first shop from the ShopActivity grid. It
 * checks the goods order under each sort filter, a category row and a search, then follows the
 * shop as the added user and sees the new count reach the list row. The goods helper snapshots the
 * names that names reads from the adapter, runs an action such as the one category builds, and
 * waits for the list to change. BaseApplication.account is static, so the test sets it and clears
 * it at the end.
 */
package cn.dorrivex.wst.activity.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.TestServer;
import cn.dorrivex.wst.adapter.GoodsAdapter;
import cn.dorrivex.wst.base.BaseApplication;
import cn.dorrivex.wst.dao.Account;
import cn.dorrivex.wst.widget.StaggeredGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShopDetailActivityTest {

	/**
	 * Kept as a string because Account.UserId is assigned this text; the seed row stores it parsed
	 * to a long.
	 */
	private static final String USER = "100000000802";
	private static JSONObject seed;

	@BeforeClass
	public static void startServer() throws Exception {
		// The follower is appended to the seeded Users array before any screen is built.
		seed = TestServer.start().shop.data;
		seed.getJSONArray("Users").put(new JSONObject().put("UserId", Long.parseLong(USER)).put("Account", "shop-follower").put("Password", "123456")
				.put("UserType", 1).put("Avatar", "").put("NickyName", "店铺关注者"));
	}

	/** The goods names the shop shows after action, in order. */
	private static List<String> goods(ShopDetailActivity shop, Runnable action) throws Exception {
		StaggeredGridView grid = (StaggeredGridView) shop.findViewById(R.id.staggered_gridview);
		// The comparison is on the joined text, so an action that leaves the order as it was never
		// satisfies the wait; every action passed in must change what is shown.
		String before = names(grid).toString();
		action.run();
		TestServer.waitFor(() -> !names(grid).toString().equals(before));
		return names(grid);
	}

	private static List<String> names(StaggeredGridView grid) {
		List<String> names = new ArrayList<String>();
		// The cast to GoodsAdapter is needed to reach the typed item and its GoodsName.
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			names.add(((GoodsAdapter) grid.getAdapter()).getItem(i).GoodsName);
		return names;
	}

	/** Taps the category drawer row at flat position. */
	private static Runnable category(ShopDetailActivity shop, int position) {
		// getChildAt takes a visible child, so the flat position must be one the drawer currently
		// shows.
		ExpandableListView list = (ExpandableListView) shop.findViewById(R.id.expandable_listview);
		return () -> {
			list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
			// Runs the work the click posted before the caller starts waiting on the grid.
			shadowOf(Looper.getMainLooper()).idle();
		};
	}

	@Test
	public void aShopShowsItsGoodsInEachOrderByCategoryAndSearchAndIsFollowed() throws Exception {
		ShopActivity shops = Robolectric.buildActivity(ShopActivity.class).setup().visible().get();
		GridView grid = (GridView) shops.findViewById(R.id.gridView);
		TestServer.waitFor(() -> grid.getCount() > 0);
		// Lets the grid lay out its children so getChildAt(0) has a view to click.
		shadowOf(Looper.getMainLooper()).idle();
		grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
		// The intent is kept to deliver the detail screen's result back to the list later.
		Intent intent = shadowOf(shops).getNextStartedActivityForResult().intent;
		ShopDetailActivity shop = Robolectric.buildActivity(ShopDetailActivity.class, intent).setup().visible().get();
		StaggeredGridView goods = (StaggeredGridView) shop.findViewById(R.id.staggered_gridview);
		TestServer.waitFor(() -> goods.getAdapter().getCount() == 3);
		assertEquals(List.of("碎花连衣裙", "纯色长裙", "蕾丝连衣裙"), names(goods));
		// The orders alternate on purpose: each goods call waits for a change, so two consecutive
		// actions may not give the same order. The first price click gives the default order and
		// the second reverses it.
		assertEquals(List.of("蕾丝连衣裙", "纯色长裙", "碎花连衣裙"), goods(shop, () -> shop.findViewById(R.id.filter_putontime).performClick()));
		assertEquals(List.of("碎花连衣裙", "纯色长裙", "蕾丝连衣裙"), goods(shop, () -> shop.findViewById(R.id.filter_price).performClick()));
		assertEquals(List.of("蕾丝连衣裙", "纯色长裙", "碎花连衣裙"), goods(shop, () -> shop.findViewById(R.id.filter_price).performClick()));
		assertEquals(List.of("碎花连衣裙", "纯色长裙", "蕾丝连衣裙"), goods(shop, () -> shop.findViewById(R.id.filter_collect).performClick()));

		TestServer.waitFor(() -> shop.findViewById(R.id.image_menu).isShown());
		assertEquals(List.of("纯色长裙"), goods(shop, category(shop, 2)));
		// Tapping flat row 1 changes what sits at flat row 2, so the same position then filters to
		// a different good.
		category(shop, 1).run();
		assertEquals(List.of("碎花连衣裙"), goods(shop, category(shop, 2)));
		shop.getSearchEdit().setText("蕾丝");
		assertEquals(List.of("蕾丝连衣裙"), goods(shop, () -> shop.getSearchEdit().onEditorAction(EditorInfo.IME_ACTION_SEARCH)));
		goods.performItemClick(goods.getChildAt(1), 1, goods.getAdapter().getItemId(0));
		assertEquals("100000000000000003", shadowOf(shop).getNextStartedActivity().getStringExtra("id"));

		// Following needs a signed-in user; setting the static account directly avoids a login
		// screen.
		BaseApplication.account = new Account();
		BaseApplication.account.UserId = USER;
		TextView followers = (TextView) shop.findViewById(R.id.text_collection_quantity);
		int count = seed.getJSONArray("Shops").getJSONObject(0).getInt("ConcernNumber");
		// the shop's details come apart from its goods, with its name
		TextView name = (TextView) ((View) followers.getParent()).findViewById(R.id.text_shop_name);
		TestServer.waitFor(() -> name.length() > 0);
		assertEquals(String.valueOf(count), followers.getText().toString());
		followers.performClick();
		TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("关注成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The count shown must rise from the seeded ConcernNumber by exactly one once the success
		// dialog is confirmed.
		TestServer.waitFor(() -> followers.getText().toString().equals(String.valueOf(count + 1)));
		assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
		// Hands RESULT_OK to ShopActivity with the original request intent; the list row must then
		// show the same incremented count.
		shadowOf(shops).receiveResult(intent, shadowOf(shop).getResultCode(), null);
		TextView listed = (TextView) grid.getChildAt(0).findViewById(R.id.text_shop_concern_number);
		TestServer.waitFor(() -> listed.getText().toString().equals(String.valueOf(count + 1)));
		// Reset because the static account would otherwise leak into other tests.
		BaseApplication.account = null;
	}
}
