/*
 * Drives the market screens against the local test server and checks what they show from its seed
 * rows. The featured list, its banners and the province and city filter lead to the search results
 * screen, and the title search pages through results ten at a time. The class shares one static
 * seed object with the server, so a test that adds rows to it removes them again before it ends.
 * The helpers open the results screen, wait for its first page, and pull the list up with
 * synthetic touch events to ask for further pages.
 */
package cn.dorrivex.wst.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorrivex.wst.Prompts;
import cn.dorrivex.wst.R;
import cn.dorrivex.wst.Screens;
import cn.dorrivex.wst.TestServer;
import cn.dorrivex.wst.activity.MainActivity;
import cn.dorrivex.wst.widget.BannersLayout;
import cn.dorrivex.wst.widget.PullToRefreshListView;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MarketActivityTest {

	/**
	 * The server's live data: changes made here are what the server answers with on its next
	 * request.
	 */
	private static JSONObject seed;

	@BeforeClass
	public static void startServer() {
		seed = TestServer.start().shop.data;
	}

	/** The search results screen with its first page. */
	private static GlobalMarketSearchActivity results(Activity from) throws Exception {
		// The refreshable list holds two rows that are not markets: position 0, and the last one.
		// So more than two rows means at least one market has arrived, and the assertions subtract
		// 2 to count the markets.
		GlobalMarketSearchActivity search = Screens.open(from, GlobalMarketSearchActivity.class);
		ListView list = ((PullToRefreshListView) search.findViewById(R.id.listview)).getRefreshableView();
		TestServer.waitFor(() -> list.getCount() > 2);
		return search;
	}

	/** Drags a finger on view through the heights ys and lifts it. */
	private static void drag(View view, int... ys) {
		// All events share one timestamp for down and event time, and x stays at 100. For heights
		// 400, 300, -600, -1600 the loop sends DOWN at 400, then MOVE at 300, -600 and -1600, then
		// UP at -1600. That makes one more event than there are heights, and the UP reuses the
		// last height.
		long time = SystemClock.uptimeMillis();
		for (int i = 0; i <= ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 100, ys[Math.min(i, ys.length - 1)], 0));
		}
		// Runs whatever the touches posted to the main looper, such as starting a page request.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Scrolls the results list to its end, then pulls it further up (the screen ends the last pull 40 ms after its page). */
	private static void pullUp(GlobalMarketSearchActivity search) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
		View list = search.findViewById(R.id.listview);
		// The first drag sweeps the finger 2000 pixels upward to reach the end of the list. The
		// second drag starts a fresh gesture that pulls past the end, which is what asks for the
		// next page.
		drag(list, 400, 300, -600, -1600);
		drag(list, 400, 350, 0);
	}

	@Test
	public void featuredMarketsAndTheProvinceAndCityFilterFindAMarket() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		GridView grid = (GridView) main.findViewById(R.id.grid_home_menu);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		MarketActivity markets = Screens.open(main, MarketActivity.class);
		ListView list = (ListView) markets.findViewById(R.id.listview);
		TestServer.waitFor(() -> list.getCount() > 1);
		// The header rows are left out of the count, so it should equal the number of seeded
		// markets.
		assertEquals(seed.getJSONArray("Markets").length(), list.getCount() - list.getHeaderViewsCount());
		ViewPager banners = (ViewPager) ((BannersLayout) markets.findViewById(R.id.banners_layout)).getChildAt(0);
		assertEquals(2, banners.getAdapter().getCount());
		banners.getChildAt(0).performClick();
		// The first banner opens a screen whose id extra is the banner's target market.
		assertEquals("1001", shadowOf(markets).getNextStartedActivity().getStringExtra("id"));

		Screens.filter(markets, 0, "浙江省");
		Screens.filter(markets, 1, "宁波市");
		markets.findViewById(R.id.text_submit_filter).performClick();
		GlobalMarketSearchActivity search = results(markets);
		ListView found = ((PullToRefreshListView) search.findViewById(R.id.listview)).getRefreshableView();
		// The province and city together leave exactly one market.
		assertEquals(1, found.getCount() - 2);
		assertEquals("手机、电脑与配件。", Screens.text(found.getChildAt(1), R.id.text_introduction));
		found.performItemClick(found.getChildAt(1), 1, found.getItemIdAtPosition(1));
		Intent details = shadowOf(search).getNextStartedActivity();
		assertEquals(MarketDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("1002", details.getStringExtra("id"));
	}

	@Test
	public void theTitleSearchFindsMarketsByNameAPageAtATime() throws Exception {
		JSONArray markets = seed.getJSONArray("Markets");
		int seeded = markets.length();
		// Eleven copies of the first market get new Ids 9000 to 9010 and names that share the
		// searched prefix. The search then matches these 11 and none of the seeded ones, which
		// makes a first page of 10 and a second page of 1.
		for (int i = 0; i < 11; i++)
			markets.put(new JSONObject(markets.getJSONObject(0).toString()).put("Id", 9000 + i).put("Name", "分页市场 " + i));
		try {
			MarketActivity activity = Robolectric.buildActivity(MarketActivity.class).setup().get();
			activity.getSearchEdit().setText("分页");
			activity.getSearchEdit().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			GlobalMarketSearchActivity search = results(activity);
			assertEquals("专业市场-分页", ((TextView) search.findViewById(R.id.text_title)).getText().toString());
			ListView list = ((PullToRefreshListView) search.findViewById(R.id.listview)).getRefreshableView();
			// The first page holds 10 results, one less than the 11 matches.
			assertEquals(10, list.getCount() - 2);
			// the second page fails once (the server can't read the markets), then comes on the next pull
			for (int i = seeded; i < markets.length(); i++)
				markets.getJSONObject(i).remove("Image");
			pullUp(search);
			// The failed page shows the network failure prompt, and the test confirms it so the
			// next pull can proceed.
			Prompts.ok(search.getString(R.string.toast_netword_failure));
			for (int i = seeded; i < markets.length(); i++)
				markets.getJSONObject(i).put("Image", markets.getJSONObject(0).getString("Image"));
			pullUp(search);
			// After the images are restored, the retried pull brings the 11th result.
			TestServer.waitFor(() -> list.getCount() - 2 == 11);
			pullUp(search);
			// With all 11 loaded, a further pull shows the loaded toast instead of requesting
			// more.
			assertEquals(search.getString(R.string.toast_loaded), ShadowToast.getTextOfLatestToast());
		} finally {
			// Removing at the same index each time shifts the later rows down, so this trims the
			// array back to its seeded length even when an assertion failed.
			while (markets.length() > seeded)
				markets.remove(seeded);
		}
	}

	@Test
	public void aCityNeedsAProvinceFirstAndClearingResetsTheFilters() throws Exception {
		MarketActivity activity = Robolectric.buildActivity(MarketActivity.class).setup().visible().get();
		ListView filters = (ListView) activity.findViewById(R.id.list_filter);
		// Row 1 is the city row; with no province chosen it must not open the picker.
		filters.performItemClick(filters.getChildAt(1), 1, 1);
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Instead it shows a dialog asking for a province first.
		assertEquals(activity.getString(R.string.dialog_provice_space), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		Screens.filter(activity, 0, "浙江省");
		Screens.filter(activity, 1, "宁波市");
		// another province clears the city of the one before
		Screens.filter(activity, 0, "北京市");
		// After the province changes, the city row falls back to the label for no choice.
		assertEquals("全部", ((TextView) filters.getChildAt(1).findViewById(R.id.text_value)).getText().toString());
		activity.findViewById(R.id.text_clear_filter).performClick();
		// Lets the clear action's posted refresh of the filter rows run before row 0 is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("全部", ((TextView) filters.getChildAt(0).findViewById(R.id.text_value)).getText().toString());
		activity.findViewById(R.id.text_submit_filter).performClick();
		ListView found = ((PullToRefreshListView) results(activity).findViewById(R.id.listview)).getRefreshableView();
		// With every filter cleared, the search returns all seeded markets.
		assertEquals(seed.getJSONArray("Markets").length(), found.getCount() - 2);
	}
}
