/*
 * Opens overseas goods from the overseas home and checks the details screen. Its header shows the
 * origin flag, tax, freight and dispatch fields, then the first review, the tab switching, the
 * review, shop, follow and share actions, and finally adding to the cart. Two buyers are added so
 * that each test starts with its own empty cart. Single goods go through the quantity screen,
 * which returns its result. Goods sold as a series open a right-hand drawer instead, whose slide
 * is driven by hand. A company account is refused overseas purchases outright.
 */
package cn.dorrivex.wst.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorrivex.wst.Buyers;
import cn.dorrivex.wst.Prompts;
import cn.dorrivex.wst.R;
import cn.dorrivex.wst.Screens;
import cn.dorrivex.wst.TestServer;
import cn.dorrivex.wst.activity.start.LoginActivity;
import cn.dorrivex.wst.activity.start.LoginActivityTest;
import cn.dorrivex.wst.widget.BannersLayout;

import com.android.volley.toolbox.NetworkImageView;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OverseasGoodsDetailActivityTest {

	/**
	 * USER and USER + 1 are separate buyers, so the cart counts of the two tests never mix.
	 */
	private static final long USER = 100000001301L;

	@BeforeClass
	public static void startServer() throws Exception {
		Buyers.add(USER, "overseas-buyer", 0, 0);
		Buyers.add(USER + 1, "overseas-series", 0, 0);
	}

	/** The overseas goods the overseas home opens from a hot row or a grid cell, with its details loaded. */
	private static OverseasGoodsDetailActivity details(int list, int position) throws Exception {
		// list is a view id, the hot list or the grid, and position is the row tapped in it. The
		// started intent is only recorded, so the details screen is built from that intent here.
		OverseasPurchasingActivity home = OverseasPurchasingActivityTest.overseasHome();
		AbsListView goods = (AbsListView) home.findViewById(list);
		goods.performItemClick(goods.getChildAt(position), position, goods.getAdapter().getItemId(position));
		Intent intent = shadowOf(home).getNextStartedActivity();
		OverseasGoodsDetailActivity activity = Robolectric.buildActivity(OverseasGoodsDetailActivity.class, intent).setup().visible().get();
		TestServer.waitFor(() -> !Screens.text(activity, R.id.text_goods_name).isEmpty());
		return activity;
	}

	/** Lets the drawer's slide run to its end (nothing draws here, so its scroll steps are called); whether it is open. */
	private static boolean settled(DrawerLayout drawer) {
		// Three rounds of 500 ms, each followed by a call to the drawer's scroll step, move the
		// slide on, since nothing draws and so nothing calls that step otherwise.
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			drawer.computeScroll();
		}
		shadowOf(Looper.getMainLooper()).idle();
		return drawer.isDrawerOpen(Gravity.RIGHT);
	}

	private static int cartNumber(long userId, String goodsId) throws Exception {
		List<JSONObject> rows = Buyers.rows("Carts", "UserId", userId);
		// Returns the quantity when the user has exactly one cart row and it is for goodsId;
		// otherwise returns minus the row count. So no rows gives 0 and two rows give -2, which
		// never matches a real quantity of 2.
		return rows.size() == 1 && rows.get(0).getString("GoodsId").equals(goodsId) ? rows.get(0).getInt("GoodsNumber") : -rows.size();
	}

	@Test
	public void anOverseasGoodsShowsOriginTaxFreightAndDispatchItsTabsReviewsShopFollowAndShareAndGoesIntoTheCart() throws Exception {
		Buyers.signIn(USER, "overseas-buyer");
		OverseasGoodsDetailActivity activity = details(R.id.list_goods, 0);
		// The review's nickname is filled separately from the goods name, so it gets its own wait.
		TestServer.waitFor(() -> !Screens.text(activity, R.id.text_nickey_name).isEmpty());
		assertEquals("澳洲婴儿奶粉 1 段", Screens.text(activity, R.id.text_goods_name));
		assertEquals(1, ((ViewPager) ((BannersLayout) activity.findViewById(R.id.viewpager_commodity)).getChildAt(0)).getAdapter().getCount());
		assertEquals("228.00", Screens.text(activity, R.id.text_lastest_price));
		assertEquals("268.00", Screens.text(activity, R.id.text_price));
		assertEquals("澳大利亚", Screens.text(activity, R.id.text_provenance));
		assertEquals(TestServer.start().getHost() + "/img/flag-au.png", ((NetworkImageView) activity.findViewById(R.id.image_provenance)).getImageURL());
		// The single-item tax is the sale price times the 11% rate: 228.00 × 0.11 = 25.08.
		assertEquals("25.08", Screens.text(activity, R.id.text_single_goods_tax));
		assertEquals("20.00", Screens.text(activity, R.id.text_freight));
		assertEquals("付款后 3 个工作日内发货", Screens.text(activity, R.id.text_dispatch_time));
		assertEquals("澳大利亚悉尼保税仓", Screens.text(activity, R.id.text_dispatch_place));
		assertEquals("税率 11%，单件税费 = 售价 × 11%；每单税费不超过 50 元免征", Screens.text(activity, R.id.text_taxrate));
		assertEquals("跨境商品须实名购买，下单后不支持七天无理由退货", Screens.text(activity, R.id.text_prompt));
		assertEquals("2条评价", Screens.text(activity, R.id.text_total_evaluate_volume));
		assertEquals("测试用户", Screens.text(activity, R.id.text_nickey_name));
		assertEquals("正品，宝宝很爱喝。", Screens.text(activity, R.id.text_comments));

		assertEquals(ProductDetailsFragment.class, CommodityDetailActivityTest.shownTab(activity));
		activity.findViewById(R.id.text_specifications).performClick();
		assertEquals(SpecificationsFragment.class, CommodityDetailActivityTest.shownTab(activity));
		activity.findViewById(R.id.text_label_packing_list).performClick();
		assertEquals(PackingListFragment.class, CommodityDetailActivityTest.shownTab(activity));
		activity.findViewById(R.id.text_product_details).performClick();
		assertEquals(ProductDetailsFragment.class, CommodityDetailActivityTest.shownTab(activity));

		activity.findViewById(R.id.text_total_evaluate_volume).performClick();
		Intent reviews = shadowOf(activity).getNextStartedActivity();
		assertEquals(EvaluatesActivity.class.getName(), reviews.getComponent().getClassName());
		// The reviews screen receives the goods id.
		assertEquals("100000000000000009", reviews.getStringExtra("id"));
		activity.findViewById(R.id.text_goto_store).performClick();
		// The shop button opens the goods' shop, id 2004.
		assertEquals("2004", shadowOf(activity).getNextStartedActivity().getStringExtra("id"));

		int followers = Buyers.rows("Goods", "Id", "100000000000000009").get(0).getInt("CollectionVolume");
		activity.findViewById(R.id.text_collection_volume).performClick();
		Prompts.ok("关注成功");
		TestServer.waitFor(() -> Screens.text(activity, R.id.text_collection_volume).equals(String.valueOf(followers + 1)));

		activity.findViewById(R.id.image_menu).performClick();
		// Share goes through two popups: the menu's more-share entry, then the one that shares to
		// WeChat. Nothing is asserted; the clicks just have to run.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.widget_more_share).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.widget_share_weixin).performClick();

		activity.findViewById(R.id.text_add_cart).performClick();
		// Adding single goods opens the quantity screen for a result.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		GoodsNumberActivity picker = Robolectric.buildActivity(GoodsNumberActivity.class, pick).setup().get();
		picker.findViewById(R.id.image_plus).performClick();
		picker.findViewById(R.id.text_submit).performClick();
		// The picker's result is fed back by hand, because only the intent was recorded and the
		// picker was built separately.
		shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// The badge counts cart lines, 1 here, while the row holds 2 pieces after one tap on plus.
		TestServer.waitFor(() -> "1".equals(Screens.text(activity, R.id.text_cart_number)));
		assertEquals(2, cartNumber(USER, "100000000000000009"));
	}

	@Test
	public void aSeriesGoodsGoesIntoTheCartThroughTheDrawerAndACompanyAccountIsRefused() throws Exception {
		Buyers.signIn(USER + 1, "overseas-series");
		// Grid cell 3 is a series goods with no reviews.
		OverseasGoodsDetailActivity activity = details(R.id.grid_goods, 3);
		assertEquals("韩国保湿面霜", Screens.text(activity, R.id.text_goods_name));
		assertTrue(activity.findViewById(R.id.text_not_evaluate).isShown());
		// For series goods, add-to-cart opens the drawer instead of the quantity screen.
		activity.findViewById(R.id.text_add_cart).performClick();
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		assertTrue(settled(drawer));
		View series = activity.findViewById(R.id.layout_specification);
		ListView items = (ListView) series.findViewById(R.id.list_sub_group_name);
		TestServer.waitFor(() -> items.getAdapter() != null);
		// The list gets a size by hand so that it creates its rows in this headless run.
		items.layout(0, 0, 480, 2000);
		items.getChildAt(0).findViewById(R.id.image_plus).performClick();
		items.getChildAt(0).findViewById(R.id.image_plus).performClick();
		assertEquals("318.00", ((TextView) series.findViewById(R.id.text_goods_price_count)).getText().toString());
		series.findViewById(R.id.text_add_cart).performClick();
		TestServer.waitFor(() -> "1".equals(Screens.text(activity, R.id.text_cart_number)));
		// The two plus taps leave one cart row of 2, and the drawer closes after the add.
		assertEquals(2, cartNumber(USER + 1, "100000000000001201"));
		assertTrue(!settled(drawer));

		LoginActivity company = LoginActivityTest.signIn("company", "123456");
		// The sign-in is complete once the sign-in screen finishes, and only then is the company
		// account in place.
		TestServer.waitFor(company::isFinishing);
		activity.findViewById(R.id.text_add_cart).performClick();
		assertTrue(Prompts.find("企业用户不能购买海外商品") != null);
		// The refusal shows a prompt and leaves the drawer closed.
		assertTrue(!drawer.isDrawerOpen(Gravity.RIGHT));
	}
}
