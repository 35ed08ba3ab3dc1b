/*
 * Drives a whole overseas checkout against the test server for one seeded buyer: start from the
 * cart tab, check the order form's address and price rows, go through real-name checks, pay
 * online, and see the order in my orders. `checkout()` is the shared path from the cart tab to a
 * built `OverseasOrderFormActivity`, and the main test calls it twice to see the kept real name
 * the second time. Both tests share the buyer, address and cart rows set up once in `startServer`.
 * A second test checks `OverseasOrderFormGoodsAdapter` on its own with hand-made cart items.
 */
package cn.dorrivex.wst.activity.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import cn.dorrivex.wst.Buyers;
import cn.dorrivex.wst.Prompts;
import cn.dorrivex.wst.R;
import cn.dorrivex.wst.Screens;
import cn.dorrivex.wst.TestServer;
import cn.dorrivex.wst.activity.MainActivity;
import cn.dorrivex.wst.activity.self.customer_orders.CustomerOrdersActivity;
import cn.dorrivex.wst.adapter.OverseasOrderFormGoodsAdapter;
import cn.dorrivex.wst.dao.ShoppingCart;
import cn.dorrivex.wst.helper.DBHelper;
import cn.dorrivex.wst.widget.PullToRefreshListView;

import com.payment.standin.PaymentActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OverseasOrderFormActivityTest {

	/**
	 * Buyer id used by every seeded row below and by all row lookups, so these rows must agree
	 * with it.
	 */
	private static final long USER = 100000001321L;

	/**
	 * Seeds once for the class: a buyer signed in by the test, a default address the form shows at
	 * once, and two cart rows of which only one reaches the overseas page.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		Buyers.add(USER, "overseas-order", 0, 0);
		Buyers.insert("Addresses", "{Id: 600000001321, UserId: 100000001321, ReceiverName: '吴十', Province: '北京市', City: '北京市', County: '朝阳区',"
				+ " DetailedAddress: '建国路 9 号', Mobile: '13900001321', Telephone: '', Email: '', AddressAliasName: '公司', IsDefault: true}");
		Buyers.insert("Carts", "{GoodsCartId: 300000001321, UserId: 100000001321, GoodsId: 100000000000000009, GoodsNumber: 2}",
				"{GoodsCartId: 300000001322, UserId: 100000001321, GoodsId: 100000000000000005, GoodsNumber: 1}");
	}

	/** Checkout from the cart tab's overseas page once its rows are in: the order form as the cart starts it. */
	private static OverseasOrderFormActivity checkout() throws Exception {
		// the cart tab shows the cart the app keeps at once and the server's when it comes: keep none, so the rows are the server's
		DBHelper.clearShoppingCart();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		main.findViewById(R.id.btn_cart).performClick();
		main.findViewById(R.id.text_overseas).performClick();
		ViewPager pages = (ViewPager) main.findViewById(R.id.viewpager_content);
		// The pager's children are not in a fixed order, so this takes whichever page holds the
		// expandable goods list.
		View page = pages.getChildAt(0).findViewById(R.id.list_goods) instanceof ExpandableListView ? pages.getChildAt(0) : pages.getChildAt(1);
		ExpandableListView list = (ExpandableListView) page.findViewById(R.id.list_goods);
		// Waits for the server's cart to fill the page with a single shop group before submitting,
		// since submitting an empty page starts no form.
		TestServer.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1);
		page.findViewById(R.id.text_submit).performClick();
		// The cart's submit starts the form through an intent; building the form from that same
		// intent keeps its extras as the cart set them.
		Intent form = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(OverseasOrderFormActivity.class, form).setup().visible().get();
	}

	@Test
	public void checksTheRealNameThenSubmitsWithTaxAndPaysOnlineWhichLeavesTheOrderWaitingInMyOrders() throws Exception {
		Buyers.signIn(USER, "overseas-order");
		OverseasOrderFormActivity form = checkout();
		TestServer.waitFor(() -> Screens.text(form, R.id.text_address).equals("收货地址：北京市 北京市 朝阳区 建国路 9 号"));
		assertEquals("收货人：吴十", Screens.text(form, R.id.text_receiver_name));
		ListView goods = (ListView) form.findViewById(R.id.list_goods);
		// Robolectric builds no child views until a layout pass, so this lays the list out tall
		// enough for its three rows: shop head, goods, order totals.
		goods.layout(0, 0, 480, 2000);
		assertEquals(3, goods.getChildCount());
		assertEquals("澳洲直邮", Screens.text(goods.getChildAt(0), R.id.text_head));
		// The tax is 11% of the 456.00 goods price (456 × 0.11 = 50.16), and the goods total adds
		// it: 456.00 + 50.16 = 506.16.
		assertEquals("50.16(不免税)", Screens.text(goods.getChildAt(1), R.id.text_goods_tax));
		assertEquals("506.16", Screens.text(goods.getChildAt(1), R.id.text_goods_price_count));
		// The 20.00 freight is waived in full by the -20.00 row, so the order total equals the
		// goods total and the stored Freight below is 0.0.
		assertEquals("20.00", Screens.text(goods.getChildAt(2), R.id.text_order_freight));
		assertEquals("-20.00", Screens.text(goods.getChildAt(2), R.id.text_order_freight_free));
		assertEquals("506.16", Screens.text(goods.getChildAt(2), R.id.text_order_price_count));

		EditText name = (EditText) form.findViewById(R.id.edit_real_name), number = (EditText) form.findViewById(R.id.edit_document_number);
		// Submitting with the name empty is refused with a prompt before any request is made.
		form.findViewById(R.id.text_submit).performClick();
		assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
		name.setText("吴十");
		// A 13-digit number passes the name check but fails the document check, and no order is
		// written.
		number.setText("1101051949123");
		form.findViewById(R.id.text_submit).performClick();
		Prompts.ok("身份证信息有误，请核对后重新填写");
		assertEquals(0, Buyers.rows("Orders", "UserId", USER).size());

		// An 18-character number ending in a lowercase x is accepted; the server stores it with an
		// uppercase X, as checked below.
		number.setText("11010519491231002x");
		form.findViewById(R.id.text_submit).performClick();
		TestServer.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
		Intent online = shadowOf(form).getNextStartedActivity();
		assertEquals(PaymentActivity.class.getName(), online.getComponent().getClassName());
		assertEquals(506.16, online.getDoubleExtra("totalPrice", 0), 0.001);
		PaymentActivity service = Robolectric.buildActivity(PaymentActivity.class, online).setup().get();
		// Hands the payment screen's result back to the form, which then starts the main screen
		// with a tab position of 4.
		shadowOf(form).receiveResult(online, shadowOf(service).getResultCode(), shadowOf(service).getResultIntent());
		Intent next = shadowOf(form).getNextStartedActivity();
		assertEquals(4, next.getIntExtra("toPosition", 0));

		JSONObject user = Buyers.rows("Users", "UserId", USER).get(0);
		assertEquals("吴十 11010519491231002X", user.getString("RealName") + " " + user.getString("DocumentNumber"));
		List<JSONObject> orders = Buyers.rows("Orders", "UserId", USER);
		assertEquals(1, orders.size());
		JSONObject order = orders.get(0);
		assertEquals(10, order.getInt("Status"));
		assertEquals(1142, order.getInt("MarketId"));
		assertEquals("456.0 50.16 0.0", order.getDouble("TotalPrice") + " " + order.getDouble("TaxAmount") + " " + order.getDouble("Freight"));
		assertEquals(506.16, Buyers.rows("Payments", "UserId", USER).get(0).getDouble("NeedPay"), 0);
		// Only the ordered goods leave the server cart; the other row, which never showed on the
		// overseas page, stays.
		assertEquals("100000000000000005", Buyers.rows("Carts", "UserId", USER).get(0).getString("GoodsId"));

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		CustomerOrdersActivity myOrders = Robolectric.buildActivity(CustomerOrdersActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
		ListView list = ((PullToRefreshListView) myOrders.findViewById(R.id.list_customer)).getRefreshableView();
		// Waits for three adapter rows; the new order is the second, read below.
		TestServer.waitFor(() -> list.getAdapter().getCount() == 3);
		list.layout(0, 0, 480, 2000);
		assertEquals("状态：等待付款", Screens.text(list.getChildAt(1), R.id.text_receiver_status));
		assertEquals("506.16", Screens.text(list.getChildAt(1), R.id.text_price));

		// the next overseas order shows the real name kept on file, locked
		Buyers.insert("Carts", "{GoodsCartId: 300000001323, UserId: 100000001321, GoodsId: 100000000000000010, GoodsNumber: 1}");
		// A fresh cart row lets the cart page show a group again, so `checkout` can start a second
		// form.
		OverseasOrderFormActivity again = checkout();
		assertEquals("收货地址：北京市 北京市 朝阳区 建国路 9 号", Screens.text(again, R.id.text_address));
		EditText kept = (EditText) again.findViewById(R.id.edit_document_number);
		// The form fills the kept name and number once the server answers, then disables both
		// fields.
		TestServer.waitFor(() -> !kept.isEnabled());
		assertEquals("11010519491231002X", kept.getText().toString());
		assertEquals("吴十", Screens.text(again, R.id.edit_real_name));
		assertFalse(again.findViewById(R.id.edit_real_name).isEnabled());
	}

	@Test
	public void aShopUnderTheFreeFreightLinePaysTenOnceWhateverItsItemCount() {
		ArrayList<ShoppingCart> items = new ArrayList<ShoppingCart>();
		for (double price : new double[] { 50, 60 }) {
			ShoppingCart item = new ShoppingCart();
			item.shopName = "澳洲直邮";
			item.LastestPrice = price;
			item.GoodsNumber = 1;
			items.add(item);
		}
		assertEquals(120, new OverseasOrderFormGoodsAdapter(RuntimeEnvironment.getApplication(), items, null).getPriceCount(), 0.001);
	}
}
