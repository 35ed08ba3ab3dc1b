/*
 * Exercises the goods detail screen against the test server. It covers the loaded fields, the
 * three detail tabs, opening the shop, following, sharing and surviving recreation. It also covers
 * adding plain and series goods to the cart through the quantity picker and the specification
 * drawer, and the prompts that block an add. Tests share the static seed, which is the server's
 * live data, so rows added or edited here change later answers. Each test that signs in sets the
 * account back to null at its end so the next one starts signed out.
 */
package cn.dorrivex.wst.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorrivex.wst.Buyers;
import cn.dorrivex.wst.R;
import cn.dorrivex.wst.Screens;
import cn.dorrivex.wst.TestServer;
import cn.dorrivex.wst.activity.MainActivity;
import cn.dorrivex.wst.activity.cart.CartFragment;
import cn.dorrivex.wst.activity.start.LoginActivity;
import cn.dorrivex.wst.base.BaseApplication;
import cn.dorrivex.wst.dao.Account;
import cn.dorrivex.wst.helper.StringHelper;
import cn.dorrivex.wst.widget.BannersLayout;
import cn.dorrivex.wst.widget.LoadingDialog;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommodityDetailActivityTest {

	/**
	 * Two separate buyers keep the cart rows and badge counts of one test from leaking into the
	 * other's assertions.
	 */
	private static final String USER = "100000000803", BUYER = "100000000804";
	/**
	 * Set once per class and read by every test, both for expected values and to edit server rows
	 * in place.
	 */
	private static JSONObject seed;

	@BeforeClass
	public static void startServer() throws Exception {
		// The buyers are appended to the server's user rows so that Buyers.signIn can later log in
		// as them.
		seed = TestServer.start().shop.data;
		seed.getJSONArray("Users").put(new JSONObject().put("UserId", Long.parseLong(USER)).put("Account", "goods-buyer").put("Password", "123456")
				.put("UserType", 1).put("Avatar", "").put("NickyName", "买家"));
		seed.getJSONArray("Users").put(new JSONObject().put("UserId", Long.parseLong(BUYER)).put("Account", "stock-buyer").put("Password", "123456")
				.put("UserType", 1).put("Avatar", "").put("NickyName", "买家二"));
	}

	/** The detail screen of goods id with its details and first review loaded. */
	static CommodityDetailActivity details(String id) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommodityDetailActivity.class).putExtra("id", id);
		// Other test classes reuse this helper, so it returns only once the goods name has been
		// filled from the server's answer.
		return loaded(Robolectric.buildActivity(CommodityDetailActivity.class, intent).setup().visible().get());
	}

	private static CommodityDetailActivity loaded(CommodityDetailActivity activity) throws Exception {
		TestServer.waitFor(() -> !Screens.text(activity, R.id.text_goods_name).isEmpty());
		return activity;
	}

	/** The detail tab fragment the user sees. */
	static Class<?> shownTab(FragmentActivity activity) {
		// Pending fragment transactions only commit when the main looper runs, so it is idled
		// before the fragments are inspected.
		shadowOf(Looper.getMainLooper()).idle();
		Class<?> shown = null;
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			// At most one fragment in the detail container may be visible, which the assertion
			// enforces. The method returns null if none is shown.
			if (fragment != null && fragment.getId() == R.id.layout_detail && fragment.getView().isShown()) {
				assertEquals(null, shown);
				shown = fragment.getClass();
			}
		}
		return shown;
	}

	@Test
	public void aGoodsShowsItsDetailsAndTabsOpensItsShopIsFollowedAndShared() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		ListView modules = (ListView) main.findViewById(R.id.list_columns);
		// The second module's grid is read, so the list must hold more than one child before the
		// first goods cell is tapped.
		TestServer.waitFor(() -> modules.getChildCount() > 1);
		((GridView) modules.getChildAt(1).findViewById(R.id.grid_module)).getChildAt(0).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		ActivityController<CommodityDetailActivity> controller = Robolectric.buildActivity(CommodityDetailActivity.class, intent).setup().visible();
		CommodityDetailActivity activity = loaded(controller.get());
		JSONObject goods = seed.getJSONArray("Goods").getJSONObject(0);
		assertEquals(goods.getString("GoodsName"), Screens.text(activity, R.id.text_goods_name));
		// The banners layout wraps a ViewPager as its first child, and this goods has two images
		// in it.
		assertEquals(2, ((ViewPager) ((BannersLayout) activity.findViewById(R.id.viewpager_commodity)).getChildAt(0)).getAdapter().getCount());
		assertEquals(StringHelper.formatMoney(79), Screens.text(activity, R.id.text_lastest_price));
		assertEquals(StringHelper.formatMoney(129), Screens.text(activity, R.id.text_price));
		assertEquals(goods.getString("StockNumber"), Screens.text(activity, R.id.text_stock_number));
		assertEquals(2, ((ListView) activity.findViewById(R.id.list_series_price)).getCount());
		assertEquals(activity.getString(R.string.format_reviews_number, 4), Screens.text(activity, R.id.text_total_evaluate_volume));
		// The shop's name and score come from a later answer than the goods details, so they get
		// their own wait.
		TestServer.waitFor(() -> !Screens.text(activity, R.id.text_nickey_name).isEmpty());
		assertEquals("示例贸易", Screens.text(activity, R.id.text_nickey_name));
		assertEquals("3.3", Screens.text(activity, R.id.text_total_evaluate_number));

		assertEquals(ProductDetailsFragment.class, shownTab(activity));
		activity.findViewById(R.id.text_specifications).performClick();
		assertEquals(SpecificationsFragment.class, shownTab(activity));
		activity.findViewById(R.id.text_label_packing_list).performClick();
		assertEquals(PackingListFragment.class, shownTab(activity));
		assertEquals("连衣裙 × 1\n\n吊牌 × 1", Screens.text(activity, R.id.text_packing_list).trim());
		activity.findViewById(R.id.text_product_details).performClick();
		assertEquals(ProductDetailsFragment.class, shownTab(activity));

		activity.findViewById(R.id.text_goto_store).performClick();
		Intent shop = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("2001", shop.getStringExtra("id"));

		// Following needs an account, so one is set directly with the seeded buyer's id instead of
		// going through sign-in.
		BaseApplication.account = new Account();
		BaseApplication.account.UserId = USER;
		int followers = goods.getInt("CollectionVolume");
		// The latest dialog may be left over from earlier steps, so it is captured first and the
		// wait compares against it.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		activity.findViewById(R.id.text_collection_volume).performClick();
		TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		assertEquals("关注成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The follower count only moves after the dialog is confirmed: it is expected to reach the
		// seeded CollectionVolume plus one.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestServer.waitFor(() -> Screens.text(activity, R.id.text_collection_volume).equals(String.valueOf(followers + 1)));
		BaseApplication.account = null;

		activity.findViewById(R.id.image_menu).performClick();
		// Opens the share entry of the more menu and then the share target. Nothing is asserted,
		// so only a thrown exception would fail here.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.widget_more_share).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.widget_share_weixin).performClick();

		// turned, the screen comes back with its details and the drawer of this goods
		CommodityDetailActivity turned = loaded(controller.recreate().get());
		// After recreation the specification drawer fragment is restored. The wait requires both
		// the fragment and its inflated view before the goods id text is read.
		TestServer.waitFor(() -> turned.getSupportFragmentManager().findFragmentById(R.id.layout_specification) != null
				&& turned.getSupportFragmentManager().findFragmentById(R.id.layout_specification).getView() != null);
		assertEquals(turned.getString(R.string.format_series_goods_id, goods.getString("Id")),
				Screens.text(turned.getSupportFragmentManager().findFragmentById(R.id.layout_specification).getView(), R.id.text_goods_id));
	}

	/** The server's cart row of goods id for user, or null. */
	private static JSONObject cartRow(String user, String id) throws Exception {
		// Scans the seed's Carts rows linearly, comparing ids as strings; getString also reads
		// numeric values as text.
		for (int i = 0; i < seed.getJSONArray("Carts").length(); i++) {
			JSONObject row = seed.getJSONArray("Carts").getJSONObject(i);
			if (row.getString("UserId").equals(user) && row.getString("GoodsId").equals(id))
				return row;
		}
		return null;
	}

	/** Taps add to cart on plain goods, picks number in the quantity screen and sends it back. */
	private static void addPlain(CommodityDetailActivity activity, String number) throws Exception {
		// Assumes plain goods, where add to cart starts the quantity screen; series goods open the
		// drawer instead.
		activity.findViewById(R.id.text_add_cart).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		GoodsNumberActivity picker = Robolectric.buildActivity(GoodsNumberActivity.class, intent).setup().get();
		((EditText) picker.findViewById(R.id.edit_number)).setText(number);
		picker.findViewById(R.id.text_submit).performClick();
		// The picker's result is fed back by hand, since Robolectric does not deliver results
		// between separately built activities.
		shadowOf(activity).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** A phone screen tall enough for the series drawer's item list. */
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void plainAndSeriesGoodsGoIntoTheCartBetweenMinimumAndStockAndTheCartOpens() throws Exception {
		// the badge counts the cart the app keeps, which a sign-in empties: it then shows only this buyer's cart
		Buyers.signIn(Long.parseLong(USER), "goods-buyer");
		CommodityDetailActivity plain = details("100000000000000004");
		TextView badge = (TextView) plain.findViewById(R.id.text_cart_number);
		// Starting at 0 shows the sign-in has cleared any earlier cart before this add is counted.
		TestServer.waitFor(() -> badge.getText().toString().equals("0"));
		plain.findViewById(R.id.text_add_cart).performClick();
		Intent intent = shadowOf(plain).getNextStartedActivity();
		// startNumber is this goods' minimum order, 2, so the picker opens at 2 with minus
		// disabled; plus then moves it to 3.
		assertEquals(2, intent.getIntExtra("startNumber", 0));
		GoodsNumberActivity picker = Robolectric.buildActivity(GoodsNumberActivity.class, intent).setup().get();
		EditText number = (EditText) picker.findViewById(R.id.edit_number);
		assertEquals("2", number.getText().toString());
		assertFalse(picker.findViewById(R.id.image_minus).isEnabled());
		picker.findViewById(R.id.image_plus).performClick();
		assertEquals("3", number.getText().toString());
		// A typed quantity above the picker's upper bound is clamped at once: 900 becomes 800.
		number.setText("900");
		assertEquals("800", number.getText().toString());
		number.setText("5");
		picker.findViewById(R.id.text_submit).performClick();
		shadowOf(plain).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// The badge counts cart rows, not pieces: five of one goods is one row.
		TestServer.waitFor(() -> badge.getText().toString().equals("1"));
		assertEquals(5, cartRow(USER, "100000000000000004").getInt("GoodsNumber"));

		// the series sells from three pieces: two of one item and one of another make three
		JSONObject tier = TestServer.start().shop.find("Goods", "Id", "100000000000000011").getJSONArray("SeriesPrice").getJSONObject(0);
		// Raising the tier's start number to 3 makes an add of fewer pieces fail. That is why the
		// three plus taps below are split two and one across the items.
		tier.put("StartNumber", 3);
		CommodityDetailActivity series = details("100000000000000011");
		series.findViewById(R.id.text_add_cart).performClick();
		// The drawer opens through a posted transaction, so the looper is idled before its item
		// list is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView items = (ListView) series.findViewById(R.id.list_sub_group_name);
		TestServer.waitFor(() -> items.getChildCount() == 2);
		items.getChildAt(0).findViewById(R.id.image_plus).performClick();
		items.getChildAt(0).findViewById(R.id.image_plus).performClick();
		items.getChildAt(1).findViewById(R.id.image_plus).performClick();
		// The drawer totals all items together: 3 pieces at 39 each give the price 117.
		assertEquals(series.getString(R.string.format_goods_number_count, 3), Screens.text(series, R.id.text_goods_number_count));
		assertEquals(StringHelper.formatMoney(3 * 39), Screens.text(series, R.id.text_goods_price_count));
		series.findViewById(R.id.layout_specification).findViewById(R.id.text_add_cart).performClick();
		TextView seriesBadge = (TextView) series.findViewById(R.id.text_cart_number);
		// One plain row plus two series item rows give a badge of 3.
		TestServer.waitFor(() -> seriesBadge.getText().toString().equals("3"));
		// The tier is set back to a start number of 1 once the add has gone through, so later
		// tests see a minimum of one.
		tier.put("StartNumber", 1);
		assertEquals(2, cartRow(USER, "100000000000001101").getInt("GoodsNumber"));
		assertEquals(1, cartRow(USER, "100000000000001102").getInt("GoodsNumber"));

		series.findViewById(R.id.image_goto_cart).performClick();
		Intent cart = shadowOf(series).getNextStartedActivity();
		ActivityController<ShoppingCartActivity> cartController = Robolectric.buildActivity(ShoppingCartActivity.class, cart).setup().visible();
		ShoppingCartActivity cartScreen = cartController.get();
		ListView rows = (ListView) cartScreen.findViewById(R.id.list_goods);
		// the cart shows the cart it keeps at once: wait for the server's, which closes the screen's loading prompt
		TestServer.waitFor(() -> rows.getCount() == 3 && !LoadingDialog.getInstance(cartScreen).isShowing());
		TextView total = (TextView) ((View) cartScreen.findViewById(R.id.checkbox_all_select).getParent()).findViewById(R.id.text_price);
		// The plain goods gives 5 × 69 = 345 and the two series rows give 3 × 39 = 117, so the
		// total is 462.
		assertEquals(cartScreen.getString(R.string.format_price_count, 5 * 69 + 3 * 39.0), total.getText().toString());
		// turned, the cart screen holds one cart, the one it had
		assertEquals(1, cartController.recreate().get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof CartFragment).count());
		BaseApplication.account = null;
	}

	/** The message of the prompt that action shows. */
	private static String prompt(Runnable action) {
		// The latest dialog is captured before the action, so a prompt left over from an earlier
		// step can't pass the check.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		action.run();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != before);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void addingNeedsSignInStockAtTheMinimumAChosenItemAndStockLeft() throws Exception {
		// Signed out, add to cart goes straight to the login screen and shows no prompt.
		BaseApplication.account = null;
		CommodityDetailActivity goods = details("100000000000000007");
		goods.findViewById(R.id.text_add_cart).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(goods).getNextStartedActivity().getComponent().getClassName());

		Buyers.signIn(Long.parseLong(BUYER), "stock-buyer");
		CommodityDetailActivity soldOut = details("100000000000000003");
		// Goods 3 has no stock, so the add shows the stock prompt and starts no quantity screen.
		assertEquals(soldOut.getString(R.string.dialog_stock_space), prompt(() -> soldOut.findViewById(R.id.text_add_cart).performClick()));
		assertNull(shadowOf(soldOut).getNextStartedActivity());
		// in its drawer, plus keeps the start number and a typed quantity stays as typed
		soldOut.findViewById(R.id.text_specification).performClick();
		View drawer = soldOut.findViewById(R.id.layout_specification);
		EditText quantity = (EditText) drawer.findViewById(R.id.edit_goods_number);
		drawer.findViewById(R.id.image_plus).performClick();
		assertEquals("1", quantity.getText().toString());
		quantity.setText("2");
		assertEquals("2", quantity.getText().toString());
		// The drawer's add runs the same stock check, whatever quantity has been typed.
		assertEquals(soldOut.getString(R.string.dialog_stock_space), prompt(() -> drawer.findViewById(R.id.text_add_cart).performClick()));
		CommodityDetailActivity series = details("100000000000000011");
		// With no item chosen in the series drawer, the add is refused with the prompt for a zero
		// count. The prompt is formatted with 1.
		assertEquals(series.getString(R.string.dialog_goods_number_zero, 1),
				prompt(() -> series.findViewById(R.id.layout_specification).findViewById(R.id.text_add_cart).performClick()));

		goods = details("100000000000000007");
		TextView badge = (TextView) goods.findViewById(R.id.text_cart_number);
		// The stock is read from the live seed, so the first add takes exactly all of it.
		int stock = TestServer.start().shop.find("Goods", "Id", "100000000000000007").getInt("StockNumber");
		addPlain(goods, String.valueOf(stock));
		TestServer.waitFor(() -> badge.getText().toString().equals("1"));
		addPlain(goods, "1");
		// The second add of one more piece is refused by the server with a toast, and the cart row
		// keeps the full stock as its quantity.
		TestServer.waitFor(() -> "库存不足".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(stock, cartRow(BUYER, "100000000000000007").getInt("GoodsNumber"));
		BaseApplication.account = null;
	}
}
