/*
 * Checks the Find tab's nearby markets and shops against the shared test server data, which is
 * changed in place and put back. `openRow` sets the device's last known GPS fix, opens a Find row
 * and builds whatever screen it starts. `row` reads adapter items past the list's header. The
 * markets part adds ten markets just north of the device, then checks nearest-first paging, a
 * failed page that succeeds on the next pull, and the end-of-data prompt.
 */
package cn.dorrivex.wst.activity.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorrivex.wst.Prompts;
import cn.dorrivex.wst.R;
import cn.dorrivex.wst.Screens;
import cn.dorrivex.wst.TestServer;
import cn.dorrivex.wst.activity.MainActivity;
import cn.dorrivex.wst.activity.home.MarketDetailsActivity;
import cn.dorrivex.wst.activity.home.ShopDetailActivity;
import cn.dorrivex.wst.dao.Nearby;
import cn.dorrivex.wst.widget.PullToRefreshListView;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FindFragmentTest {

	/**
	 * The server's live data; edits here change what later requests return until they are undone.
	 */
	private static JSONObject data;

	@BeforeClass
	public static void startServer() {
		data = TestServer.start().shop.data;
	}

	/** Puts the device at the place, opens the Find tab's row and builds the screen it starts. */
	private static Activity openRow(int row, double longitude, double latitude) throws Exception {
		// Sets a fresh, enabled GPS fix so the screen can read a last known location at this
		// place.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(longitude);
		location.setLatitude(latitude);
		location.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		main.findViewById(R.id.btn_find).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView menu = (ListView) main.findViewById(R.id.list_find);
		menu.performItemClick(menu.getChildAt(row), row, row);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The Find rows start different screens, so the class is taken from the started intent.
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(screen, intent).setup().visible().get();
	}

	private static Nearby row(ListView list, int position) {
		// Skips the header views, so position 0 is the first data row.
		return (Nearby) list.getAdapter().getItem(position + list.getHeaderViewsCount());
	}

	@Test
	public void nearbyMarketsAndShopsComeNearestFirstTenAPageAndOpen() throws Exception {
		JSONArray markets = data.getJSONArray("Markets");
		int seeded = markets.length();
		// Each added market sits 0.0001° of latitude further north, so distance order is 9001,
		// 9002, … 9010, exactly one page of ten.
		for (int i = 1; i <= 10; i++)
			markets.put(new JSONObject().put("Id", 9000 + i).put("Name", "测试市场 " + i).put("Image", "").put("Introduction", "<p>近</p>")
					.put("Address", "").put("Longitude", 120.2035).put("Latitude", 30.2601 + i * 0.0001));
		try {
			Activity activity = openRow(0, 120.2035, 30.2601);
			PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.list_markets);
			ListView list = pull.getRefreshableView();
			TestServer.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
			// Two of the adapter's rows are the pull list's header and footer, so count − 2 is the
			// data rows.
			assertEquals(10, list.getAdapter().getCount() - 2);
			for (int i = 0; i < 10; i++)
				assertEquals(9001 + i, (long) row(list, i).Id);
			assertEquals("近", row(list, 0).Introduction);
			// the second page fails once (the server can't read a market), then comes on the next pull
			Object address = markets.getJSONObject(0).remove("Address");
			Screens.pullUp(pull);
			Prompts.ok(activity.getString(R.string.toast_netword_failure));
			markets.getJSONObject(0).put("Address", address);
			// Advances the main looper's clock 50 ms between pulls.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Screens.pullUp(pull);
			TestServer.waitFor(() -> list.getAdapter().getCount() - 2 > 10);
			// The second page holds every seeded market after the ten added ones, the first of
			// them being 1001.
			assertEquals(seeded + 10, list.getAdapter().getCount() - 2);
			assertEquals(1001, (long) row(list, 10).Id);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Screens.pullUp(pull);
			// A third pull finds nothing more and shows the all-loaded prompt.
			assertEquals(activity.getString(R.string.toast_loaded), ShadowToast.getTextOfLatestToast());

			// Child 0 is the header, so child 1 is market 9001.
			list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
			Intent market = shadowOf(activity).getNextStartedActivity();
			assertEquals(MarketDetailsActivity.class.getName(), market.getComponent().getClassName());
			assertEquals("9001", market.getStringExtra("id"));
		} finally {
			// Removes at index `seeded` until only the seeded markets remain, so the added ones
			// never leak into other tests even if an assertion fails.
			while (markets.length() > seeded)
				markets.remove(seeded);
		}

		Activity activity = openRow(1, 120.2035, 30.2601);
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.list_shops)).getRefreshableView();
		TestServer.waitFor(() -> list.getAdapter().getCount() > 2);
		assertEquals("丽人女装", ((TextView) list.getChildAt(1).findViewById(R.id.text_name)).getText().toString());
		// The first shop sits at the device's own spot, so its distance shows as zero.
		assertEquals("0.00km", ((TextView) list.getChildAt(1).findViewById(R.id.text_distance)).getText().toString());
		// Distances must not fall from one data row to the next.
		for (int i = 1; i < list.getAdapter().getCount() - 2; i++)
			assertTrue(row(list, i - 1).Distance <= row(list, i).Distance);
		list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
		Intent shop = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("2001", shop.getStringExtra("id"));
	}
}
