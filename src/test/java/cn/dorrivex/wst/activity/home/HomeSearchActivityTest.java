/*
 * Covers the hot keywords screen and the global goods search it leads to. Hot keywords open the
 * catalogue search. Typed words start a goods search whose results are read in order after
 * sorting, filtering by catalogue and clearing. The overseas and home sides are checked to find
 * only their own goods. One seeded goods' description is changed and restored around the filtered
 * steps.
 */
package cn.dorrivex.wst.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorrivex.wst.Buyers;
import cn.dorrivex.wst.R;
import cn.dorrivex.wst.Screens;
import cn.dorrivex.wst.TestServer;
import cn.dorrivex.wst.activity.MainActivity;
import cn.dorrivex.wst.activity.classify.SearchActivity;
import cn.dorrivex.wst.adapter.GoodsAdapter;
import cn.dorrivex.wst.widget.StaggeredGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeSearchActivityTest {

	@BeforeClass
	public static void startServer() {
		TestServer.start();
	}

	/** The hot keywords screen with its keywords loaded. */
	private static HomeSearchActivity keywords(HomeSearchActivity activity) throws Exception {
		ViewGroup keywords = (ViewGroup) activity.findViewById(R.id.flow_radio_group);
		// Hot keywords load from the server, so the flow group is polled until it has children.
		TestServer.waitFor(() -> keywords.getChildCount() > 0);
		return activity;
	}

	/** Types words into the title search box and opens the goods search it starts, with its results. */
	private static GlobalGoodsSearchActivity search(HomeSearchActivity activity, String words) throws Exception {
		activity.getSearchEdit().setText(words);
		activity.getSearchEdit().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Screens.open builds the activity from the intent the search box just started.
		GlobalGoodsSearchActivity search = Screens.open(activity, GlobalGoodsSearchActivity.class);
		// The results grid gets its adapter only once the first answer arrives.
		TestServer.waitFor(() -> ((StaggeredGridView) search.findViewById(R.id.list_commodity)).getAdapter() != null);
		return search;
	}

	/** The goods names the search results show after action, in order. */
	private static List<String> results(GlobalGoodsSearchActivity search, Runnable action) throws Exception {
		StaggeredGridView list = (StaggeredGridView) search.findViewById(R.id.list_commodity);
		// Each answer installs a fresh adapter, so a changed adapter marks the refreshed results.
		// A null action just reads the current list.
		Object before = list.getAdapter();
		if (action != null) {
			action.run();
			TestServer.waitFor(() -> list.getAdapter() != before);
		}
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((GoodsAdapter) list.getAdapter()).getItem(i).GoodsName);
		return names;
	}

	@Test
	public void hotKeywordsAndTypedWordsFindGoodsSortedAndFiltered() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		main.getSearchEdit().performClick();
		HomeSearchActivity home = keywords(Screens.open(main, HomeSearchActivity.class));
		ViewGroup keywords = (ViewGroup) home.findViewById(R.id.flow_radio_group);
		// Of the three home keywords, the second carries catalogue 121, which opens the catalogue
		// search rather than a goods search.
		assertEquals(3, keywords.getChildCount());
		keywords.getChildAt(1).performClick();
		Intent catalogue = shadowOf(home).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), catalogue.getComponent().getClassName());
		assertEquals("衬衫", catalogue.getStringExtra("title"));
		assertEquals("121", catalogue.getStringExtra("id"));

		GlobalGoodsSearchActivity search = search(home, "棉");
		assertEquals(List.of("格子衬衫", "纯棉圆领 T 恤", "纯色长裙"), results(search, null));
		// Sorting by price reorders the same three goods.
		assertEquals(List.of("纯棉圆领 T 恤", "格子衬衫", "纯色长裙"), results(search, () -> search.findViewById(R.id.filter_price).performClick()));

		ListView filters = (ListView) search.findViewById(R.id.list_filter);
		// The first filter row opens an enum picker listing the two catalogues that the current
		// results belong to.
		filters.performItemClick(filters.getChildAt(0), 0, 0);
		Intent pick = shadowOf(search).getNextStartedActivity();
		GlobalFilterEnumActivity picker = Robolectric.buildActivity(GlobalFilterEnumActivity.class, pick).setup().get();
		ListView catalogues = (ListView) picker.findViewById(R.id.list_filter_enum);
		assertEquals(2, catalogues.getCount());
		catalogues.performItemClick(catalogues.getChildAt(1), 1, 1);
		// The picker's result is fed back by hand, and idling lets the filter row show the chosen
		// catalogue.
		shadowOf(search).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("衬衫", ((TextView) filters.getChildAt(0).findViewById(R.id.text_value)).getText().toString());
		// The catalogue filter applies only on confirm, leaving the two goods in the chosen
		// catalogue.
		assertEquals(List.of("纯棉圆领 T 恤", "格子衬衫"), results(search, () -> search.findViewById(R.id.text_confirm).performClick()));
		// the dress stops matching, so the next answer lists one catalogue less: the chosen one stays chosen
		JSONObject dress = Buyers.rows("Goods", "Id", "100000000000000002").get(0);
		dress.put("Description", "麻");
		try {
			// With the dress no longer matching, re-sorting by collections and by sales still
			// returns the same two goods and keeps the catalogue chosen.
			assertEquals(2, results(search, () -> search.findViewById(R.id.filter_collect).performClick()).size());
			assertEquals("衬衫", ((TextView) filters.getChildAt(0).findViewById(R.id.text_value)).getText().toString());
			assertEquals(2, results(search, () -> search.findViewById(R.id.filter_sales).performClick()).size());
		} finally {
			// The description is restored even if an assertion fails, so later tests see the
			// seeded value.
			dress.put("Description", "棉麻");
		}
		// Clearing the filter brings back all three matches.
		assertEquals(3, results(search, () -> search.findViewById(R.id.text_clear_filter).performClick()).size());
	}

	@Test
	public void eachSideFindsOnlyItsOwnGoods() throws Exception {
		// The isOverseas extra switches the screen to the overseas side, which has a single hot
		// keyword and passes the flag on to the screen it starts.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeSearchActivity.class).putExtra("isOverseas", true);
		HomeSearchActivity overseas = keywords(Robolectric.buildActivity(HomeSearchActivity.class, intent).setup().get());
		ViewGroup keywords = (ViewGroup) overseas.findViewById(R.id.flow_radio_group);
		assertEquals(1, keywords.getChildCount());
		keywords.getChildAt(0).performClick();
		assertTrue(shadowOf(overseas).getNextStartedActivity().getBooleanExtra("isOverseas", false));
		GlobalGoodsSearchActivity search = search(overseas, "奶粉");
		assertEquals(List.of("澳洲婴儿奶粉 1 段", "澳洲婴儿奶粉 2 段"), results(search, null));
		// Results were found, so the empty-results notice stays hidden.
		assertFalse(search.findViewById(R.id.text_goods_space).isShown());

		HomeSearchActivity home = keywords(Robolectric.buildActivity(HomeSearchActivity.class).setup().get());
		search = search(home, "奶粉");
		// The home side finds none of the overseas goods for the same word and shows the empty
		// notice instead.
		assertEquals(0, results(search, null).size());
		assertTrue(search.findViewById(R.id.text_goods_space).isShown());
	}
}
