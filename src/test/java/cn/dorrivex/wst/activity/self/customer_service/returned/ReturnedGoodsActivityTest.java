/*
 * Exercises the returns and exchanges part of customer service against the test server. The goods
 * tab lists orders whose items can be applied for, the request form sends an application, and the
 * records tabs show each application with buttons that lead to editing, revoking, reapplying,
 * sending goods back or complaining. Each test uses its own seeded buyer so their rows never mix,
 * and openReturns signs that buyer in and opens the screen from the customer service menu. Small
 * helpers build seeded return rows, pick a goods line's apply button, read a record row's status
 * and shown buttons, and run the edit form through to its result.
 */
package cn.dorrivex.wst.activity.self.customer_service.returned;

import static cn.dorrivex.wst.Screens.list;
import static cn.dorrivex.wst.Screens.next;
import static cn.dorrivex.wst.Screens.ok;
import static cn.dorrivex.wst.Screens.order;
import static cn.dorrivex.wst.Screens.pickType;
import static cn.dorrivex.wst.Screens.text;
import static cn.dorrivex.wst.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.dorrivex.wst.Buyers;
import cn.dorrivex.wst.Prompts;
import cn.dorrivex.wst.R;
import cn.dorrivex.wst.Screens;
import cn.dorrivex.wst.TestServer;
import cn.dorrivex.wst.activity.self.customer_service.CustomerServiceActivity;
import cn.dorrivex.wst.activity.self.customer_service.complaints.ComplaintIssueActivity;
import cn.dorrivex.wst.activity.self.customer_service.complaints.ComplaintRecordsFragment;
import cn.dorrivex.wst.activity.self.customer_service.complaints.ComplaintsActivity;
import cn.dorrivex.wst.dao.CustomerOrder;
import cn.dorrivex.wst.widget.LoadingDialog;
import cn.dorrivex.wst.widget.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReturnedGoodsActivityTest {

	/**
	 * There is one buyer per test, so each test asserts only on its own orders and records.
	 */
	private static final long APPLY = 100000001501L, RECORDS = 100000001502L, SENDER = 100000001503L, RULES = 100000001504L, PAGER = 100000001505L;

	@BeforeClass
	public static void startServer() throws Exception {
		Buyers.add(APPLY, "returns", 0, 0);
		Buyers.add(RECORDS, "returnrecords", 0, 0);
		Buyers.add(SENDER, "returnsender", 0, 0);
		Buyers.add(RULES, "returnrules", 0, 0);
		// APPLY's orders at 30 and 20 are expected in the goods list and the one at 10 is not, so
		// that list starts with two rows.
		Buyers.insert("Orders", order(400000001501L, APPLY, 30, "06", "07"), order(400000001502L, APPLY, 10, "08"), order(400000001503L, APPLY, 20, "01", "02"),
				order(400000001511L, RECORDS, 40, "01", "02"), order(400000001521L, SENDER, 40, "03", "04"), order(400000001531L, RULES, 40, "05", "06", "07", "08"));
		// RECORDS gets a pending return at 0 and a refused one at 3. SENDER gets one at 1 and one
		// at 13, which record marks as a second application. RULES gets one at 1, which the server
		// treats as already being handled.
		Buyers.insert("Returns", record(800000000511L, RECORDS, 400000001511L, "01", 0), record(800000000512L, RECORDS, 400000001511L, "02", 3),
				record(800000000521L, SENDER, 400000001521L, "03", 1), record(800000000522L, SENDER, 400000001521L, "04", 13),
				record(800000000533L, RULES, 400000001531L, "07", 1));
		Buyers.add(PAGER, "returnpager", 0, 0);
		Buyers.insert("Orders", order(400000001541L, PAGER, 40, "01"));
		// Eleven returns, one more than the first page holds in the paging test.
		for (long id = 800000000541L; id <= 800000000551L; id++)
			Buyers.insert("Returns", record(id, PAGER, 400000001541L, "01", 5));
	}

	/** A return of goods 1000000000000000xx (received, 40.00); the higher the id, the newer. */
	private static String record(long id, long user, long order, String goods, int status) {
		// IsSecond is status above 9, and CreateTime adds id % 1000, so 800000000551 gets 551
		// against 541 for 800000000541 and is listed first.
		return "{Id: " + id + ", UserId: " + user + ", OrderId: " + order + ", GoodsId: 1000000000000000" + goods + ", IsReturn: true, ReturnMoney: 40.0,"
				+ " HadReceived: true, Comments: '坏了', Status: " + status + ", IsSecond: " + (status > 9) + ", HandleResult: '<p>不予退货</p>',"
				+ " CreateTime: " + (1718000000000L + id % 1000) + "}";
	}

	/** The apply button of an order row's goods line. */
	private static View apply(View row, int line) {
		// Each goods line of an order row is a child of layout_goodses, and line is its index
		// there, 0 for the first item.
		return ((ViewGroup) row.findViewById(R.id.layout_goodses)).getChildAt(line).findViewById(R.id.text_apply);
	}

	static ReturnedGoodsActivity openReturns(long user, String account) throws Exception {
		// The buyer is signed in before the menu opens, so every list the screen loads belongs to
		// that buyer.
		Buyers.signIn(user, account);
		CustomerServiceActivity menu = Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();
		menu.findViewById(R.id.text_returned_goods).performClick();
		return Robolectric.buildActivity(ReturnedGoodsActivity.class, next(menu, ReturnedGoodsActivity.class)).setup().get();
	}

	@Test
	public void anOrderFoundByItsNumberOpensTheFormForAnItemWhichTheServerKeepsAndNoLongerOffers() throws Exception {
		ReturnedGoodsActivity activity = openReturns(APPLY, "returns");
		// The test waits for the two listed orders before it searches.
		list(activity, ReturnedGoodsFragment.class, 2);
		EditText search = (EditText) TestServer.fragment(activity.getSupportFragmentManager(), ReturnedGoodsFragment.class).getView()
				.findViewById(R.id.edit_order_id);
		// 1502 is the order at status 10, which the goods list does not offer, so the search finds
		// nothing.
		search.setText("1502");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// a search empties the list at once: its answer closes the loading prompt
		TestServer.waitFor(() -> !LoadingDialog.getInstance(activity).isShowing());
		list(activity, ReturnedGoodsFragment.class, 0);
		search.setText("1501");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView list = list(activity, ReturnedGoodsFragment.class, 1);
		assertEquals("订单号：400000001501", text(list.getChildAt(1), R.id.text_order_id));

		apply(list.getChildAt(1), 1).performClick();
		Intent started = next(activity, ReturnRequestActivity.class);
		ReturnRequestActivity form = Robolectric.buildActivity(ReturnRequestActivity.class, started).setup().get();
		assertEquals("100000000000000007", text(form, R.id.text_goods_id));
		((RadioGroup) form.findViewById(R.id.radio_goods_received)).getChildAt(0).performClick();
		// Child 0 of the received group was clicked, so the goods count as received and are kept
		// as HadReceived true. The amount is kept as typed, 50.0.
		type(form, R.id.edit_refund_amount, "50");
		type(form, R.id.edit_reason_return, "不能充电");
		form.findViewById(R.id.text_menu).performClick();
		// The form finishes only after the server has kept the application.
		TestServer.waitFor(form::isFinishing);
		JSONObject kept = Buyers.rows("Returns", "OrderId", 400000001501L).get(0);
		assertEquals("100000000000000007 50.0 true 不能充电 0 true", kept.getString("GoodsId") + " " + kept.getDouble("ReturnMoney") + " "
				+ kept.getBoolean("HadReceived") + " " + kept.getString("Comments") + " " + kept.getInt("Status") + " " + kept.getBoolean("IsReturn"));

		// back on the list screen the records tab is chosen and shows the application
		shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
		RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.radio_status_id);
		assertTrue(((RadioButton) tabs.getChildAt(1)).isChecked());
		ListView records = list(activity, ReturnRecordsFragment.class, 1);
		assertEquals(kept.getString("Id"), text(records.getChildAt(1), R.id.text_records_id));
		assertEquals("待审核", text(records.getChildAt(1), R.id.text_record_status));

		// the goods list, searched again, no longer lets that item be applied for
		tabs.getChildAt(0).performClick();
		// The search field still holds 1501, so the same single order comes back.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		list = list(activity, ReturnedGoodsFragment.class, 1);
		assertTrue(apply(list.getChildAt(1), 0).isEnabled());
		assertFalse(apply(list.getChildAt(1), 1).isEnabled());
	}

	@Test
	public void theFormChecksAmountAndReasonAndLocksReceivedBeforeShipping() throws Exception {
		Buyers.signIn(APPLY, "returns");
		// An order handed in directly at status 20 makes the form lock the received choice to not
		// received: child 1 is checked and child 0 is disabled.
		CustomerOrder paid = new CustomerOrder();
		paid.Id = 400000001503L;
		paid.Status = 20;
		ReturnRequestActivity form = Robolectric.buildActivity(ReturnRequestActivity.class,
				new Intent().putExtra("order", paid).putExtra("id", "100000000000000001")).setup().get();
		RadioGroup received = (RadioGroup) form.findViewById(R.id.radio_goods_received);
		assertTrue(((RadioButton) received.getChildAt(1)).isChecked());
		assertFalse(received.getChildAt(0).isEnabled());
		// The amount is checked first. Empty and 0 both give the money toast, and 79 passes that
		// check, so the reason toast comes next.
		form.findViewById(R.id.text_menu).performClick();
		assertEquals(form.getString(R.string.label_return_money_space), ShadowToast.getTextOfLatestToast());
		type(form, R.id.edit_refund_amount, "0");
		form.findViewById(R.id.text_menu).performClick();
		assertEquals(form.getString(R.string.label_return_money_space), ShadowToast.getTextOfLatestToast());
		type(form, R.id.edit_refund_amount, "79");
		form.findViewById(R.id.text_menu).performClick();
		assertEquals(form.getString(R.string.label_comments_space), ShadowToast.getTextOfLatestToast());
		type(form, R.id.edit_reason_return, "尺码不对");
		// 79 passes the form's own checks, but the server refuses it with its amount message and
		// the form stays open.
		form.findViewById(R.id.text_menu).performClick();
		TestServer.waitFor(() -> "退款金额须大于 0 且不超过商品金额".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(form.isFinishing());
	}

	/** The return records tab, once it lists count records. */
	private static ListView records(ReturnedGoodsActivity activity, int count) throws Exception {
		return list(activity, ReturnRecordsFragment.class, count);
	}

	/** A record row's status and its shown buttons. */
	private static String row(View row) {
		// A pending row, for example, reads 待审核 撤销申请 修改申请: its status, then the top button and the
		// bottom button when they are visible.
		String shown = text(row, R.id.text_record_status);
		for (int id : new int[] { R.id.text_submit_top, R.id.text_submit_bottom })
			shown += row.findViewById(id).getVisibility() == View.VISIBLE ? " " + text(row, id) : "";
		return shown;
	}

	/** Sends an edited application from its form, confirms the prompt and hands the result back. */
	private static void send(ReturnedGoodsActivity activity, Intent started, String money) throws Exception {
		EditingApplyActivity edit = Robolectric.buildActivity(EditingApplyActivity.class, started).setup().get();
		// The edit form loads the record before its fields fill, so the amount is awaited and must
		// be the seeded 40.
		TestServer.waitFor(() -> text(edit, R.id.edit_refund_amount).length() > 0);
		assertEquals(40, Double.parseDouble(text(edit, R.id.edit_refund_amount)), 0);
		type(edit, R.id.edit_refund_amount, money);
		type(edit, R.id.edit_reason_return, "颜色不对");
		edit.findViewById(R.id.text_menu).performClick();
		ok(edit, R.string.dialog_send_success);
		assertTrue(edit.isFinishing());
		// The form's own result code is handed back, so the list screen gets the answer it would
		// get after a real return from the form.
		shadowOf(activity).receiveResult(started, shadowOf(edit).getResultCode(), null);
	}

	@Test
	public void recordsShowTheirStatusAndButtonsAndOneIsEditedRevokedAndAnotherAppliedForAgainAfterARefusal() throws Exception {
		ReturnedGoodsActivity activity = openReturns(RECORDS, "returnrecords");
		((RadioGroup) activity.findViewById(R.id.radio_status_id)).getChildAt(1).performClick();
		ListView list = records(activity, 2);
		// The list is newest first: 512 (refused, status 3) is at row 1 and 511 (pending, status
		// 0) is at row 2.
		assertEquals("申请被拒绝 重新申请", row(list.getChildAt(1)));
		assertEquals("待审核 撤销申请 修改申请", row(list.getChildAt(2)));
		// These row objects are read again after the edits below, and the assertions expect the
		// stored changes in them.
		JSONObject pending = Buyers.rows("Returns", "Id", 800000000511L).get(0), refused = Buyers.rows("Returns", "Id", 800000000512L).get(0);

		// A pending row's bottom button is 修改申请. The edit keeps status 0 with the new 45.0 and the
		// new reason.
		list.getChildAt(2).findViewById(R.id.text_submit_bottom).performClick();
		send(activity, next(activity, EditingApplyActivity.class), "45");
		assertEquals("45.0 颜色不对 0", pending.getDouble("ReturnMoney") + " " + pending.getString("Comments") + " " + pending.getInt("Status"));

		// The top button 撤销申请 first asks for confirmation and then reports success. The record
		// closes at status 5 and shows no buttons.
		records(activity, 2).getChildAt(2).findViewById(R.id.text_submit_top).performClick();
		ok(activity, R.string.dialog_cancel_revocation_apply);
		ok(activity, R.string.dialog_revocation_logistics_success);
		assertEquals("已关闭", row(records(activity, 2).getChildAt(2)));
		assertEquals(5, pending.getInt("Status"));

		records(activity, 2).getChildAt(1).findViewById(R.id.text_submit_bottom).performClick();
		Intent reapply = next(activity, EditingApplyActivity.class);
		// Reapplying opens the same edit form with type 1. Afterwards the refused record is at
		// status 10 with IsSecond true and reads as pending again.
		assertEquals(1, reapply.getIntExtra("type", 0));
		send(activity, reapply, "30");
		assertEquals("30.0 10 true", refused.getDouble("ReturnMoney") + " " + refused.getInt("Status") + " " + refused.getBoolean("IsSecond"));
		assertEquals("待审核 撤销申请 修改申请", row(records(activity, 2).getChildAt(1)));
	}

	@Test
	public void theGoodsAreSentBackFromTheListAndSeenFromTheDetailAndASecondRefusalGoesOnToAComplaint() throws Exception {
		ReturnedGoodsActivity activity = openReturns(SENDER, "returnsender");
		((RadioGroup) activity.findViewById(R.id.radio_status_id)).getChildAt(1).performClick();
		ListView list = records(activity, 2);
		// 522 at status 13 is a refused second application and offers 我要投诉. 521 at status 1 awaits
		// the goods and offers 填写物流.
		assertEquals("申请被拒绝 我要投诉", row(list.getChildAt(1)));
		assertEquals("待寄回商品 填写物流", row(list.getChildAt(2)));

		list.getChildAt(2).findViewById(R.id.text_submit_bottom).performClick();
		Intent started = next(activity, EditingLogisticeActivity.class);
		EditingLogisticeActivity send = Robolectric.buildActivity(EditingLogisticeActivity.class, started).setup().get();
		// The return address arrives from the server after the form opens, so the test waits for
		// it before filling in company and number.
		TestServer.waitFor(() -> text(send, R.id.text_return_address).length() > 0);
		assertEquals("浙江省宁波市海曙区中山西路 8 号 宁波数码城 3 楼 312，张伟 收，13900000003", text(send, R.id.text_return_address));
		type(send, R.id.text_logistics_company, "顺丰速运");
		type(send, R.id.text_logistics_number, "SF20240601");
		send.findViewById(R.id.text_menu).performClick();
		ok(send, R.string.dialog_editing_logistice_success);
		JSONObject sent = Buyers.rows("Returns", "Id", 800000000521L).get(0);
		assertEquals("顺丰速运 SF20240601", sent.getString("LogisticsCompany") + " " + sent.getString("LogisticsNumber"));
		// The logistics form's result code goes back to the list screen before the records are
		// read again.
		shadowOf(activity).receiveResult(started, shadowOf(send).getResultCode(), null);

		// the record's detail shows its state and opens the same screen, filled in
		list = records(activity, 2);
		// Row 2 is still record 521, at status 1, since only the logistics were added.
		list.performItemClick(list.getChildAt(2), 2, list.getAdapter().getItemId(2));
		RecordsDetailActivity detail = Robolectric.buildActivity(RecordsDetailActivity.class, next(activity, RecordsDetailActivity.class)).setup().get();
		TestServer.waitFor(() -> text(detail, R.id.text_record_status).length() > 0);
		assertEquals("处理状态：待寄回商品", text(detail, R.id.text_record_status));
		assertEquals("填写物流", text(detail, R.id.text_submit_right));
		detail.findViewById(R.id.text_submit_right).performClick();
		EditingLogisticeActivity again = Robolectric.buildActivity(EditingLogisticeActivity.class, next(detail, EditingLogisticeActivity.class)).setup().get();
		TestServer.waitFor(() -> text(again, R.id.text_logistics_number).length() > 0);
		assertEquals("顺丰速运 SF20240601", text(again, R.id.text_logistics_company) + " " + text(again, R.id.text_logistics_number));

		// refused twice: the complaint, then the complaint records
		records(activity, 2).getChildAt(1).findViewById(R.id.text_submit_bottom).performClick();
		// The bottom button of record 522 at row 1 starts the complaint form with that record's
		// order number.
		started = next(activity, ComplaintIssueActivity.class);
		ComplaintIssueActivity complaint = Robolectric.buildActivity(ComplaintIssueActivity.class, started).setup().get();
		assertEquals("400000001521", text(complaint, R.id.text_complaint_id));
		// Type index 2 is kept as ComplainType 2 and is later listed as 售后服务问题.
		pickType(complaint, 2);
		type(complaint, R.id.text_complaint_content, "重新申请还是被拒绝");
		complaint.findViewById(R.id.text_menu).performClick();
		ok(complaint, R.string.dialog_complaint_succes);
		JSONObject kept = Buyers.rows("Complaints", "OrderId", 400000001521L).get(0);
		assertEquals("2 重新申请还是被拒绝 10", kept.getInt("ComplainType") + " " + kept.getString("Detail") + " " + kept.getInt("Status"));
		// When the complaint form answers, the returns screen finishes and starts the customer
		// service menu. The menu then opens the complaints screen without a click, and its records
		// tab holds the new complaint.
		shadowOf(activity).receiveResult(started, shadowOf(complaint).getResultCode(), null);
		assertTrue(activity.isFinishing());
		CustomerServiceActivity menu = Robolectric.buildActivity(CustomerServiceActivity.class, next(activity, CustomerServiceActivity.class)).setup().get();
		ComplaintsActivity complaints = Robolectric.buildActivity(ComplaintsActivity.class, next(menu, ComplaintsActivity.class)).setup().get();
		list = list(complaints, ComplaintRecordsFragment.class, 1);
		assertEquals("投诉类型：售后服务问题", text(list.getChildAt(1), R.id.text_type));
	}

	@Test
	public void theSeededExchangesShowTheirStatusWithoutButtonsAndARefusedOnesDetailShowsWhy() throws Exception {
		// The seeded default buyer's exchanges are read here, and none of the three rows shows a
		// button.
		ReturnedGoodsActivity activity = openReturns(100000000101L, "buyer");
		((RadioGroup) activity.findViewById(R.id.radio_status_id)).getChildAt(2).performClick();
		ListView list = list(activity, ExchangeRecordsFragment.class, 3);
		assertEquals("已关闭 申请被拒绝 待审核", row(list.getChildAt(1)) + " " + row(list.getChildAt(2)) + " " + row(list.getChildAt(3)));

		// Row 2 is the refused exchange. Its detail intent carries orderStatus 20, and neither of
		// the detail's bottom buttons is shown.
		list.performItemClick(list.getChildAt(2), 2, list.getAdapter().getItemId(2));
		Intent opened = next(activity, RecordsDetailActivity.class);
		assertEquals(20, opened.getIntExtra("orderStatus", 0));
		RecordsDetailActivity detail = Robolectric.buildActivity(RecordsDetailActivity.class, opened).setup().get();
		TestServer.waitFor(() -> text(detail, R.id.text_record_status).length() > 0);
		assertEquals("订单编号：400000000002 商品名称：格子衬衫 处理状态：申请被拒绝", text(detail, R.id.text_order_id) + " "
				+ text(detail, R.id.text_goods_name) + " " + text(detail, R.id.text_record_status));
		assertEquals("换成蓝色 蓝色已无货 , 不能换货。", text(detail, R.id.text_record_comments) + " " + text(detail, R.id.text_handle_result).trim());
		assertFalse(detail.findViewById(R.id.text_submit_left).isShown() || detail.findViewById(R.id.text_submit_right).isShown());
		// the detail answers OK: the list is loaded again, not added to
		shadowOf(activity).receiveResult(opened, Activity.RESULT_OK, null);
		TestServer.waitFor(() -> !LoadingDialog.getInstance(activity).isShowing());
		assertEquals(3, list(activity, ExchangeRecordsFragment.class, 3).getAdapter().getCount() - 2);
	}

	@Test
	public void theEditAndLogisticsFormsCheckTheirFields() throws Exception {
		Buyers.signIn(RULES, "returnrules");
		// The same intent later opens the logistics form with isReturn added. Record 533 is at
		// status 1.
		Intent intent = new Intent().putExtra("title", R.string.titlebar_editing_apply).putExtra("returnId", "800000000533").putExtra("orderStatus", 40);
		EditingApplyActivity edit = Robolectric.buildActivity(EditingApplyActivity.class, intent).setup().get();
		TestServer.waitFor(() -> text(edit, R.id.edit_refund_amount).length() > 0);
		// Emptying the loaded amount gives the money toast, and an empty reason gives the comments
		// toast.
		type(edit, R.id.edit_refund_amount, "");
		edit.findViewById(R.id.text_menu).performClick();
		assertEquals(edit.getString(R.string.label_return_money_space), ShadowToast.getTextOfLatestToast());
		type(edit, R.id.edit_refund_amount, "100");
		type(edit, R.id.edit_reason_return, "");
		edit.findViewById(R.id.text_menu).performClick();
		assertEquals(edit.getString(R.string.label_comments_space), ShadowToast.getTextOfLatestToast());
		type(edit, R.id.edit_reason_return, "坏了");
		// Both fields pass, but the server refuses edits to an application it is already handling.
		edit.findViewById(R.id.text_menu).performClick();
		TestServer.waitFor(() -> "该申请已在处理，不能修改".equals(ShadowToast.getTextOfLatestToast()));

		EditingLogisticeActivity send = Robolectric.buildActivity(EditingLogisticeActivity.class, intent.putExtra("isReturn", true)).setup().get();
		// The logistics form checks the company before the number.
		send.findViewById(R.id.text_menu).performClick();
		assertEquals(send.getString(R.string.toast_logistics_company_space), ShadowToast.getTextOfLatestToast());
		type(send, R.id.text_logistics_company, "顺丰速运");
		send.findViewById(R.id.text_menu).performClick();
		assertEquals(send.getString(R.string.toast_logistics_nameber_space), ShadowToast.getTextOfLatestToast());
		type(send, R.id.text_logistics_number, "SF-1");
		// SF-1 passes the form, but the server rejects its format and nothing is stored on the
		// record.
		send.findViewById(R.id.text_menu).performClick();
		TestServer.waitFor(() -> Prompts.find("快递单号格式不正确") != null);
		assertFalse(Buyers.rows("Returns", "Id", 800000000533L).get(0).has("LogisticsNumber"));
	}

	@Test
	public void elevenRecordsComeAPageAtATimeEvenAfterARefusedPageAndASearchOrAnAnsweringScreenStartsAtTheFirst() throws Exception {
		ReturnedGoodsActivity activity = openReturns(PAGER, "returnpager");
		((RadioGroup) activity.findViewById(R.id.radio_status_id)).getChildAt(1).performClick();
		// The first page holds ten of the eleven records.
		records(activity, 10);
		View page = TestServer.fragment(activity.getSupportFragmentManager(), ReturnRecordsFragment.class).getView();
		PullToRefreshListView pull = (PullToRefreshListView) page.findViewById(R.id.listview);
		// pullUpRefused is given the buyer id. After it, the next pull-up is expected to bring
		// exactly the eleventh record.
		Screens.pullUpRefused(pull, PAGER);
		Screens.pullUp(pull);
		records(activity, 11);

		((EditText) page.findViewById(R.id.edit_order_id)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A search starts again at page one: ten records with the newest, 551, first. A pull-up
		// then adds the eleventh.
		TestServer.waitFor(() -> !LoadingDialog.getInstance(activity).isShowing());
		assertEquals("800000000551", text(records(activity, 10).getChildAt(1), R.id.text_records_id));
		Screens.pullUp(pull);
		records(activity, 11);

		// a record's detail answers OK: the list starts again at the first page
		ListView list = records(activity, 11);
		// Eleven rows are shown before the detail opens, so dropping to ten shows the reload did
		// not keep the second page.
		list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
		shadowOf(activity).receiveResult(next(activity, RecordsDetailActivity.class), Activity.RESULT_OK, null);
		TestServer.waitFor(() -> !LoadingDialog.getInstance(activity).isShowing());
		records(activity, 10);
	}
}
