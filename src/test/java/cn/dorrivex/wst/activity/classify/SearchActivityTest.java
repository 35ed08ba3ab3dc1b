/*
 * Checks `SearchActivity` for one catalogue: each sort button sends a new search, the filter menu
 * picks a value through `FilterEnumActivity` to narrow the goods, clear undoes it, and a click
 * opens the right detail screen. `open` starts the screen as the Classify tab does. `clickAndWait`
 * clicks and waits for a new adapter, and the two helpers below it read results back out. Every
 * wait goes through `TestServer.waitFor`, so the answers come from the test server.
 */
package cn.dorrivex.wst.activity.classify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.TestServer;
import cn.dorrivex.wst.activity.home.CommodityDetailActivity;
import cn.dorrivex.wst.activity.home.OverseasGoodsDetailActivity;
import cn.dorrivex.wst.dao.Goods;
import cn.dorrivex.wst.widget.LoadingDialog;
import cn.dorrivex.wst.widget.StaggeredGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToDoubleFunction;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@BeforeClass
	public static void startServer() {
		TestServer.start();
	}

	/** Opens the catalogue's goods as the Classify tab does and waits for the first result. */
	private SearchActivity open(String id, String title) throws Exception {
		// Always opens with `isOverseas` false, so the detail screen chosen at the end depends on
		// the goods, not on this extra.
		Intent intent = new Intent().putExtra("id", id).putExtra("title", title).putExtra("isOverseas", false);
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().visible().get();
		StaggeredGridView grid = (StaggeredGridView) activity.findViewById(R.id.list_commodity);
		// the screen shows the goods it kept of an earlier visit at once: the search's answer closes the loading prompt
		TestServer.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0 && !LoadingDialog.getInstance(activity).isShowing());
		return activity;
	}

	/** Clicks the view and waits for the search it sends to refill the list; returns the goods shown. */
	private List<Goods> clickAndWait(SearchActivity activity, int viewId) throws Exception {
		StaggeredGridView grid = (StaggeredGridView) activity.findViewById(R.id.list_commodity);
		ListAdapter before = grid.getAdapter();
		activity.findViewById(viewId).performClick();
		// Each search answer sets a new adapter, so comparing by identity tells when the refill
		// happened; if the adapter were reused, this wait would not end.
		TestServer.waitFor(() -> grid.getAdapter() != before);
		List<Goods> goods = new ArrayList<Goods>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			goods.add((Goods) grid.getAdapter().getItem(i));
		return goods;
	}

	/**
	 * Checks that `key` never rises along the list; passing a negated key checks ascending order
	 * instead.
	 */
	private static void assertDescending(List<Goods> goods, ToDoubleFunction<Goods> key) {
		for (int i = 1; i < goods.size(); i++)
			assertTrue(key.applyAsDouble(goods.get(i - 1)) >= key.applyAsDouble(goods.get(i)));
	}

	/**
	 * Reads the chosen value shown on a filter row, which is "全部" when nothing is picked.
	 */
	private static String value(ListView filters, int row) {
		return ((TextView) filters.getChildAt(row).findViewById(R.id.text_value)).getText().toString();
	}

	@Test
	public void goodsSortNarrowByPickedFiltersClearAndOpenTheirDetail() throws Exception {
		SearchActivity activity = open("111", "连衣裙");
		assertEquals("连衣裙", ((TextView) activity.findViewById(R.id.text_title)).getText().toString());
		assertDescending(clickAndWait(activity, R.id.filter_sales), g -> g.SalesVolume);
		// The first price click sorts cheapest first, checked with the negated key; the second
		// click reverses it.
		assertDescending(clickAndWait(activity, R.id.filter_price), g -> -g.DiscountPrice);
		assertDescending(clickAndWait(activity, R.id.filter_price), g -> g.DiscountPrice);
		assertDescending(clickAndWait(activity, R.id.filter_collect), g -> g.CollectionVolume);
		List<Goods> all = clickAndWait(activity, R.id.filter_putontime);
		// `all` is kept as the unfiltered list in put-on-sale order, used below for the size after
		// clearing and for the first row's id.
		assertDescending(all, g -> Long.parseLong(g.PutOnSaleTime));

		activity.findViewById(R.id.text_menu).performClick();
		ListView filters = (ListView) activity.findViewById(R.id.list_filter);
		assertEquals("面料", ((TextView) filters.getChildAt(0).findViewById(R.id.text_name)).getText().toString());
		assertEquals("全部", value(filters, 0));
		filters.performItemClick(filters.getChildAt(0), 0, 0);
		Intent pick = shadowOf(activity).getNextStartedActivity();
		FilterEnumActivity enums = Robolectric.buildActivity(FilterEnumActivity.class, pick).setup().visible().get();
		ListView values = (ListView) enums.findViewById(R.id.list_filter_enum);
		assertEquals("棉麻", ((TextView) values.getChildAt(1)).getText().toString());
		values.performItemClick(values.getChildAt(1), 1, values.getAdapter().getItemId(1));
		assertTrue(enums.isFinishing());
		// Robolectric does not deliver results between built activities, so the picker's result is
		// passed back by hand, and the looper runs so the row shows it.
		shadowOf(activity).receiveResult(pick, shadowOf(enums).getResultCode(), shadowOf(enums).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("棉麻", value(filters, 0));

		List<Goods> narrowed = clickAndWait(activity, R.id.text_confirm);
		assertEquals(1, narrowed.size());
		assertEquals("纯色长裙", narrowed.get(0).GoodsName);
		// Clearing brings back as many goods as before and resets the row to "全部".
		assertEquals(all.size(), clickAndWait(activity, R.id.text_clear_filter).size());
		assertEquals("全部", value(filters, 0));

		StaggeredGridView grid = (StaggeredGridView) activity.findViewById(R.id.list_commodity);
		grid.performItemClick(grid.getChildAt(0), 0, grid.getAdapter().getItemId(0));
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(CommodityDetailActivity.class.getName(), detail.getComponent().getClassName());
		// After clearing, the first row is again the first of `all`, so its id is what the detail
		// screen receives.
		assertEquals(String.valueOf(all.get(0).Id), detail.getStringExtra("id"));

		// Catalogue 311 holds overseas goods, and clicking one opens the overseas detail even
		// though the intent's flag says false.
		SearchActivity overseas = open("311", "婴儿奶粉");
		grid = (StaggeredGridView) overseas.findViewById(R.id.list_commodity);
		grid.performItemClick(grid.getChildAt(0), 0, grid.getAdapter().getItemId(0));
		detail = shadowOf(overseas).getNextStartedActivity();
		assertEquals(OverseasGoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
	}
}
