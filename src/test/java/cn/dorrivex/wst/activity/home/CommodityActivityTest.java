/*
 * Drives the goods modules screen under Robolectric against the shared test server. The home
 * menu's third cell starts the screen, and its module list loads from the server. Taps on module
 * grid cells, module images and the title search box each start the next screen, and the test
 * checks the component and extras of each started intent. The server starts once per class, so
 * every step reads the same seeded data.
 */
package cn.dorrivex.wst.activity.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.TestServer;
import cn.dorrivex.wst.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommodityActivityTest {

	/**
	 * Every screen here loads its content from the test server, so it must be running before any
	 * activity is built.
	 */
	@BeforeClass
	public static void startServer() {
		TestServer.start();
	}

	@Test
	public void theGoodsModulesShowAndOpenTheirGoods() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		GridView menu = (GridView) main.findViewById(R.id.grid_home_menu);
		// Menu position 2 is the cell that starts this screen; the intent it starts is replayed to
		// build the activity, so it gets the same extras.
		menu.performItemClick(menu.getChildAt(2), 2, 2);
		Intent intent = shadowOf(main).getNextStartedActivity();
		CommodityActivity activity = Robolectric.buildActivity(CommodityActivity.class, intent).setup().visible().get();
		ListView modules = (ListView) activity.findViewById(R.id.list_columns);
		// Modules arrive asynchronously, so the list is polled until both seeded modules are laid
		// out before any child is read.
		TestServer.waitFor(() -> modules.getChildCount() == 2);
		assertEquals("精品女装", ((TextView) modules.getChildAt(0).findViewById(R.id.text_title)).getText().toString());
		GridView grid = (GridView) modules.getChildAt(0).findViewById(R.id.grid_module);
		assertEquals(3, grid.getChildCount());
		grid.getChildAt(2).performClick();
		assertEquals("100000000000000003", shadowOf(activity).getNextStartedActivity().getStringExtra("id"));
		// The second module shows its goods as separate image views rather than a grid, so this
		// tap reaches the goods through image2.
		modules.getChildAt(1).findViewById(R.id.image2).performClick();
		Intent goods = shadowOf(activity).getNextStartedActivity();
		assertEquals(CommodityDetailActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("100000000000000005", goods.getStringExtra("id"));

		// The IME search action, not a button, starts the goods search, carrying the typed text as
		// the keywords extra.
		activity.getSearchEdit().setText("衬衫");
		activity.getSearchEdit().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(GlobalGoodsSearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("衬衫", search.getStringExtra("keywords"));
	}
}
