/*
 * Checks the overseas page of the cart tab and its editor. Rows are grouped under their shop,
 * whose header sums the tax of the selected rows and marks the shop duty-free or not. Row and page
 * totals include tax only while the shop is not duty-free. laidOut idles the looper and lays a
 * list out so its rows exist before they are read. The second test binds just one of the editor's
 * items to show that the header still counts rows not on screen.
 */
package cn.dorrivex.wst.activity.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import cn.dorrivex.wst.Buyers;
import cn.dorrivex.wst.R;
import cn.dorrivex.wst.Screens;
import cn.dorrivex.wst.TestServer;
import cn.dorrivex.wst.activity.MainActivity;
import cn.dorrivex.wst.adapter.OvearseasCartAdapter;
import cn.dorrivex.wst.widget.LoadingDialog;

import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OvearseasCartFragmentTest {

	private static final long USER = 100000001311L;

	@BeforeClass
	public static void startServer() throws Exception {
		Buyers.add(USER, "overseas-cart", 0, 0);
		Buyers.insert("Carts", "{GoodsCartId: 300000001311, UserId: 100000001311, GoodsId: 100000000000000009, GoodsNumber: 1}",
				"{GoodsCartId: 300000001312, UserId: 100000001311, GoodsId: 100000000000000010, GoodsNumber: 2}",
				"{GoodsCartId: 300000001313, UserId: 100000001311, GoodsId: 100000000000000001, GoodsNumber: 1}");
		Buyers.add(USER + 1, "overseas-cart2", 0, 0);
		Buyers.insert("Carts", "{GoodsCartId: 300000001314, UserId: 100000001312, GoodsId: 100000000000000009, GoodsNumber: 1}",
				"{GoodsCartId: 300000001315, UserId: 100000001312, GoodsId: 100000000000000010, GoodsNumber: 1}");
	}

	/** The overseas page of the cart tab: the one whose list holds the OvearseasCartAdapter. */
	private static View overseasPage(MainActivity activity) {
		ViewPager pages = (ViewPager) activity.findViewById(R.id.viewpager_content);
		for (int i = 0; i < pages.getChildCount(); i++) {
			// The overseas page is the one whose list is an ExpandableListView.
			if (pages.getChildAt(i).findViewById(R.id.list_goods) instanceof ExpandableListView)
				return pages.getChildAt(i);
		}
		throw new AssertionError("no overseas cart page");
	}

	/** Lays the list out tall enough for all its rows, once pending changes are drawn. */
	private static ExpandableListView laidOut(ExpandableListView list) {
		// Idling first lets posted adapter changes land, so the layout binds current data.
		shadowOf(Looper.getMainLooper()).idle();
		list.layout(0, 0, 480, 2000);
		return list;
	}

	/** The total next to the checkout button (the rows have a text_price of their own). */
	private static String total(View page) {
		return Screens.text((View) page.findViewById(R.id.text_submit).getParent(), R.id.text_price);
	}

	@Test
	public void groupsByShopWithTaxTotalsWhatIsSelectedChecksOutAndEditsQuantitiesAndRemovals() throws Exception {
		Buyers.signIn(USER, "overseas-cart");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
		MainActivity main = controller.get();
		main.findViewById(R.id.btn_cart).performClick();
		main.findViewById(R.id.text_overseas).performClick();
		View page = overseasPage(main);
		ExpandableListView list = (ExpandableListView) page.findViewById(R.id.list_goods);
		// getCount follows the overseas rows only: 2 here, and 1 after the editor's deletion,
		// while the domestic row stays in the cart.
		TestServer.waitFor(() -> ((OvearseasCartAdapter) list.getExpandableListAdapter()).getCount() == 2);
		laidOut(list);
		// one shop: 25.08 + 2 × 23.98 of tax is over 50, so no row is duty-free and the total counts it
		View shop = list.getChildAt(0), milk = list.getChildAt(1), second = list.getChildAt(2);
		assertEquals("澳洲直邮", Screens.text(shop, R.id.text_name));
		// The header's 73.04 is 25.08 for the milk plus 47.96 for two units of the second item.
		assertEquals("73.04", Screens.text(shop, R.id.text_goods_tax));
		assertEquals("(不免税)", Screens.text(shop, R.id.text_goods_tax_free));
		assertEquals("47.96", Screens.text(second, R.id.text_goods_tax));
		assertEquals("483.96", Screens.text(second, R.id.text_price_count));
		// 737.04 is the milk row, 228.00 plus 25.08 tax, and the second row's 483.96, which
		// already includes its 47.96 tax.
		assertEquals("合计：¥737.04", total(page));

		second.findViewById(R.id.checkbox_select).performClick();
		laidOut(list);
		// With the second row deselected the shop's tax is 25.08, under 50, so the shop turns
		// duty-free and the milk row drops its tax to 228.00.
		assertEquals("(免税)", Screens.text(list.getChildAt(0), R.id.text_goods_tax_free));
		assertEquals("228.00", Screens.text(list.getChildAt(1), R.id.text_price_count));
		assertEquals("合计：¥228.00", total(page));
		page.findViewById(R.id.checkbox_all_select).performClick();
		assertEquals("合计：¥737.04", total(page));
		page.findViewById(R.id.text_submit).performClick();
		assertEquals(OverseasOrderFormActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		main.findViewById(R.id.text_menu).performClick();
		Intent edit = shadowOf(main).getNextStartedActivity();
		OverseasCartEditActivity editor = Robolectric.buildActivity(OverseasCartEditActivity.class, edit).setup().visible().get();
		ExpandableListView rows = (ExpandableListView) editor.findViewById(R.id.list_cart);
		// Child 2 is the second item, after the shop header and the milk.
		laidOut(rows).getChildAt(2).findViewById(R.id.checkbox_delete).performClick();
		editor.findViewById(R.id.delete_select).performClick();
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		// A cancelled deletion leaves no loading dialog.
		assertFalse(LoadingDialog.getInstance(editor).isShowing());
		editor.findViewById(R.id.delete_select).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.waitFor(() -> rows.getExpandableListAdapter().getChildrenCount(0) == 1);
		laidOut(rows).getChildAt(1).findViewById(R.id.image_plus).performClick();
		laidOut(rows);
		// Two milks carry 50.16 of tax, over 50, so the shop is no longer duty-free.
		assertEquals("50.16", Screens.text(rows.getChildAt(1), R.id.text_goods_tax));
		assertEquals("(不免税)", Screens.text(rows.getChildAt(0), R.id.text_goods_tax_free));
		editor.findViewById(R.id.text_menu).performClick();
		TestServer.waitFor(editor::isFinishing);
		List<JSONObject> carts = Buyers.rows("Carts", "UserId", USER);
		assertEquals(2, carts.size());
		// Saving left the milk row at 2 and the domestic row untouched, hence two cart rows.
		assertEquals(2, Buyers.rows("Carts", "GoodsCartId", 300000001311L).get(0).getInt("GoodsNumber"));

		controller.pause().resume();
		// After resume the page reloads: 2 × 228.00 + 50.16 = 506.16, with one overseas row left.
		TestServer.waitFor(() -> total(page).equals("合计：¥506.16"));
		assertEquals(1, ((OvearseasCartAdapter) list.getExpandableListAdapter()).getCount());
	}

	@Test
	public void aQuantityTypedWhileTheShopsOtherRowIsNotShownUpdatesTheShownTaxes() throws Exception {
		Buyers.signIn(USER + 1, "overseas-cart2");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		main.findViewById(R.id.btn_cart).performClick();
		main.findViewById(R.id.text_overseas).performClick();
		ExpandableListView list = (ExpandableListView) overseasPage(main).findViewById(R.id.list_goods);
		TestServer.waitFor(() -> ((OvearseasCartAdapter) list.getExpandableListAdapter()).getCount() == 2);
		main.findViewById(R.id.text_menu).performClick();
		// not drawn on a window: only the rows laid out here are bound, the header and the first item
		OverseasCartEditActivity editor = Robolectric.buildActivity(OverseasCartEditActivity.class, shadowOf(main).getNextStartedActivity()).create().start().resume().get();
		ExpandableListView rows = (ExpandableListView) editor.findViewById(R.id.list_cart);
		// The first layout, one pixel tall, binds only the header. The second is sized to the
		// header plus a divider and one pixel, so exactly one item row is bound.
		rows.layout(0, 0, 480, 1);
		rows.layout(0, 0, 480, rows.getChildAt(0).getHeight() + rows.getDividerHeight() + 1);
		assertEquals(2, rows.getChildCount());
		((EditText) rows.getChildAt(1).findViewById(R.id.text_goods_number)).setText("3");
		// Three units carry 3 × 25.08 = 75.24, and the header adds the unbound row's 23.98 for
		// 99.22, so the shop total comes from the data, not from the rows on screen.
		assertEquals("75.24", Screens.text(rows.getChildAt(1), R.id.text_goods_tax));
		assertEquals("99.22", Screens.text(rows.getChildAt(0), R.id.text_goods_tax));
	}
}
