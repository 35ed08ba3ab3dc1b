/*
 * Tests the order detail screen, both opened by tapping a row of the order list and opened
 * directly by id. The first buyer has an unpaid order with part paid in points and a shipped
 * order. The second has a cash-on-delivery order. The tests check the shown amounts, then pay,
 * cancel, buy again and confirm receipt, and compare the server's order, stock and cart rows after
 * each step. Every action is followed by a wait on the status text, because the screen updates
 * only after the server answers.
 */
package cn.dorrivex.wst.activity.self.customer_orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import cn.dorrivex.wst.Buyers;
import cn.dorrivex.wst.Prompts;
import cn.dorrivex.wst.R;
import cn.dorrivex.wst.Screens;
import cn.dorrivex.wst.TestServer;
import cn.dorrivex.wst.activity.home.ShoppingCartActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {

	private static final long USER = 100000000701L;

	@BeforeClass
	public static void startServer() throws Exception {
		Buyers.add(USER, "detail", 0, 0);
		Buyers.add(USER + 1, "detail2", 0, 0);
		// Order 400000000701 costs 59 × 2 = 118 and has 10.0 paid by WSB, leaving 108 to pay.
		Buyers.order(400000000701L, USER, 10, "100000000000000005", 59, 2).put("PayByWSB", 10.0);
		Buyers.order(400000000702L, USER, 30, "100000000000000006", 39, 10).put("AutoConfirmTime", 1893456000000L);
		Buyers.order(400000000711L, USER + 1, 25, "100000000000000007", 29, 2);
	}

	/** The detail of the list's row at position (newest first), as tapping the row opens it. */
	private static OrderDetailActivity detail(CustomerOrdersActivity orders, int position, String status) throws Exception {
		// This buyer has two orders, so the list is waited on for two rows. Child 0 is the pull
		// header, hence position + 1.
		ListView list = CustomerOrdersActivityTest.rows(orders, 2);
		list.getChildAt(position + 1).performClick();
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, shadowOf(orders).getNextStartedActivity()).setup().get();
		// The detail loads asynchronously; matching the full status line both waits for the load
		// and checks the expected state.
		TestServer.waitFor(() -> Screens.text(detail, R.id.text_order_status).equals("订单状态：" + status));
		return detail;
	}

	private static void askOk(Activity activity, int button) {
		activity.findViewById(button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work posted by the dialog's OK button before the test continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsTheOrderPaysCancelsBuysAgainAndConfirmsReceipt() throws Exception {
		Buyers.signIn(USER, "detail");
		CustomerOrdersActivity orders = CustomerOrdersActivityTest.myOrders();
		// Position 1 is the older order, 400000000701, since the list shows newest first.
		OrderDetailActivity unpaid = detail(orders, 1, "等待付款");
		assertEquals("订单编号：400000000701", Screens.text(unpaid, R.id.text_order_defail_id));
		assertEquals("北京市 北京市 朝阳区 建国路 1 号", Screens.text(unpaid, R.id.text_detailed_addresss));
		assertEquals("订单总额：¥118.00", Screens.text(unpaid, R.id.text_total_price));
		assertEquals("微赚币支付：¥10.00", Screens.text(unpaid, R.id.text_pay_by_wsb));
		assertEquals("实付金额：¥108.00", Screens.text(unpaid, R.id.text_need_topay));
		assertEquals("店铺名称：绅士男装", Screens.text(unpaid, R.id.text_shop_name));
		assertEquals(1, ((ListView) unpaid.findViewById(R.id.listview_goodses)).getAdapter().getCount());

		unpaid.findViewById(R.id.text_submit_right).performClick();
		TestServer.waitFor(() -> shadowOf(unpaid).peekNextStartedActivity() != null);
		Intent pay = shadowOf(unpaid).getNextStartedActivity();
		assertEquals(SelectPayActivity.class.getName(), pay.getComponent().getClassName());
		// The amount sent to payment is what is left after the WSB part: 118 − 10 = 108.
		assertEquals(108.0, pay.getDoubleExtra("totalPrice", 0), 0);

		// Stock is read before cancelling so the check can show that exactly the ordered 2 items
		// go back.
		long stock = Buyers.rows("Goods", "Id", "100000000000000005").get(0).getLong("StockNumber");
		askOk(unpaid, R.id.text_submit_left);
		TestServer.waitFor(() -> Screens.text(unpaid, R.id.text_order_status).equals("订单状态：已取消"));
		assertEquals(View.GONE, unpaid.findViewById(R.id.text_submit_left).getVisibility());
		// The cancelled detail sets RESULT_OK for the screen that opened it.
		assertEquals(Activity.RESULT_OK, shadowOf(unpaid).getResultCode());
		// Cancelling sets the order's status to 50.
		assertEquals(50, Buyers.rows("Orders", "Id", 400000000701L).get(0).getInt("Status"));
		assertEquals(stock + 2, Buyers.rows("Goods", "Id", "100000000000000005").get(0).getLong("StockNumber"));
		assertEquals(1000, Buyers.rows("Users", "UserId", USER).get(0).getLong("WSB"));

		// Once cancelled, the cancel button is hidden and the right button turns into buy again.
		assertEquals("重新购买", Screens.text(unpaid, R.id.text_submit_right));
		unpaid.findViewById(R.id.text_submit_right).performClick();
		Prompts.ok(unpaid.getString(R.string.dialog_add_cart));
		assertEquals(ShoppingCartActivity.class.getName(), shadowOf(unpaid).getNextStartedActivity().getComponent().getClassName());
		JSONObject cart = Buyers.rows("Carts", "UserId", USER).get(0);
		// Buying again puts goods 100000000000000005 in the cart with the order's quantity of 2.
		assertEquals("100000000000000005|2", cart.getString("GoodsId") + "|" + cart.getInt("GoodsNumber"));

		// Position 0 is order 400000000702, status 30, which shows as awaiting receipt together
		// with the automatic-receipt block.
		OrderDetailActivity sent = detail(orders, 0, "等待收货");
		assertEquals(View.VISIBLE, sent.findViewById(R.id.layout_automatic_receipt).getVisibility());
		assertEquals("确认收货", Screens.text(sent, R.id.text_submit_right));
		askOk(sent, R.id.text_submit_right);
		TestServer.waitFor(() -> Screens.text(sent, R.id.text_order_status).equals("订单状态：已完成"));
		assertNotNull(Prompts.find(sent.getString(R.string.label_confirm_goods_receipt)));
		// Confirming receipt sets the order's status to 40.
		assertEquals(40, Buyers.rows("Orders", "Id", 400000000702L).get(0).getInt("Status"));
	}

	@Test
	public void aCashOnDeliveryOrderIsPaidOnArrivalAndCanBeCancelledAndAnUnknownOrderIsSaidSo() throws Exception {
		Buyers.signIn(USER + 1, "detail2");
		Intent open = new Intent().putExtra("id", "400000000711");
		// Opened straight by id rather than from the list, which is enough for a detail screen.
		OrderDetailActivity cash = Robolectric.buildActivity(OrderDetailActivity.class, open).setup().get();
		TestServer.waitFor(() -> Screens.text(cash, R.id.text_order_status).equals("订单状态：等待收货"));
		assertEquals("支付方式：货到付款", Screens.text(cash, R.id.text_payment_type));
		// The balance due on delivery is the whole 29 × 2 = 58, since nothing was paid up front.
		assertEquals("尾款金额：¥58.00", Screens.text(cash, R.id.text_order_balance));
		// A cash-on-delivery order awaiting receipt still offers the cancel button, alongside
		// confirm receipt.
		assertEquals(View.VISIBLE, cash.findViewById(R.id.text_submit_left).getVisibility());
		assertEquals("确认收货", Screens.text(cash, R.id.text_submit_right));
		askOk(cash, R.id.text_submit_left);
		TestServer.waitFor(() -> Screens.text(cash, R.id.text_order_status).equals("订单状态：已取消"));

		Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("id", "400000000799")).setup();
		// An id with no order makes the screen report it in a toast, which the test waits for.
		TestServer.waitFor(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
	}
}
