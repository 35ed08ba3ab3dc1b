/*
 * Tests the follows screen, whose three tabs (goods, shops, markets) each hold a fragment with a
 * pull-to-refresh list. Setup stores seven goods follows, two shop follows and two market follows
 * for one buyer. The tab helper switches tabs and waits for the server's rows. The tests then open
 * entries, unfollow one row, a selection and everything, and check both the remaining Follows rows
 * and the followed target's counter. Local copies of follows are cleared first so the waited-for
 * rows always come from the server.
 */
package cn.dorrivex.wst.activity.self.concern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static cn.dorrivex.wst.Screens.row;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.dorrivex.wst.Buyers;
import cn.dorrivex.wst.Prompts;
import cn.dorrivex.wst.R;
import cn.dorrivex.wst.TestServer;
import cn.dorrivex.wst.activity.home.CommodityDetailActivity;
import cn.dorrivex.wst.activity.home.MarketDetailsActivity;
import cn.dorrivex.wst.activity.home.ShopDetailActivity;
import cn.dorrivex.wst.constant.Type;
import cn.dorrivex.wst.helper.DBHelper;
import cn.dorrivex.wst.widget.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ConcernActivityTest {

	private static final long USER = 100000001151L;

	@BeforeClass
	public static void startServer() throws Exception {
		Buyers.add(USER, "follower", 0, 0);
		// "10000000000000000" + i gives goods ids 100000000000000001 to 100000000000000007. The
		// 17-digit prefix only works while i stays a single digit.
		for (int i = 1; i <= 7; i++)
			follow(i, "Goods", "10000000000000000" + i);
		follow(8, "Shop", "2001");
		follow(9, "Shop", "2003");
		follow(10, "Market", "1001");
		follow(11, "Market", "1002");
	}

	private static void follow(int n, String type, String target) throws Exception {
		// Follow ids run from 400000001151 upward. TargetId is inserted unquoted, so each target
		// must be numeric.
		Buyers.insert("Follows", "{Id: " + (400000001150L + n) + ", UserId: " + USER + ", Type: '" + type + "', TargetId: " + target + "}");
	}

	/**
	 * Counts this buyer's follows of one type straight from the server's table. Tests use it
	 * instead of fixed numbers, so the result does not depend on which test ran first.
	 */
	private static int follows(String type) throws Exception {
		int count = 0;
		for (JSONObject follow : Buyers.rows("Follows", "UserId", USER))
			count += follow.getString("Type").equals(type) ? 1 : 0;
		return count;
	}

	private static int counter(String table, String id, String key) throws Exception {
		return Buyers.rows(table, "Id", id).get(0).getInt(key);
	}

	/**
	 * A tab shows the follows the app stored at once and the server's when they come: store none,
	 * so the rows a tab is waited for are the server's.
	 */
	private static void forgetFollows() {
		for (Type type : new Type[] { Type.Commodity, Type.Shop, Type.Market })
			DBHelper.clearConcern(type);
	}

	/** The list of the tab, once it shows rows rows. */
	private static ListView tab(ConcernActivity activity, int index, int rows) throws Exception {
		RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.radio_concern_type);
		tabs.getChildAt(index).performClick();
		// Idling the main looper lets the tab's fragment transaction commit; otherwise
		// findFragmentByTag below would find nothing.
		shadowOf(Looper.getMainLooper()).idle();
		// Each tab's fragment is tagged with its radio button's content description, which is how
		// the page is located.
		View page = activity.getSupportFragmentManager().findFragmentByTag(tabs.getChildAt(index).getContentDescription().toString()).getView();
		ListView list = ((PullToRefreshListView) page.findViewById(R.id.list_concern)).getRefreshableView();
		// The adapter is null until the fragment's list is set up, so it is checked before
		// counting.
		TestServer.waitFor(() -> list.getAdapter() != null && count(list) == rows);
		return list;
	}

	private static int count(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String opened(ConcernActivity activity, ListView list, int row) {
		// The header views sit before the data rows, so the clicked adapter position is the row
		// index plus the header count.
		int position = row + list.getHeaderViewsCount();
		list.performItemClick(row(list, row), position, list.getAdapter().getItemId(position));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent.getComponent().getClassName() + " " + intent.getStringExtra("id");
	}

	/** Clicks the tab's own unfollow button under the list (each row has one with the same id). */
	private static void cancelSelected(ConcernActivity activity, String tab) {
		// Each row also has a text_cancel_concern view. Going through the parent of the select-all
		// checkbox reaches the tab's bottom bar, so the bar's button is clicked, not a row's.
		View bar = (View) activity.getSupportFragmentManager().findFragmentByTag(tab).getView().findViewById(R.id.checkbox_all_select).getParent();
		bar.findViewById(R.id.text_cancel_concern).performClick();
	}

	private static void confirm(ConcernActivity activity) throws InterruptedException {
		Prompts.ok(activity.getString(R.string.dialog_cancel_concern));
	}

	@Test
	public void eachTabListsItsFollowsOpensThemAndUnfollowsOneSomeOrAll() throws Exception {
		Buyers.signIn(USER, "follower");
		forgetFollows();
		ConcernActivity activity = Robolectric.buildActivity(ConcernActivity.class).setup().visible().get();
		ListView goods = tab(activity, 0, 7);
		assertEquals("车载充电器", ((TextView) row(goods, 0).findViewById(R.id.text_name)).getText().toString());
		// Row 0 opens goods 100000000000000007, the last one followed, so the list shows the
		// newest follow first.
		assertEquals(CommodityDetailActivity.class.getName() + " 100000000000000007", opened(activity, goods, 0));

		ListView shops = tab(activity, 1, 2);
		// Row 1 opens shop 2001, so row 0 is shop 2003, the one unfollowed below.
		assertEquals(ShopDetailActivity.class.getName() + " 2001", opened(activity, shops, 1));
		int shopFollowers = counter("Shops", "2003", "ConcernNumber");
		row(shops, 0).findViewById(R.id.text_cancel_concern).performClick();
		confirm(activity);
		TestServer.waitFor(() -> count(shops) == 1);
		assertEquals(1, follows("Shop"));
		// Unfollowing must also lower the shop's follower counter by exactly one.
		assertEquals(shopFollowers - 1, counter("Shops", "2003", "ConcernNumber"));

		ListView markets = tab(activity, 2, 2);
		assertEquals(MarketDetailsActivity.class.getName() + " 1002", opened(activity, markets, 0));
		// Row 0 is market 1002, so ticking row 1 selects market 1001 for the bulk unfollow, and
		// 1002 is the row left.
		row(markets, 1).findViewById(R.id.check_select).performClick();
		cancelSelected(activity, "Market");
		confirm(activity);
		TestServer.waitFor(() -> count(markets) == 1);
		assertEquals(1, follows("Market"));
		assertEquals("宁波数码城", ((TextView) row(markets, 0).findViewById(R.id.text_name)).getText().toString());

		ListView all = tab(activity, 0, 7);
		int followers = counter("Goods", "100000000000000001", "CollectionVolume");
		// Select-all on the goods tab marks all seven rows. Afterwards no goods follow may remain,
		// and goods 100000000000000001's collection count drops by one.
		activity.getSupportFragmentManager().findFragmentByTag("Commodity").getView().findViewById(R.id.checkbox_all_select).performClick();
		cancelSelected(activity, "Commodity");
		confirm(activity);
		TestServer.waitFor(() -> count(all) == 0);
		assertEquals(0, follows("Goods"));
		assertEquals(followers - 1, counter("Goods", "100000000000000001", "CollectionVolume"));
	}

	@Test
	public void unfollowingNothingIsTold() throws Exception {
		Buyers.signIn(USER, "follower");
		forgetFollows();
		ActivityController<ConcernActivity> controller = Robolectric.buildActivity(ConcernActivity.class).setup().visible();
		ConcernActivity activity = controller.get();
		// The expected row count is read from the server because the other test may already have
		// removed a shop follow.
		tab(activity, 1, follows("Shop"));
		cancelSelected(activity, "Shop");
		// With nothing ticked, the bar's unfollow button only shows this prompt and sends nothing.
		assertNotNull(Prompts.find("请选择要取消关注的店铺"));

		// turned, the screen keeps its tabs, each with its own kind of follows
		ConcernActivity turned = controller.recreate().get();
		// After recreation, the fragment holding layout_concern must still be the shop tab.
		assertEquals("Shop", turned.getSupportFragmentManager().findFragmentById(R.id.layout_concern).getTag());
		tab(turned, 1, follows("Shop"));
	}
}
