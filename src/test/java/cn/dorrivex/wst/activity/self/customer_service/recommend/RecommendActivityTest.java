/*
 * Checks the suggestion flow of customer service, which follows the complaint flow: menu, order
 * list, issue form, records tab and detail, plus the form's checks and the server's
 * one-suggestion-per-order rule. Setup gives the first buyer an order at status 40 with no
 * suggestion and one at status 30 that already has a replied suggestion. The second buyer has a
 * single order for the rules test. Rows of each list start at child 1.
 */
package cn.dorrivex.wst.activity.self.customer_service.recommend;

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
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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
public class RecommendActivityTest {

	private static final long USER = 100000001701L, RULES = 100000001702L;

	@BeforeClass
	public static void startServer() throws Exception {
		Buyers.add(USER, "suggestions", 0, 0);
		Buyers.add(RULES, "suggestionrules", 0, 0);
		// Only order 400000001701, the one without a suggestion, is expected in the list, so it
		// starts with one row.
		Buyers.insert("Orders", order(400000001701L, USER, 40, "01"), order(400000001702L, USER, 30, "02"), order(400000001711L, RULES, 40, "03"));
		Buyers.insert("Suggestions", "{Id: 820000000701, UserId: " + USER + ", OrderId: 400000001702, SuggestionType: 4, Detail: '包装太大', Status: 20,"
				+ " HandleResult: '<p>已改用小箱</p>', CreateTime: 1718000000000}");
	}

	@Test
	public void anOrderNotYetRatedGetsASuggestionThenLeavesTheListAndTheRecordsShowItAndAReplyInItsDetail() throws Exception {
		Buyers.signIn(USER, "suggestions");
		CustomerServiceActivity menu = Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();
		menu.findViewById(R.id.text_recommend).performClick();
		RecommendActivity activity = Robolectric.buildActivity(RecommendActivity.class, next(menu, RecommendActivity.class)).setup().get();
		ListView list = list(activity, RecommendGoodsFragment.class, 1);
		assertEquals("订单号：400000001701", text(list.getChildAt(1), R.id.text_order_id));

		list.getChildAt(1).findViewById(R.id.text_apply).performClick();
		RecommendIssueActivity form = Robolectric.buildActivity(RecommendIssueActivity.class, next(activity, RecommendIssueActivity.class)).setup().get();
		assertEquals("400000001701", text(form, R.id.text_complaint_id));
		// Type index 1 is kept as SuggestionType 1 and is listed later as 物流配送问题.
		pickType(form, 1);
		type(form, R.id.text_complaint_content, "希望周末也发货");
		form.findViewById(R.id.text_menu).performClick();
		ok(form, R.string.dialog_complaint_succes);
		assertFalse(LoadingDialog.getInstance(form).isShowing());
		// That order had no suggestion before, so the new one is row 0, kept at status 10.
		JSONObject kept = Buyers.rows("Suggestions", "OrderId", 400000001701L).get(0);
		assertEquals("1 希望周末也发货 10", kept.getInt("SuggestionType") + " " + kept.getString("Detail") + " " + kept.getInt("Status"));
		EditText search = (EditText) list.getRootView().findViewById(R.id.edit_order_id);
		// No text was typed into the field. Both orders now have a suggestion, so the reloaded
		// list is expected to be empty.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// a search empties the list at once: its answer closes the loading prompt
		TestServer.waitFor(() -> !LoadingDialog.getInstance(activity).isShowing());
		list(activity, RecommendGoodsFragment.class, 0);

		((RadioGroup) activity.findViewById(R.id.radio_status_id)).getChildAt(1).performClick();
		// There are two records: the new one at row 1 and the seeded one at row 2, whose type 4
		// the detail shows as 其他.
		list = list(activity, RecommendRecordsFragment.class, 2);
		assertEquals("建议类型：物流配送问题 处理状态：待回复 希望周末也发货", text(list.getChildAt(1), R.id.text_type) + " "
				+ text(list.getChildAt(1), R.id.text_status) + " " + text(list.getChildAt(1), R.id.text_detail));
		list.performItemClick(list.getChildAt(2), 2, list.getAdapter().getItemId(2));
		RecommendDetailActivity detail = Robolectric.buildActivity(RecommendDetailActivity.class, next(activity, RecommendDetailActivity.class)).setup().get();
		// The detail fills in after its own request answers, so the test waits for the status
		// text.
		TestServer.waitFor(() -> text(detail, R.id.text_complaint_status).length() > 0);
		assertEquals("订单编号：400000001702 建议类型：其他 处理状态：已回复", text(detail, R.id.text_order_id) + " "
				+ text(detail, R.id.text_complaint_type) + " " + text(detail, R.id.text_complaint_status));
		assertEquals("包装太大 已改用小箱", text(detail, R.id.text_complaint_comments) + " " + text(detail, R.id.text_handle_result).trim());
	}

	@Test
	public void theFormNeedsTypeAndDetailAndAnOrderTakesOneSuggestion() throws Exception {
		Buyers.signIn(RULES, "suggestionrules");
		RecommendIssueActivity form = Robolectric.buildActivity(RecommendIssueActivity.class, new Intent().putExtra("id", "400000001711")).setup().get();
		// With nothing filled in, the type toast comes first, and the detail toast follows once a
		// type is picked.
		form.findViewById(R.id.text_menu).performClick();
		assertEquals(form.getString(R.string.toast_recommend_type_space), ShadowToast.getTextOfLatestToast());
		pickType(form, 4);
		form.findViewById(R.id.text_menu).performClick();
		assertEquals(form.getString(R.string.toast_recommend_detail_space), ShadowToast.getTextOfLatestToast());
		type(form, R.id.text_complaint_content, "很好");
		form.findViewById(R.id.text_menu).performClick();
		ok(form, R.string.dialog_complaint_succes);
		// the same order again: the server's message, and the form can be used again
		form = Robolectric.buildActivity(RecommendIssueActivity.class, new Intent().putExtra("id", "400000001711")).setup().get();
		pickType(form, 4);
		type(form, R.id.text_complaint_content, "还是很好");
		form.findViewById(R.id.text_menu).performClick();
		// The server refuses a second suggestion for the order, so only one Suggestions row exists
		// for this buyer and the loading dialog closes.
		TestServer.waitFor(() -> Prompts.find("该订单已评价过") != null);
		assertFalse(LoadingDialog.getInstance(form).isShowing());
		assertEquals(1, Buyers.rows("Suggestions", "UserId", RULES).size());
	}
}
