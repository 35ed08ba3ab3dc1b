/*
 * Checks the complaint flow of customer service against the test server: from the menu to the
 * order list, through the issue form, to the records tab and a record's detail, plus the form's
 * own checks. The static Screens helpers wait for a list to reach a given row count and answer
 * dialogs, and list rows start at child 1, so child 0 is never a record. Setup seeds one buyer
 * with two orders, one of which already has a replied complaint, and a second buyer used only by
 * the rules test.
 */
package cn.dorrivex.wst.activity.self.customer_service.complaints;

import static cn.dorrivex.wst.Screens.list;
import static cn.dorrivex.wst.Screens.next;
import static cn.dorrivex.wst.Screens.ok;
import static cn.dorrivex.wst.Screens.order;
import static cn.dorrivex.wst.Screens.pickType;
import static cn.dorrivex.wst.Screens.text;
import static cn.dorrivex.wst.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioGroup;

import cn.dorrivex.wst.Buyers;
import cn.dorrivex.wst.Prompts;
import cn.dorrivex.wst.R;
import cn.dorrivex.wst.TestServer;
import cn.dorrivex.wst.activity.self.customer_service.CustomerServiceActivity;
import cn.dorrivex.wst.widget.LoadingDialog;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ComplaintsActivityTest {

	private static final long USER = 100000001601L, RULES = 100000001602L;

	@BeforeClass
	public static void startServer() throws Exception {
		Buyers.add(USER, "complaints", 0, 0);
		Buyers.add(RULES, "complaintrules", 0, 0);
		// Of USER's two orders only the one at status 40 is expected in the complaint list, so the
		// list starts with one row.
		Buyers.insert("Orders", order(400000001601L, USER, 40, "01"), order(400000001602L, USER, 10, "02"), order(400000001611L, RULES, 30, "03"));
		// The seeded complaint has type 3 and status 20, which the detail later shows as 商家服务态度
		// and 已回复.
		Buyers.insert("Complaints", "{Id: 810000000601, UserId: " + USER + ", OrderId: 400000001601, ComplainType: 3, Detail: '不理人', Status: 20,"
				+ " HandleResult: '<p>店铺已道歉</p>', CreateTime: 1718000000000}");
	}

	@Test
	public void anOrderOfTheListIsComplainedAboutThenTheRecordsShowItAndAReplyIsReadInItsDetail() throws Exception {
		Buyers.signIn(USER, "complaints");
		CustomerServiceActivity menu = Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();
		menu.findViewById(R.id.text_complaints).performClick();
		ComplaintsActivity activity = Robolectric.buildActivity(ComplaintsActivity.class, next(menu, ComplaintsActivity.class)).setup().get();
		ListView list = list(activity, ComplaintsGoodsFragment.class, 1);
		assertEquals("订单号：400000001601", text(list.getChildAt(1), R.id.text_order_id));

		list.getChildAt(1).findViewById(R.id.text_apply).performClick();
		ComplaintIssueActivity form = Robolectric.buildActivity(ComplaintIssueActivity.class, next(activity, ComplaintIssueActivity.class)).setup().get();
		assertEquals("400000001601", text(form, R.id.text_complaint_id));
		// Type index 0 appears on the form as 商品质量问题 and is kept as ComplainType 0.
		pickType(form, 0);
		assertEquals("商品质量问题", text(form, R.id.edit_complaint_type));
		type(form, R.id.text_complaint_content, "面料起球");
		form.findViewById(R.id.text_menu).performClick();
		ok(form, R.string.dialog_complaint_succes);
		assertFalse(LoadingDialog.getInstance(form).isShowing());
		// Index 1, because the seeded complaint on the same order is row 0. A new complaint is
		// kept at status 10.
		JSONObject kept = Buyers.rows("Complaints", "OrderId", 400000001601L).get(1);
		assertEquals("0 面料起球 10", kept.getInt("ComplainType") + " " + kept.getString("Detail") + " " + kept.getInt("Status"));

		((RadioGroup) activity.findViewById(R.id.radio_status_id)).getChildAt(1).performClick();
		// There are two records now: the new one at row 1 and the older, seeded one at row 2.
		list = list(activity, ComplaintRecordsFragment.class, 2);
		assertEquals("投诉类型：商品质量问题 处理状态：待回复 面料起球", text(list.getChildAt(1), R.id.text_type) + " "
				+ text(list.getChildAt(1), R.id.text_status) + " " + text(list.getChildAt(1), R.id.text_detail));
		// Row 2 is the seeded complaint, so its detail shows the stored reply as plain text
		// without its paragraph tags, trimmed for the comparison.
		list.performItemClick(list.getChildAt(2), 2, list.getAdapter().getItemId(2));
		ComplainDetailActivity detail = Robolectric.buildActivity(ComplainDetailActivity.class, next(activity, ComplainDetailActivity.class)).setup().get();
		// The detail fills in only after its own request answers, so the test waits for the status
		// text.
		TestServer.waitFor(() -> text(detail, R.id.text_complaint_status).length() > 0);
		assertEquals("订单编号：400000001601 投诉类型：商家服务态度 处理状态：已回复", text(detail, R.id.text_order_id) + " "
				+ text(detail, R.id.text_complaint_type) + " " + text(detail, R.id.text_complaint_status));
		assertEquals("不理人 店铺已道歉", text(detail, R.id.text_complaint_comments) + " " + text(detail, R.id.text_handle_result).trim());
	}

	@Test
	public void theFormNeedsTypeAndDetailAndASecondComplaintWaitsForTheFirstsReply() throws Exception {
		Buyers.signIn(RULES, "complaintrules");
		ComplaintIssueActivity form = Robolectric.buildActivity(ComplaintIssueActivity.class, new Intent().putExtra("id", "400000001611")).setup().get();
		// With both fields empty the type toast shows first, and the detail toast shows only once
		// a type is picked.
		form.findViewById(R.id.text_menu).performClick();
		assertEquals(form.getString(R.string.toast_complain_type_space), ShadowToast.getTextOfLatestToast());
		pickType(form, 1);
		form.findViewById(R.id.text_menu).performClick();
		assertEquals(form.getString(R.string.toast_complain_detail_space), ShadowToast.getTextOfLatestToast());
		type(form, R.id.text_complaint_content, "物流太慢");
		form.findViewById(R.id.text_menu).performClick();
		ok(form, R.string.dialog_complaint_succes);
		// a second one while the first awaits its reply: the server's message, and the form can be used again
		form = Robolectric.buildActivity(ComplaintIssueActivity.class, new Intent().putExtra("id", "400000001611")).setup().get();
		pickType(form, 1);
		type(form, R.id.text_complaint_content, "还是没到");
		form.findViewById(R.id.text_menu).performClick();
		// Exactly one Complaints row stays for this buyer, and the loading dialog is expected to
		// be closed again.
		TestServer.waitFor(() -> Prompts.find("该订单的投诉正在处理中") != null);
		assertFalse(LoadingDialog.getInstance(form).isShowing());
		assertEquals(1, Buyers.rows("Complaints", "UserId", RULES).size());
	}
}
