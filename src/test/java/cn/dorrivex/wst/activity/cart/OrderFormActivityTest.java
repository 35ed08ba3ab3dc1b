/*
 * Runs checkout end to end, from the cart tab to a submitted order, for two seeded buyers: one
 * with two addresses and two cart rows, one with a cart row and no address. checkout opens the
 * order form as the cart starts it. reset opens a choice screen from a form row and checks a radio
 * button, and save presses that screen's save and delivers its result and data to the form. After
 * submission the test reads the server's Orders, Goods and Carts rows and the intent the form
 * starts next.
 */
package cn.dorrivex.wst.activity.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import cn.dorrivex.wst.Buyers;
import cn.dorrivex.wst.Prompts;
import cn.dorrivex.wst.R;
import cn.dorrivex.wst.Screens;
import cn.dorrivex.wst.TestServer;
import cn.dorrivex.wst.activity.MainActivity;
import cn.dorrivex.wst.activity.self.customer_orders.CustomerOrdersActivity;
import cn.dorrivex.wst.adapter.WSTCartAdapter;
import cn.dorrivex.wst.helper.DBHelper;
import cn.dorrivex.wst.widget.LoadingDialog;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderFormActivityTest {

	private static final long USER = 100000000401L;

	@BeforeClass
	public static void startServer() throws Exception {
		Buyers.add(USER, "orderform", 0, 0);
		// The second address is the default, so the form should show it first; the first is picked
		// by hand later.
		Buyers.insert("Addresses", "{Id: 600000000401, UserId: 100000000401, ReceiverName: '钱七', Province: '浙江省', City: '杭州市', County: '西湖区',"
				+ " DetailedAddress: '文三路 5 号', Mobile: '13900000401', Telephone: '', Email: '', AddressAliasName: '', IsDefault: false}",
				"{Id: 600000000402, UserId: 100000000401, ReceiverName: '孙八', Province: '北京市', City: '北京市', County: '朝阳区',"
						+ " DetailedAddress: '建国路 8 号', Mobile: '13900000402', Telephone: '', Email: '', AddressAliasName: '公司', IsDefault: true}");
		Buyers.insert("Carts", "{GoodsCartId: 300000000401, UserId: 100000000401, GoodsId: 100000000000000001, GoodsNumber: 2}",
				"{GoodsCartId: 300000000402, UserId: 100000000401, GoodsId: 100000000000000006, GoodsNumber: 5}");
		Buyers.add(USER + 1, "orderform2", 0, 0);
		Buyers.insert("Carts", "{GoodsCartId: 300000000411, UserId: 100000000402, GoodsId: 100000000000000007, GoodsNumber: 2}");
	}

	/** Checkout from the cart tab once its rows are in: the order form as the cart starts it. */
	private static OrderFormActivity checkout(int rows) throws Exception {
		// the cart tab shows the cart the app keeps at once and the server's when it comes: keep none, so the rows are the server's
		DBHelper.clearShoppingCart();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		main.findViewById(R.id.btn_cart).performClick();
		ViewPager pages = (ViewPager) main.findViewById(R.id.viewpager_content);
		// The domestic page is whichever of the first two pager children holds the WSTCartAdapter.
		View page = ((ListView) pages.getChildAt(0).findViewById(R.id.list_goods)).getAdapter() instanceof WSTCartAdapter ? pages.getChildAt(0)
				: pages.getChildAt(1);
		ListView list = (ListView) page.findViewById(R.id.list_goods);
		// Waiting for the server's rows before checkout means the form receives all of them.
		TestServer.waitFor(() -> list.getAdapter().getCount() == rows);
		page.findViewById(R.id.text_submit).performClick();
		Intent form = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(OrderFormActivity.class, form).setup().visible().get();
	}

	/** Opens a choice screen from its row, checks a radio button, saves and hands the result to the form. */
	private static Activity reset(OrderFormActivity form, int row, Class<? extends Activity> type, int group, int child) {
		form.findViewById(row).performClick();
		Intent started = shadowOf(form).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(type, started).setup().visible().get();
		((RadioGroup) screen.findViewById(group)).getChildAt(child).performClick();
		return screen;
	}

	private static void save(OrderFormActivity form, Activity screen) {
		screen.findViewById(R.id.text_menu).performClick();
		// The result Intent is passed along with the code, since the choice itself travels in it.
		shadowOf(form).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	@Test
	public void picksTheDefaultAddressTakesAnotherInvoiceAndCashOnDeliveryAndSubmitsOnToPay() throws Exception {
		Buyers.signIn(USER, "orderform");
		OrderFormActivity form = checkout(2);
		TestServer.waitFor(() -> Screens.text(form, R.id.text_address).equals("收货地址：北京市 北京市 朝阳区 建国路 8 号"));
		// 373.00 is the two rows together: 178.00 for the two units of goods ...01, as the online
		// order confirms below, and 195.00 for the five units of the other row.
		assertEquals("应付总额：¥373.00", Screens.text(form, R.id.text_payment_count));
		assertEquals(2, ((ListView) form.findViewById(R.id.list_goods)).getAdapter().getCount());

		form.findViewById(R.id.layout_reset_address).performClick();
		Intent pick = shadowOf(form).getNextStartedActivity();
		AddressActivity addresses = Robolectric.buildActivity(AddressActivity.class, pick).setup().get();
		ListView list = (ListView) addresses.findViewById(R.id.list_address);
		// the screen shows the addresses the app keeps at once: the server's close its loading prompt
		TestServer.waitFor(() -> list.getAdapter().getCount() == 2 && !LoadingDialog.getInstance(addresses).isShowing());
		// Clicking an address row returns it to the form as the result; no save is pressed on this
		// screen.
		list.performItemClick(null, 0, list.getAdapter().getItemId(0));
		shadowOf(form).receiveResult(pick, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
		assertEquals("收货地址：浙江省 杭州市 西湖区 文三路 5 号", Screens.text(form, R.id.text_address));
		assertEquals("收货人：钱七", Screens.text(form, R.id.text_receiver_name));

		// Content option 1, and head option 1 with a company name, give 明细 as content and the
		// company as the invoice head.
		Activity invoice = reset(form, R.id.layout_reset_invoice, ResetInvoiceActivity.class, R.id.radio_invoice_content, 1);
		((RadioGroup) invoice.findViewById(R.id.radio_invoice_head)).getChildAt(1).performClick();
		((EditText) invoice.findViewById(R.id.edit_company)).setText("示例公司");
		save(form, invoice);
		assertEquals("发票内容：明细", Screens.text(form, R.id.text_invoice_content));
		assertEquals("发票抬头：示例公司", Screens.text(form, R.id.text_invoice_head));

		Activity payment = reset(form, R.id.layout_reset_payment_delivery, ResetPaymentDeliveryActivity.class, R.id.radio_payment_type, 1);
		assertEquals(1, ((ViewGroup) payment.findViewById(R.id.layout_cash_delivery)).getChildCount());
		save(form, payment);
		assertEquals("支付方式：货到付款", Screens.text(form, R.id.text_payment_type));

		// Stock is read before submitting so its drop by the 2 ordered units can be checked.
		long stock = Buyers.rows("Goods", "Id", "100000000000000001").get(0).getLong("StockNumber");
		form.findViewById(R.id.text_submit).performClick();
		Prompts.ok("订单提交成功");
		Intent next = shadowOf(form).getNextStartedActivity();
		// Idling two seconds lets any delayed navigation run; none does, so the only screen
		// started is next, captured straight after the prompt.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(form).getNextStartedActivity());

		// goods of a shop that takes cash on delivery become their own order; the dresses are paid online
		List<JSONObject> orders = Buyers.rows("Orders", "UserId", USER);
		assertEquals(2, orders.size());
		// The orders are told apart by PaymentType rather than by position; 10002 is the value
		// this test expects on the online order.
		JSONObject online = orders.get(0).getInt("PaymentType") == 10002 ? orders.get(0) : orders.get(1);
		JSONObject cash = online == orders.get(0) ? orders.get(1) : orders.get(0);
		assertEquals(10, online.getInt("Status"));
		// 178.00 is the online order's share of the 373.00 form total, the rest going to the cash
		// order.
		assertEquals(178.0, online.getDouble("TotalPrice"), 0);
		assertEquals(25, cash.getInt("Status"));
		assertEquals("浙江省 杭州市 西湖区 文三路 5 号", cash.getString("DetailedAddress"));
		// InvoiceInfo stores type, head and content joined with semicolons, though only head and
		// content were chosen here.
		assertEquals("发票类型：普通发票（纸质）;发票抬头：示例公司;发票内容：明细", cash.getString("InvoiceInfo"));
		assertEquals(stock - 2, Buyers.rows("Goods", "Id", "100000000000000001").get(0).getLong("StockNumber"));
		// Submitting empties the buyer's cart on the server.
		assertEquals(0, Buyers.rows("Carts", "UserId", USER).size());

		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The form returns to MainActivity at position 3, carrying only the online order's Id and
		// its total.
		assertEquals(3, next.getIntExtra("toPosition", 0));
		assertEquals(online.getString("Id"), next.getStringExtra("orderIdList"));
		assertEquals(178.0, next.getDoubleExtra("totalPrice", 0), 0);
	}

	@Test
	public void needsAnAddressAndGoesToTheOrdersWhenNothingIsPaidOnline() throws Exception {
		Buyers.signIn(USER + 1, "orderform2");
		OrderFormActivity form = checkout(1);
		// Without addresses the form shows a prompt in place of one, and submitting is refused
		// with no order stored.
		assertEquals("请添加收货地址", Screens.text(form, R.id.text_address));
		form.findViewById(R.id.text_submit).performClick();
		Prompts.ok("请先添加收货地址");
		assertEquals(0, Buyers.rows("Orders", "UserId", USER + 1).size());

		Buyers.insert("Addresses", "{Id: 600000000411, UserId: 100000000402, ReceiverName: '周九', Province: '北京市', City: '北京市', County: '东城区',"
				+ " DetailedAddress: '东四 1 号', Mobile: '13900000411', Telephone: '', Email: '', AddressAliasName: '', IsDefault: true}");
		// Checkout runs again so the form loads the newly inserted default address.
		form = checkout(1);
		// A final copy is needed for the lambda, because form is reassigned.
		OrderFormActivity shown = form;
		TestServer.waitFor(() -> Screens.text(shown, R.id.text_address).endsWith("东四 1 号"));
		save(form, reset(form, R.id.layout_reset_payment_delivery, ResetPaymentDeliveryActivity.class, R.id.radio_payment_type, 1));
		form.findViewById(R.id.text_submit).performClick();
		Prompts.ok("订单提交成功");
		Intent orders = shadowOf(form).getNextStartedActivity();
		// With nothing to pay online, the form goes to MainActivity at position 4, which then
		// opens CustomerOrdersActivity; the order gets the same Status, 25, as the cash order
		// above.
		assertEquals(4, orders.getIntExtra("toPosition", 0));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, orders).setup().get();
		assertEquals(CustomerOrdersActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(25, Buyers.rows("Orders", "UserId", USER + 1).get(0).getInt("Status"));
	}
}
