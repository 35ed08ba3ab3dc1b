package cn.dorrivex.wst.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.TestServer;
import cn.dorrivex.wst.activity.MainActivity;
import cn.dorrivex.wst.base.BaseApplication;
import cn.dorrivex.wst.dao.Account;
import cn.dorrivex.wst.helper.StringHelper;
import cn.dorrivex.wst.widget.BannersLayout;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommodityDetailActivityTest {

	private static final String USER = "100000000803";
	private static JSONObject seed;

	@BeforeClass
	public static void startServer() throws Exception {
		seed = TestServer.start().shop.data;
		seed.getJSONArray("Users").put(new JSONObject().put("UserId", Long.parseLong(USER)).put("Account", "goods-buyer").put("Password", "123456")
				.put("UserType", 1).put("Avatar", "").put("NickyName", "买家"));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The detail screen of goods id with its details and first review loaded. */
	private static CommodityDetailActivity details(String id) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommodityDetailActivity.class).putExtra("id", id);
		return loaded(Robolectric.buildActivity(CommodityDetailActivity.class, intent).setup().visible().get());
	}

	private static CommodityDetailActivity loaded(CommodityDetailActivity activity) throws Exception {
		TestServer.waitFor(() -> !text(activity, R.id.text_goods_name).isEmpty() && !text(activity, R.id.text_nickey_name).isEmpty());
		return activity;
	}

	/** The detail tab fragment the user sees. */
	private static Class<?> shownTab(CommodityDetailActivity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		Class<?> shown = null;
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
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
		TestServer.waitFor(() -> modules.getChildCount() > 1);
		((GridView) modules.getChildAt(1).findViewById(R.id.grid_module)).getChildAt(0).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		CommodityDetailActivity activity = loaded(Robolectric.buildActivity(CommodityDetailActivity.class, intent).setup().visible().get());
		JSONObject goods = seed.getJSONArray("Goods").getJSONObject(0);
		assertEquals(goods.getString("GoodsName"), text(activity, R.id.text_goods_name));
		assertEquals(2, ((ViewPager) ((BannersLayout) activity.findViewById(R.id.viewpager_commodity)).getChildAt(0)).getAdapter().getCount());
		assertEquals(StringHelper.formatMoney(79), text(activity, R.id.text_lastest_price));
		assertEquals(StringHelper.formatMoney(129), text(activity, R.id.text_price));
		assertEquals("500", text(activity, R.id.text_stock_number));
		assertEquals(2, ((ListView) activity.findViewById(R.id.list_series_price)).getCount());
		assertEquals(activity.getString(R.string.format_reviews_number, 4), text(activity, R.id.text_total_evaluate_volume));
		assertEquals("示例贸易", text(activity, R.id.text_nickey_name));
		assertEquals("3.3", text(activity, R.id.text_total_evaluate_number));

		assertEquals(ProductDetailsFragment.class, shownTab(activity));
		activity.findViewById(R.id.text_specifications).performClick();
		assertEquals(SpecificationsFragment.class, shownTab(activity));
		activity.findViewById(R.id.text_label_packing_list).performClick();
		assertEquals(PackingListFragment.class, shownTab(activity));
		assertEquals("连衣裙 × 1\n\n吊牌 × 1", text(activity, R.id.text_packing_list).trim());
		activity.findViewById(R.id.text_product_details).performClick();
		assertEquals(ProductDetailsFragment.class, shownTab(activity));

		activity.findViewById(R.id.text_goto_store).performClick();
		Intent shop = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("2001", shop.getStringExtra("id"));

		BaseApplication.account = new Account();
		BaseApplication.account.UserId = USER;
		int followers = goods.getInt("CollectionVolume");
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		activity.findViewById(R.id.text_collection_volume).performClick();
		TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		assertEquals("关注成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestServer.waitFor(() -> text(activity, R.id.text_collection_volume).equals(String.valueOf(followers + 1)));
		BaseApplication.account = null;

		activity.findViewById(R.id.image_menu).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.widget_more_share).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.widget_share_weixin).performClick();
		assertEquals("分享功能暂不可用", ShadowToast.getTextOfLatestToast());
	}
}
