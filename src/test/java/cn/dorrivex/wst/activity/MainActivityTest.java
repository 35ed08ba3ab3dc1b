/*
 * Tests the main screen against the shared shop server. The home tab's banners and modules must
 * match the seed data, and each tab button must move the pager and set its title. Signing in from
 * the cart tab must fill the cart and badge and survive recreation. Back must ask before leaving
 * and keep the account only with auto-login, and the update check must run only once. seed is the
 * server's live data, so a test that changes it restores it in finally.
 */
package cn.dorrivex.wst.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorrivex.wst.Buyers;
import cn.dorrivex.wst.Prompts;
import cn.dorrivex.wst.R;
import cn.dorrivex.wst.TestServer;
import cn.dorrivex.wst.activity.cart.WSTCartFragment;
import cn.dorrivex.wst.activity.start.LoginActivity;
import cn.dorrivex.wst.base.BaseApplication;
import cn.dorrivex.wst.widget.LoadingDialog;
import cn.dorrivex.wst.dao.Module;
import cn.dorrivex.wst.helper.DBHelper;
import cn.dorrivex.wst.server.Shop;
import cn.dorrivex.wst.widget.BannersLayout;

import java.io.File;
import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static Shop shop;
	/**
	 * This is the same object the server answers from, so a change here changes the server's
	 * replies.
	 */
	private static JSONObject seed;

	@BeforeClass
	public static void startServer() {
		shop = TestServer.start().shop;
		seed = shop.data;
	}

	@Test
	public void opensOnHomeWithServerDataAndEachTabOpens() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.scrollview);
		assertEquals(0, pager.getCurrentItem());

		ViewPager banners = (ViewPager) ((BannersLayout) activity.findViewById(R.id.banners_layout)).getChildAt(0);
		ListView modules = (ListView) activity.findViewById(R.id.list_columns);
		TestServer.waitFor(() -> banners.getAdapter() != null && banners.getAdapter().getCount() > 0);
		assertEquals(seed.getJSONObject("Banners").getJSONArray("Home").length(), banners.getAdapter().getCount());
		JSONArray homeModules = seed.getJSONObject("Modules").getJSONArray("Home");
		// Header views come before the modules in the adapter, so they are left out of the count,
		// and the first module sits at index getHeaderViewsCount().
		assertEquals(homeModules.length(), modules.getAdapter().getCount() - modules.getHeaderViewsCount());
		Module first = (Module) modules.getAdapter().getItem(modules.getHeaderViewsCount());
		assertEquals(homeModules.getJSONObject(0).getString("Title"), first.Title);
		assertTrue(activity.getSearchEdit().isShown());

		int[] tabs = { R.id.btn_home, R.id.btn_classity, R.id.btn_find, R.id.btn_cart, R.id.btn_self };
		int[] titles = { 0, 0, R.string.titlebar_find, R.string.titlebar_cart, R.string.titlebar_self };
		// Tabs are tapped from last to first, so each tap moves the pager away from the previous
		// tab. A 0 in titles marks home and classify, which show the search box instead of a
		// title.
		for (int i = tabs.length - 1; i >= 0; i--) {
			activity.findViewById(tabs[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(i, pager.getCurrentItem());
			TextView title = (TextView) activity.findViewById(R.id.text_title);
			if (titles[i] != 0) {
				assertEquals(activity.getString(titles[i]), title.getText().toString());
			} else {
				assertTrue(activity.getSearchEdit().isShown());
			}
		}
		// Setting the pager directly must also update the tab buttons' selection and the
		// activity's position field.
		pager.setCurrentItem(3);
		assertTrue(activity.findViewById(R.id.btn_cart).isSelected() && !activity.findViewById(R.id.btn_home).isSelected());
		assertEquals(3, activity.position);
	}

	@Test
	public void signingInFromTheCartTabShowsTheAccountsCartAndItsCountOnTheBadge() throws Exception {
		// After a sign-out start, the cart shows its login entry and the badge stays hidden.
		Buyers.signOut();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
		MainActivity activity = controller.get();
		TextView badge = (TextView) activity.findViewById(R.id.text_cart_number);
		activity.findViewById(R.id.btn_cart).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, badge.getVisibility());

		View cart = TestServer.fragment(activity.getSupportFragmentManager(), WSTCartFragment.class).getView();
		cart.findViewById(R.id.text_login).performClick();
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The main screen is paused while login runs and resumed after the result, in the same
		// order as when coming back from the login screen.
		controller.pause();
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((EditText) screen.findViewById(R.id.edit_account)).setText("test");
		((EditText) screen.findViewById(R.id.edit_password)).setText("123456");
		screen.findViewById(R.id.btn_login).performClick();
		// The login screen finishes itself only after the server has accepted the account and
		// password.
		TestServer.waitFor(screen::isFinishing);
		shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
		controller.resume();

		ListView goods = (ListView) cart.findViewById(R.id.list_goods);
		// The expected count is the server's Carts rows for user 100000000001, the cart the
		// signed-in account must show.
		int rows = shop.rows("Carts", "UserId", "100000000001").size();
		TestServer.waitFor(() -> goods.getAdapter().getCount() == rows && badge.isShown());
		assertEquals(String.valueOf(rows), badge.getText().toString());
		assertTrue(cart.findViewById(R.id.cart_layou).isShown());

		// turned, the screen comes back with the cart pages it had
		MainActivity turned = controller.recreate().get();
		turned.findViewById(R.id.btn_cart).performClick();
		View page = TestServer.fragment(turned.getSupportFragmentManager(), WSTCartFragment.class).getView();
		TestServer.waitFor(() -> ((ListView) page.findViewById(R.id.list_goods)).getAdapter().getCount() == rows);
		assertTrue(page.findViewById(R.id.cart_layou).isShown());
	}

	@Test
	public void backAsksFirstAndSignsOutUnlessAutoLoginIsOn() throws Exception {
		for (boolean autoLogin : new boolean[] { false, true }) {
			// The account is saved again in each round, because the round without auto-login ends
			// with it cleared.
			DBHelper.saveAccount("100000000001", "test", new JSONObject("{UserType:1}"));
			BaseApplication.account = DBHelper.getAccount();
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			// The preference is written after setup and before back, and it decides at exit
			// whether the account is kept.
			activity.getSharedPreferences("info.xml", Context.MODE_PRIVATE).edit().putBoolean("isAutoLogin", autoLogin).commit();

			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// Cancelling must leave the screen open; only the later OK may finish it.
			Prompts.click(activity.getString(R.string.dialog_exit), DialogInterface.BUTTON_NEGATIVE);
			assertFalse(activity.isFinishing());

			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			Prompts.ok(activity.getString(R.string.dialog_exit));
			assertTrue(activity.isFinishing());
			assertEquals(autoLogin, DBHelper.getAccount() != null);
			assertEquals(autoLogin, BaseApplication.account != null);
		}
	}

	@Test
	public void theStartChecksForAnUpdateOnceAndRefusesAPackageNotSignedLikeTheApp() throws Exception {
		JSONObject android = seed.getJSONObject("Version").getJSONObject("Android");
		// A version above the seed's 1.0 makes the server report an update, and the finally puts
		// 1.0 back for other tests.
		android.put("Version", "1.1");
		Field isFirst = MainActivity.class.getDeclaredField("isFirst");
		isFirst.setAccessible(true);
		// isFirst is a private static field; setting it to true makes this start check for an
		// update.
		isFirst.set(null, true);
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			String update = activity.getString(R.string.dialog_version_update);
			// the home and classify tabs close the loading prompt they share with the download when
			// their pages arrive: let them arrive first, so that only the download closes it
			ViewPager banners = (ViewPager) ((BannersLayout) activity.findViewById(R.id.banners_layout)).getChildAt(0);
			ExpandableListView levelTwo = (ExpandableListView) activity.findViewById(R.id.list_context);
			TestServer.waitFor(() -> banners.getAdapter() != null && levelTwo.getExpandableListAdapter() != null);
			Prompts.ok(update);
			// The download ending closes the shared loading prompt, so this waits until the
			// download is over.
			TestServer.waitFor(() -> !LoadingDialog.getInstance(activity).isShowing());
			assertTrue(BaseApplication.root.isDirectory());
			// Neither an install screen nor an update.apk is left behind: the downloaded package
			// has been refused.
			assertNull(shadowOf(activity).getNextStartedActivity());
			assertFalse(new File(BaseApplication.root, "update.apk").exists());

			// Forgetting earlier dialogs lets find see only those of this second start, which must
			// not prompt again. The sleep and idle give a reply time to arrive if one were
			// requested.
			ShadowDialog.reset();
			Robolectric.buildActivity(MainActivity.class).setup();
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(Prompts.find(update));
		} finally {
			android.put("Version", "1.0");
		}
	}
}
