/*
 * Tests the buyer's order list, reached as a real user does: main screen, self tab, first menu
 * cell. Three buyers are seeded so each test starts from known orders: one with an order in each
 * status, one whose only order names goods no longer sold, and one with eleven orders to force
 * paging. The main test filters by status tab and by order-number search, pays, confirms receipt
 * and buys again; each step waits for the server before asserting. The static helpers are
 * package-visible because OrderDetailActivityTest reuses myOrders and rows.
 */
package cn.dorrivex.wst.activity.self.customer_orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static cn.dorrivex.wst.Screens.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;

import cn.dorrivex.wst.Buyers;
import cn.dorrivex.wst.Prompts;
import cn.dorrivex.wst.R;
import cn.dorrivex.wst.Screens;
import cn.dorrivex.wst.TestServer;
import cn.dorrivex.wst.activity.MainActivity;
import cn.dorrivex.wst.activity.home.ShoppingCartActivity;
import cn.dorrivex.wst.adapter.WSTCartAdapter;
import cn.dorrivex.wst.helper.DBHelper;
import cn.dorrivex.wst.widget.PullToRefreshListView;
import cn.dorrivex.wst.widget.SearchEditText;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CustomerOrdersActivityTest {

	private static final long USER = 100000000601L;

	@BeforeClass
	public static void startServer() throws Exception {
		Buyers.add(USER, "orders", 0, 0);
		Buyers.order(400000000601L, USER, 10, "100000000000000005", 59, 2);
		// Order ids are seeded in ascending order, while the list assertions below expect the
		// highest id at the top.
		Buyers.order(400000000602L, USER, 30, "100000000000000006", 39, 10).put("AutoConfirmTime", 1893456000000L);
		Buyers.order(400000000603L, USER, 40, "100000000000000002", 119, 3);
		Buyers.order(400000000604L, USER, 50, "100000000000000004", 69, 2);
		Buyers.add(USER + 1, "orders2", 0, 0);
		// The order's only line is rewritten to goods id 100000000000000099 with its own name, so
		// paying it is expected to be refused with that name.
		Buyers.order(400000000611L, USER + 1, 10, "100000000000000008", 79, 1).getJSONArray("Goods").getJSONObject(0)
				.put("Id", 100000000000000099L).put("GoodsName", "旧款无线充电板");
		Buyers.add(USER + 2, "orders3", 0, 0);
		// Eleven status-40 orders: one more than the ten the first page holds, so a second page is
		// needed.
		for (long id = 400000000621L; id <= 400000000631L; id++)
			Buyers.order(id, USER + 2, 40, "100000000000000008", 79, 1);
	}

	/** My orders as the self tab's first menu cell opens it. */
	static CustomerOrdersActivity myOrders() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		main.findViewById(R.id.btn_self).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GridView menu = (GridView) main.findViewById(R.id.grid_menu);
		// A null view is passed because only the clicked position matters for opening the first
		// menu cell.
		menu.performItemClick(null, 0, 0);
		Intent orders = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(CustomerOrdersActivity.class, orders).setup().visible().get();
	}

	/** The list's rows once count orders are in (the first child is the pull header). */
	static ListView rows(CustomerOrdersActivity activity, int count) throws Exception {
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.list_customer)).getRefreshableView();
		// count + 2 allows for the two adapter items that are not orders; one of them is the pull
		// header at child 0, so orders start at child 1.
		TestServer.waitFor(() -> list.getAdapter().getCount() == count + 2);
		// Child views exist only after layout. A 4000-pixel-tall layout gives every expected row a
		// child for getChildAt.
		list.layout(0, 0, 480, 4000);
		return list;
	}

	/** The domestic cart's rows on a screen that holds the cart. */
	static WSTCartAdapter domesticCart(Activity activity) {
		ViewPager pages = (ViewPager) activity.findViewById(R.id.viewpager_content);
		for (int i = 0; i < pages.getChildCount(); i++) {
			// The pager's pages are scanned because only the domestic cart's list is known to use
			// WSTCartAdapter, not which page it sits on.
			if (((ListView) pages.getChildAt(i).findViewById(R.id.list_goods)).getAdapter() instanceof WSTCartAdapter)
				return (WSTCartAdapter) ((ListView) pages.getChildAt(i).findViewById(R.id.list_goods)).getAdapter();
		}
		throw new AssertionError("no domestic cart");
	}

	/** Clicks a row's button and answers its question with OK. */
	static void answerOk(View row) {
		row.findViewById(R.id.text_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the dialog's OK button posts to the main thread before the test
		// goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsByStatusSearchesPaysConfirmsReceiptAndBuysAgain() throws Exception {
		Buyers.signIn(USER, "orders");
		CustomerOrdersActivity activity = myOrders();
		RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.radio_status_id);
		ListView list = rows(activity, 4);
		// Four orders show newest first: child 1 is 400000000604, cancelled, and child 4 is
		// 400000000601, awaiting payment.
		assertEquals("订单号：400000000604", text(list.getChildAt(1), R.id.text_order_id));
		assertEquals("状态：已取消", text(list.getChildAt(1), R.id.text_receiver_status));
		assertEquals("状态：等待付款", text(list.getChildAt(4), R.id.text_receiver_status));
		// 59 × 2 = 118, shown with two decimals.
		assertEquals("118.00", text(list.getChildAt(4), R.id.text_price));

		SearchEditText search = (SearchEditText) activity.findViewById(R.id.edit_order_id);
		search.setText("0603");
		// The search matches part of an order number: "0603" leaves only 400000000603.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		list = rows(activity, 1);
		assertEquals("订单号：400000000603", text(list.getChildAt(1), R.id.text_order_id));
		// The search text is cleared so the following tabs list all their orders.
		search.setText("");

		tabs.getChildAt(1).performClick();
		list = rows(activity, 1);
		assertEquals("去付款", text(list.getChildAt(1), R.id.text_button));
		list.getChildAt(1).findViewById(R.id.text_button).performClick();
		// The pay screen starts only after a server reply, so the test waits for it to appear
		// before taking the intent.
		TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent pay = shadowOf(activity).getNextStartedActivity();
		assertEquals(SelectPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("400000000601", pay.getStringExtra("orderIdList"));
		// The total passed to payment is the order's 118.0.
		assertEquals(118.0, pay.getDoubleExtra("totalPrice", 0), 0);

		tabs.getChildAt(2).performClick();
		list = rows(activity, 1);
		assertEquals("确认收货", text(list.getChildAt(1), R.id.text_button));
		answerOk(list.getChildAt(1));
		// the confirmation empties the list at once and reloads it: wait for the reloaded page, which the screen keeps
		TestServer.waitFor(() -> DBHelper.getCustomerOrders().isEmpty());
		rows(activity, 0);
		// Confirming receipt moves order 400000000602 from status 30 to 40.
		assertEquals(40, Buyers.rows("Orders", "Id", 400000000602L).get(0).getInt("Status"));

		tabs.getChildAt(3).performClick();
		// Two rows, because 400000000602, now status 40 after the confirmation above, joins
		// 400000000603 on this tab. This step depends on that earlier confirmation.
		list = rows(activity, 2);
		assertEquals("再次购买", text(list.getChildAt(1), R.id.text_button));
		assertEquals("订单号：400000000603", text(list.getChildAt(1), R.id.text_order_id));
		answerOk(list.getChildAt(1));
		Prompts.ok(activity.getString(R.string.dialog_add_cart));
		JSONObject cart = Buyers.rows("Carts", "UserId", USER).get(0);
		// Buying again adds the order's goods with its original quantity of 3.
		assertEquals("100000000000000002|3", cart.getString("GoodsId") + "|" + cart.getInt("GoodsNumber"));
		Intent shoppingCart = shadowOf(activity).getNextStartedActivity();
		ShoppingCartActivity cartScreen = Robolectric.buildActivity(ShoppingCartActivity.class, shoppingCart).setup().visible().get();
		// The cart screen loads its rows from the server, so the test waits until the domestic
		// cart holds the one re-added goods.
		TestServer.waitFor(() -> domesticCart(cartScreen).getCount() == 1);
	}

	@Test
	public void goodsNoLongerSoldBlockPaying() throws Exception {
		Buyers.signIn(USER + 1, "orders2");
		CustomerOrdersActivity activity = myOrders();
		ListView list = rows(activity, 1);
		list.getChildAt(1).findViewById(R.id.text_button).performClick();
		TestServer.waitFor(() -> Prompts.find("旧款无线充电板 已删除\n") != null);
		// The refusal must stop the pay screen from opening at all.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aSearchAfterPagingOnStartsAgainFromTheFirstPage() throws Exception {
		Buyers.signIn(USER + 2, "orders3");
		CustomerOrdersActivity activity = myOrders();
		rows(activity, 10);
		// the second page is refused once, then comes on the next pull
		Screens.pullUpRefused((PullToRefreshListView) activity.findViewById(R.id.list_customer), USER + 2);
		activity.onPullUpToRefresh(null);
		// After the refused page, the second pull brings the eleventh order.
		rows(activity, 11);
		SearchEditText search = (SearchEditText) activity.findViewById(R.id.edit_order_id);
		search.setText("0630");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Exactly one row must show, which proves the search replaced the paged list instead of
		// appending to page two.
		assertEquals("订单号：400000000630", text(rows(activity, 1).getChildAt(1), R.id.text_order_id));
	}
}
