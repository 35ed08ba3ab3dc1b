/*
 * Exercises the overseas category screen that the overseas home's menu opens. The first level is a
 * list; selecting a row fills an expandable list whose groups are headed by a label and followed
 * by a grid of second-level items. A tap on an item opens the goods search, marked as overseas,
 * and the shared goods helper waits for its answer and reads the names back. A second test turns
 * off the overseas mark on the first-level rows to check that the screen reports the server's
 * message and closes its loading prompt.
 */
package cn.dorrivex.wst.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorrivex.wst.Buyers;
import cn.dorrivex.wst.R;
import cn.dorrivex.wst.Screens;
import cn.dorrivex.wst.TestServer;
import cn.dorrivex.wst.activity.classify.SearchActivity;
import cn.dorrivex.wst.adapter.GoodsAdapter;
import cn.dorrivex.wst.widget.LoadingDialog;
import cn.dorrivex.wst.widget.StaggeredGridView;

import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OverseasFilterActivityTest {

	@BeforeClass
	public static void startServer() {
		TestServer.start();
	}

	private static String text(Object view) {
		return ((TextView) view).getText().toString();
	}

	/** The goods names a goods screen shows once its search has answered (which closes its loading prompt). */
	private static String goods(Activity screen) throws Exception {
		StaggeredGridView list = (StaggeredGridView) screen.findViewById(R.id.list_commodity);
		// All three conditions are needed: the adapter may already hold goods kept from an earlier
		// visit, so only the closed loading prompt shows that the server has answered.
		TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && !LoadingDialog.getInstance(screen).isShowing());
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.append(i == 0 ? "" : ",").append(((GoodsAdapter) list.getAdapter()).getItem(i).GoodsName);
		return names.toString();
	}

	@Test
	public void levelOneShowsItsLevelTwoItemsWhichOpenTheirOverseasGoodsAndTheSearchBoxSearchesOverseas() throws Exception {
		OverseasPurchasingActivity home = OverseasPurchasingActivityTest.overseasHome();
		home.findViewById(R.id.image_menu).performClick();
		OverseasFilterActivity filter = Screens.open(home, OverseasFilterActivity.class);
		ListView levelOne = (ListView) filter.findViewById(R.id.list_classify);
		ExpandableListView levelTwo = (ExpandableListView) filter.findViewById(R.id.list_context);
		// More than one child means at least a group label and its grid have been laid out.
		TestServer.waitFor(() -> levelTwo.getExpandableListAdapter() != null && levelTwo.getChildCount() > 1);
		assertEquals(2, levelOne.getAdapter().getCount());
		assertEquals("进口食品", text(levelOne.getChildAt(0)));
		assertEquals("美妆个护", text(levelOne.getChildAt(1)));
		// Child 0 of the expandable list is the first group's label, and child 1 is that group's
		// grid of items.
		assertEquals("奶粉", text(levelTwo.getChildAt(0)));
		GridView milk = (GridView) levelTwo.getChildAt(1);
		assertEquals("婴儿奶粉", text(milk.getChildAt(0).findViewById(R.id.text_view)));
		milk.performItemClick(milk.getChildAt(0), 0, milk.getAdapter().getItemId(0));
		SearchActivity search = Screens.open(filter, SearchActivity.class);
		// A category opened from here asks for overseas goods only.
		assertTrue(search.getIntent().getBooleanExtra("isOverseas", false));
		assertEquals("澳洲婴儿奶粉 1 段,澳洲婴儿奶粉 2 段", goods(search));

		levelOne.performItemClick(levelOne.getChildAt(1), 1, levelOne.getAdapter().getItemId(1));
		// Picking the second first-level row replaces the groups; the wait holds until the new
		// first group label appears.
		TestServer.waitFor(() -> "护肤".equals(text(levelTwo.getChildAt(0))));
		GridView care = (GridView) levelTwo.getChildAt(1);
		care.performItemClick(care.getChildAt(0), 0, care.getAdapter().getItemId(0));
		search = Screens.open(filter, SearchActivity.class);
		// The second-level item's name becomes the search screen's title.
		assertEquals("面霜", search.getIntent().getStringExtra("title"));
		assertEquals("韩国保湿面霜", goods(search));

		filter.getSearchEdit().performClick();
		HomeSearchActivity keywords = Screens.open(filter, HomeSearchActivity.class);
		keywords.getSearchEdit().setText("澳洲");
		keywords.getSearchEdit().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		GlobalGoodsSearchActivity found = Screens.open(keywords, GlobalGoodsSearchActivity.class);
		// The keyword search from this screen finds the same two goods as the first category.
		assertEquals("澳洲婴儿奶粉 1 段,澳洲婴儿奶粉 2 段", goods(found));
	}

	@Test
	public void noLevelOneLeavesTheScreenWithTheServersWordAndNoLoadingPrompt() throws Exception {
		// Both rows are looked up before the try, so the finally clause restores exactly these
		// objects even if the screen fails.
		List<JSONObject> ones = List.of(Buyers.rows("Catalogues", "Id", "30").get(0), Buyers.rows("Catalogues", "Id", "40").get(0));
		for (JSONObject one : ones)
			one.put("IsOverseas", false);
		try {
			OverseasPurchasingActivity home = OverseasPurchasingActivityTest.overseasHome();
			home.findViewById(R.id.image_menu).performClick();
			OverseasFilterActivity filter = Screens.open(home, OverseasFilterActivity.class);
			// With no overseas first-level rows, the screen shows the server's message as a toast.
			TestServer.waitFor(() -> "暂无海外分类".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(LoadingDialog.getInstance(filter).isShowing());
		} finally {
			for (JSONObject one : ones)
				one.put("IsOverseas", true);
		}
	}
}
