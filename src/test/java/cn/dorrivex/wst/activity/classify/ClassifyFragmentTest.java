/*
 * Checks the Classify tab: level-one rows on the left, and on the right an expandable list made of
 * the chosen level one's picture, group headings and a grid of items per group. Clicking a grid
 * item starts `SearchActivity` with that item's id and title. Clicking another level-one row
 * reloads the right side from the server. The test also builds a `ClassifyContextAdapter` by hand
 * to show that each group keeps its own grid when views are asked for out of order.
 */
package cn.dorrivex.wst.activity.classify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.TestServer;
import cn.dorrivex.wst.activity.MainActivity;
import cn.dorrivex.wst.adapter.ClassifyContextAdapter;
import cn.dorrivex.wst.dao.CataloguesLevelTwo;

import java.util.ArrayList;

import com.android.volley.toolbox.NetworkImageView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClassifyFragmentTest {

	/**
	 * The test server's host, kept so the picture URLs expected below can be built from it.
	 */
	private static String host;

	@BeforeClass
	public static void startServer() {
		host = TestServer.start().getHost();
	}

	@Test
	public void levelOneShowsItsPictureAndLevelTwoAllItsItemsWhichOpenTheirGoods() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		activity.findViewById(R.id.btn_classity).performClick();
		ListView levelOne = (ListView) activity.findViewById(R.id.list_classify);
		ExpandableListView levelTwo = (ExpandableListView) activity.findViewById(R.id.list_context);
		// Waits for more than two children: the picture, the first heading and the first grid.
		TestServer.waitFor(() -> levelTwo.getExpandableListAdapter() != null && levelTwo.getChildCount() > 2);
		assertEquals(4, levelOne.getAdapter().getCount());
		assertEquals("服装", ((TextView) levelOne.getChildAt(0)).getText().toString());
		// Child 0 is the level one's picture, child 1 a group heading and child 2 that group's
		// grid of items.
		assertEquals(host + "/img/cat-10.png", ((NetworkImageView) levelTwo.getChildAt(0)).getImageURL());
		assertEquals("女装", ((TextView) levelTwo.getChildAt(1)).getText().toString());
		GridView womens = (GridView) levelTwo.getChildAt(2);
		assertEquals(5, womens.getChildCount());

		womens.performItemClick(womens.getChildAt(4), 4, womens.getAdapter().getItemId(4));
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("115", search.getStringExtra("id"));
		assertEquals("毛衣", search.getStringExtra("title"));
		// Catalogue items here are not overseas, so the search starts with `isOverseas` false.
		assertFalse(search.getBooleanExtra("isOverseas", true));

		// the list scrolled to a later group first: each group still gets its own grid
		ClassifyContextAdapter shown = (ClassifyContextAdapter) levelTwo.getExpandableListAdapter();
		ArrayList<CataloguesLevelTwo> groups = new ArrayList<CataloguesLevelTwo>();
		for (int i = 0; i < shown.getGroupCount(); i++)
			groups.add(shown.getGroup(i));
		// A fresh adapter over the same groups, so the order of `getView` calls below is the only
		// thing that differs.
		ClassifyContextAdapter scrolled = new ClassifyContextAdapter(activity, groups);
		scrolled.getView(1, levelTwo);
		// Asking for group 1 first must not hand group 0 a grid holding group 1's items: group 0's
		// grid still serves its own first item, the same object.
		assertSame(groups.get(0).levelThrees.get(0), scrolled.getView(0, levelTwo).getAdapter().getItem(0));

		levelOne.performItemClick(levelOne.getChildAt(1), 1, levelOne.getAdapter().getItemId(1));
		TestServer.waitFor(() -> "手机配件".equals(((TextView) levelTwo.getChildAt(1)).getText().toString()));
		assertEquals(host + "/img/cat-20.png", ((NetworkImageView) levelTwo.getChildAt(0)).getImageURL());
	}
}
