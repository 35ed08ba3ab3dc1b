package cn.dorrivex.wst.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.TestServer;
import cn.dorrivex.wst.dao.Module;
import cn.dorrivex.wst.widget.BannersLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static JSONObject seed;

	@BeforeClass
	public static void startServer() {
		seed = TestServer.start().shop.data;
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
		assertEquals(homeModules.length(), modules.getAdapter().getCount() - modules.getHeaderViewsCount());
		Module first = (Module) modules.getAdapter().getItem(modules.getHeaderViewsCount());
		assertEquals(homeModules.getJSONObject(0).getString("Title"), first.Title);
		assertTrue(activity.getSearchEdit().isShown());

		int[] tabs = { R.id.btn_home, R.id.btn_classity, R.id.btn_find, R.id.btn_cart, R.id.btn_self };
		int[] titles = { 0, 0, R.string.titlebar_find, R.string.titlebar_cart, R.string.titlebar_self };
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
	}
}
