/*
 * Drives the pay screen against the test server. payScreen opens it the way MainActivity forwards
 * after the order form, deduct ticks a wallet or WSB deduction and confirms an amount, and submit
 * answers the password dialog and drains the main looper. The class setup seeds two buyers with
 * their orders, and each test signs one in first, so every shown balance and every asserted table
 * row comes from that seed. The first test's second half relies on the first half having emptied
 * the wallet and spent part of the WSB, so the two halves must run in that order.
 */
package cn.dorrivex.wst.activity.self.customer_orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import cn.dorrivex.wst.Buyers;
import cn.dorrivex.wst.Prompts;
import cn.dorrivex.wst.R;
import cn.dorrivex.wst.Screens;
import cn.dorrivex.wst.TestServer;
import cn.dorrivex.wst.activity.MainActivity;

import com.payment.standin.PaymentActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectPayActivityTest {

	private static final long USER = 100000000501L;

	@BeforeClass
	public static void startServer() throws Exception {
		// The screen later shows this buyer with a wallet of 100.00 and 5000 WSB worth 50.00, so
		// in these tests 100 WSB count as 1.00.
		Buyers.add(USER, "pay", 100, 5000);
		Buyers.order(400000000501L, USER, 10, "100000000000000005", 60, 2);
		Buyers.order(400000000502L, USER, 10, "100000000000000007", 40, 5);
		// The second buyer has 1000.00 in the wallet and no WSB, and its one order is paid for 50
		// in the second test.
		Buyers.add(USER + 1, "pay2", 1000, 0);
		Buyers.order(400000000511L, USER + 1, 10, "100000000000000008", 50, 1);
	}

	/** The pay screen as MainActivity opens it after the order form (toPosition 3). */
	static SelectPayActivity payScreen(String orderIdList, double totalPrice) {
		// MainActivity reads toPosition 3 with the order ids and the total and starts
		// SelectPayActivity itself, so the pay screen is built from that started intent and gets
		// exactly the extras MainActivity passed on.
		Intent afterForm = new Intent().putExtra("toPosition", 3).putExtra("orderIdList", orderIdList).putExtra("totalPrice", totalPrice);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, afterForm).setup().get();
		return Robolectric.buildActivity(SelectPayActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
	}

	/** Ticks a deduction, types the amount and confirms it. */
	static void deduct(SelectPayActivity pay, int box, int change, int edit, int ok, String amount) {
		// The steps run in the order a user takes them: tick the box, open the amount field, type
		// the amount, then confirm it.
		pay.findViewById(box).performClick();
		pay.findViewById(change).performClick();
		((EditText) pay.findViewById(edit)).setText(amount);
		pay.findViewById(ok).performClick();
	}

	static void deductWallet(SelectPayActivity pay, String amount) {
		deduct(pay, R.id.checkbox_electronic_purse, R.id.text_electronic_purse_change, R.id.edit_electronic_purse, R.id.text_electronic_purse_ok, amount);
	}

	static void deductWSB(SelectPayActivity pay, String amount) {
		deduct(pay, R.id.checkbox_money_wsb, R.id.text_money_wsb_change, R.id.edit_money_wsb, R.id.text_money_wsb_ok, amount);
	}

	/** Submits and answers the password dialog. */
	static void submit(SelectPayActivity pay, String password) {
		pay.findViewById(R.id.text_submit_pay).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.edit_password)).setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs whatever the positive button posted to the main thread before the caller
		// checks the outcome.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static JSONObject user() throws Exception {
		return Buyers.rows("Users", "UserId", USER).get(0);
	}

	@Test
	public void deductionsThatCoverTheOrderPayItAndARemainderGoesOnlineAndStaysUnpaid() throws Exception {
		Buyers.signIn(USER, "pay");
		SelectPayActivity pay = payScreen("400000000501", 120);
		TestServer.waitFor(() -> Screens.text(pay, R.id.text_electronic_purse).equals("余额：¥100.00"));
		assertEquals("5000.0 微赚币，可抵 ¥50.00", Screens.text(pay, R.id.text_money_wsb));
		deductWallet(pay, "100");
		// The total of 120 less the 100 taken from the wallet leaves 20.
		assertEquals("还需支付：¥20.00", Screens.text(pay, R.id.text_pay_money));
		deductWSB(pay, "20");
		// Covering 20.00 with WSB at 100 WSB per 1.00 spends 2000 of the 5000, which is why 3000
		// are expected to be left below.
		assertEquals("还需支付：¥0.00", Screens.text(pay, R.id.text_pay_money));
		submit(pay, "pw");
		TestServer.waitFor(() -> Prompts.find("支付成功！") != null);
		// After a full payment the order row is expected at status 20, while an unpaid order keeps
		// 10.
		assertEquals(20, Buyers.rows("Orders", "Id", 400000000501L).get(0).getInt("Status"));
		assertEquals(0.0, user().getDouble("Wallet"), 0);
		assertEquals(3000, user().getLong("WSB"));
		// The move to the next screen comes later, so one second of main-looper time passes before
		// MainActivity is expected to be asked for position 4.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(4, shadowOf(pay).getNextStartedActivity().getIntExtra("toPosition", 0));

		// the wallet is empty now; 30.00 of WSB leave 170.00 for the online payment, which answers unpaid
		SelectPayActivity rest = payScreen("400000000502", 200);
		TestServer.waitFor(() -> Screens.text(rest, R.id.text_electronic_purse).equals("余额：¥0.00"));
		// With a balance of 0.00 the wallet checkbox is disabled, which leaves WSB as the only
		// deduction here.
		assertFalse(rest.findViewById(R.id.checkbox_electronic_purse).isEnabled());
		// All 3000 WSB left after the first order are deducted, so the buyer's WSB balance is
		// expected to end at 0.
		deductWSB(rest, "30");
		assertEquals("还需支付：¥170.00", Screens.text(rest, R.id.text_pay_money));
		submit(rest, "pw");
		// The online payment screen is started for a result only after the server answers the
		// submit, so the test waits until that intent is queued.
		TestServer.waitFor(() -> shadowOf(rest).peekNextStartedActivityForResult().intent.getComponent().getClassName().equals(PaymentActivity.class.getName()));
		Intent online = shadowOf(rest).getNextStartedActivityForResult().intent;
		assertEquals(170.0, online.getDoubleExtra("totalPrice", 0), 0);
		PaymentActivity service = Robolectric.buildActivity(PaymentActivity.class, online).setup().get();
		// The payment screen's own result code and intent are handed back to the pay screen as its
		// activity result, which it reports as a failed payment.
		shadowOf(rest).receiveResult(online, shadowOf(service).getResultCode(), shadowOf(service).getResultIntent());
		assertNotNull(Prompts.find("支付失败！"));
		JSONObject order = Buyers.rows("Orders", "Id", 400000000502L).get(0);
		// The order keeps status 10, yet the WSB part is already recorded on it and taken from the
		// buyer.
		assertEquals(10, order.getInt("Status"));
		assertEquals(30.0, order.getDouble("PayByWSB"), 0);
		assertEquals(0, user().getLong("WSB"));
		// The buyer's second Payments row holds the 170.00 left for the online step, the two WSB
		// records match the two WSB deductions, and the first wallet record holds the 100.00
		// outgo.
		assertEquals(170.0, Buyers.rows("Payments", "UserId", USER).get(1).getDouble("NeedPay"), 0);
		assertEquals(2, Buyers.rows("WSBRecords", "UserId", USER).size());
		assertEquals(100.0, Buyers.rows("WalletRecords", "UserId", USER).get(0).getDouble("Outgo"), 0);
	}

	@Test
	public void aWrongPaymentPasswordIsRefusedAndWeChatAnswersUnpaidToo() throws Exception {
		Buyers.signIn(USER + 1, "pay2");
		SelectPayActivity pay = payScreen("400000000511", 50);
		TestServer.waitFor(() -> Screens.text(pay, R.id.text_electronic_purse).equals("余额：¥1000.00"));
		deductWallet(pay, "50");
		// The server answers a wrong password, and the 1000.00 balance stays untouched.
		submit(pay, "wrong");
		TestServer.waitFor(() -> Prompts.find("支付密码错误") != null);
		assertEquals(1000.0, Buyers.rows("Users", "UserId", USER + 1).get(0).getDouble("Wallet"), 0);

		// no deduction, the WeChat row: the stand-in answers unpaid
		SelectPayActivity weChat = payScreen("400000000511", 50);
		ListView methods = (ListView) weChat.findViewById(R.id.list_pay);
		// The refusal of that method shows as a toast, and the order keeps status 10.
		methods.performItemClick(null, 1, 1);
		weChat.findViewById(R.id.text_submit_pay).performClick();
		TestServer.waitFor(() -> "微信支付未完成".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(10, Buyers.rows("Orders", "Id", 400000000511L).get(0).getInt("Status"));
	}
}
