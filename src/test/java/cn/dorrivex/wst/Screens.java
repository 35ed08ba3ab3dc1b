/*
 * Drives the app's screens the way a user would. A tap that starts a screen is followed by reading
 * the next started intent, building that activity from it, acting on it, and handing its result
 * back to the starter through receiveResult. Every wait goes through TestServer.waitFor, which
 * idles the paused main looper until a server reply has been handled. List helpers leave out the
 * header and footer rows of PullToRefreshListView. pullUpRefused briefly changes the server's user
 * row so that one page load fails.
 */
package cn.dorrivex.wst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorrivex.wst.activity.home.GlobalFilterActivity;
import cn.dorrivex.wst.activity.cart.AreaSelectActivity;
import cn.dorrivex.wst.activity.self.customer_service.complaints.ComplaintTypeActivity;
import cn.dorrivex.wst.dao.Area;
import cn.dorrivex.wst.widget.PullToRefreshBase;
import cn.dorrivex.wst.widget.PullToRefreshListView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/**
 * Steps through the customer service screens: the screen started next, a tab's pulled list, texts, typing, the area
 * picker and prompts, and the orders of a test's buyer.
 */
public class Screens {

	/** An order of the shop 2003 whose lines are goods 1000000000000000xx, two of each at 39.00. */
	public static String order(long id, long user, int status, String... goods) {
		StringBuilder lines = new StringBuilder();
		// Lines are joined with commas, and the first gets none. For goods "01" and "02" the text
		// holds two lines, with ids 100000000000000001 and 100000000000000002.
		for (String g : goods)
			lines.append(lines.length() == 0 ? "" : ",").append("{Id: 1000000000000000" + g + ", GoodsName: '商品" + g
					+ "', Image: '', Url: '', Price: 39.0, GoodsNumber: 2}");
		// The result is lenient JSON text for Buyers.insert. CreateTime adds the last three digits
		// of id: id 7005 gives 1718000000005.
		return "{Id: " + id + ", UserId: " + user + ", ShopId: 2003, MarketId: 1002, Status: " + status + ", CreateTime: " + (1718000000000L + id % 1000)
				+ ", Goods: [" + lines + "]}";
	}

	/** The screen the last one started, which must be of this type. */
	public static Intent next(Activity from, Class<?> type) {
		// getNextStartedActivity takes the intent off Robolectric's queue, so each started screen
		// can be read only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The screen the last one started, which must be of this type, set up and shown. */
	public static <T extends Activity> T open(Activity from, Class<T> type) {
		return Robolectric.buildActivity(type, next(from, type)).setup().visible().get();
	}

	/** Picks the row named value in the filter screen that row position of the drawer opens. */
	public static void filter(Activity activity, int position, String value) throws Exception {
		ListView filters = (ListView) activity.findViewById(R.id.list_filter);
		// The click passes the drawer's child view, so position must be within the rows already
		// laid out. Position also serves as the id.
		filters.performItemClick(filters.getChildAt(position), position, position);
		Intent pick = shadowOf(activity).getNextStartedActivity();
		GlobalFilterActivity picker = Robolectric.buildActivity(GlobalFilterActivity.class, pick).setup().get();
		ListView values = (ListView) picker.findViewById(R.id.list_filter_enum);
		TestServer.waitFor(() -> values.getAdapter() != null && values.getAdapter().getCount() > 0);
		// Once the adapter has rows, one more idle lets the list lay out the child views that the
		// loop reads.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < values.getChildCount(); i++) {
			if (((TextView) values.getChildAt(i)).getText().toString().equals(value))
				values.performItemClick(values.getChildAt(i), i, i);
		}
		// The picker's result intent reaches the starting screen with RESULT_OK, whatever code the
		// picker set.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Scrolls to the end of the list as a drag does and pulls up past the indicator's height. */
	public static void pullUp(PullToRefreshListView list) {
		ListView view = list.getRefreshableView();
		// Scrolls in 100-pixel steps until the last row is visible, at most 50 steps (5000
		// pixels), so the gesture starts at the list's end.
		for (int i = 0; i < 50 && view.getLastVisiblePosition() < view.getCount() - 1; i++)
			view.scrollListBy(100);
		long time = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// The finger goes down at 300, moves to 280 and then 100, and lifts at 100: an upward drag
		// of 200 pixels. Each event is 10 ms after the one before it.
		float[] ys = { 300, 280, 100, 100 };
		for (int i = 0; i < actions.length; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, actions[i], 100, ys[i], 0));
	}

	/**
	 * Pulls the list up while the server knows no account user, so that page is refused, and waits until the
	 * pull is over (the list takes the next pull only then).
	 */
	public static void pullUpRefused(PullToRefreshListView list, long user) throws Exception {
		JSONObject account = Buyers.rows("Users", "UserId", user).get(0);
		// refreshing is private to PullToRefreshBase, so it is read by reflection to tell when the
		// pull has ended.
		Field refreshing = PullToRefreshBase.class.getDeclaredField("refreshing");
		refreshing.setAccessible(true);
		// With UserId 0 on the row the server reads, the server knows no user with this id. The
		// finally restores the id even if the wait fails, so later requests succeed.
		account.put("UserId", 0L);
		try {
			// the last load completes its pull 40 ms after its answer
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			pullUp(list);
			TestServer.waitFor(() -> {
				// Each round moves the main looper's clock by 50 ms, so delayed posts such as the
				// pull's completion run.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				try {
					return !refreshing.getBoolean(list);
				} catch (IllegalAccessException e) {
					throw new AssertionError(e);
				}
			});
		} finally {
			account.put("UserId", user);
		}
	}

	/** The list of the host's fragment of this type, laid out once it has count rows. */
	public static ListView list(FragmentActivity host, Class<? extends Fragment> type, int count) throws Exception {
		// rows gives -1 until the fragment, list and adapter exist, so the wait ends only at
		// exactly count data rows.
		TestServer.waitFor(() -> rows(host, type) == count);
		ListView list = ((PullToRefreshListView) TestServer.fragment(host.getSupportFragmentManager(), type).getView().findViewById(R.id.listview))
				.getRefreshableView();
		// Laying the list out at 480 by 4000 pixels gives its rows child views, so row() can reach
		// them. Rows below that height get none.
		list.layout(0, 0, 480, 4000);
		return list;
	}

	private static int rows(FragmentActivity host, Class<? extends Fragment> type) {
		Fragment fragment = TestServer.fragment(host.getSupportFragmentManager(), type);
		ListView list = fragment == null ? null : ((PullToRefreshListView) fragment.getView().findViewById(R.id.listview)).getRefreshableView();
		return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The view of a list's row (headers not counted), once the list has been laid out. */
	public static View row(ListView list, int row) {
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt counts only views on screen, so the index adds the headers and subtracts the
		// first visible position. A row off screen gives null.
		return list.getChildAt(row + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	public static void type(Activity form, int id, String text) {
		((TextView) form.findViewById(id)).setText(text);
	}

	/** Picks the named areas level by level, province first, in the area screen the host started and hands the result back. */
	public static void pickArea(Activity host, String... names) throws Exception {
		Intent start = shadowOf(host).getNextStartedActivity();
		AreaSelectActivity areas = Robolectric.buildActivity(AreaSelectActivity.class, start).setup().get();
		// level starts at 1 because the first name is matched against areas of Level 1.
		for (int level = 1; level <= names.length; level++) {
			String name = names[level - 1];
			int areaLevel = level;
			// The next name is looked up in whatever list the screen shows after the previous
			// click.
			TestServer.waitFor(() -> areaPosition(areas, name, areaLevel) > 0);
			areaList(areas).performItemClick(null, areaPosition(areas, name, areaLevel), 0);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// After the last level the area screen must have finished itself, having set the result
		// handed back below.
		assertTrue(areas.isFinishing());
		shadowOf(host).receiveResult(start, Activity.RESULT_OK, shadowOf(areas).getResultIntent());
	}

	/** The list the area screen shows now, or null before its fragment has a view. */
	public static ListView areaList(AreaSelectActivity areas) {
		Fragment fragment = areas.getSupportFragmentManager().findFragmentById(R.id.frame_area_layout);
		return fragment == null || fragment.getView() == null ? null
				: ((PullToRefreshListView) fragment.getView().findViewById(R.id.listview)).getRefreshableView();
	}

	/** The row of the area of this name and level in the area screen's list, or -1. */
	public static int areaPosition(AreaSelectActivity areas, String name, int level) {
		ListView list = areaList(areas);
		// A missing list or adapter ends the loop at once, giving -1.
		for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Area item = (Area) list.getAdapter().getItem(i);
			if (item != null && item.AreaName.equals(name) && item.Level == level)
				return i;
		}
		return -1;
	}

	/** Presses OK on the dialog with this message once it shows. */
	public static void ok(Activity activity, int message) throws Exception {
		Prompts.ok(activity.getString(message));
	}

	/** Picks the type at this place of the complaint type list for a complaint or suggestion form. */
	public static void pickType(Activity form, int position) throws Exception {
		form.findViewById(R.id.edit_complaint_type).performClick();
		Intent picker = next(form, ComplaintTypeActivity.class);
		ComplaintTypeActivity types = Robolectric.buildActivity(ComplaintTypeActivity.class, picker).setup().get();
		((PullToRefreshListView) types.findViewById(R.id.listview)).getRefreshableView().performItemClick(null, position + 1, 0);
		// The type screen's own result code and intent are passed back unchanged.
		shadowOf(form).receiveResult(picker, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
	}
}
