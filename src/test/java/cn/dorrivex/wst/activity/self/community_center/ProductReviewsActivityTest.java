/*
 * Covers the community centre's product reviews with Robolectric and the test server. Setup seeds
 * three orders for one buyer, each with two goods lines, and the main test walks one line through
 * its life. A first review turns the row's button into a follow-up, the follow-up turns it into a
 * disabled "already posted" state, and the goods' public review list shows both texts. The comment
 * helper drives the separate comment screen and feeds its result back into the list, which is what
 * makes the list reload. A second test checks the comment form's own validation.
 */
package cn.dorrivex.wst.activity.self.community_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static cn.dorrivex.wst.Screens.row;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.dorrivex.wst.Buyers;
import cn.dorrivex.wst.Prompts;
import cn.dorrivex.wst.R;
import cn.dorrivex.wst.TestServer;
import cn.dorrivex.wst.activity.home.EvaluatesActivity;
import cn.dorrivex.wst.dao.OrdersComment;
import cn.dorrivex.wst.widget.PullToRefreshListView;

import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductReviewsActivityTest {

	private static final long USER = 100000001161L;
	/**
	 * Shared start of each goods line's JSON. Each line appends its own Id, name, image and price,
	 * so both lines of an order have GoodsNumber 1.
	 */
	private static final String LINE = "{GroupValue: '', SubGroupValue: '', Url: '', GoodsNumber: 1, ";

	@BeforeClass
	public static void startServer() throws Exception {
		Buyers.add(USER, "reviewer", 0, 0);
		// Two orders have status 40 and one has status 30. The list is expected to show only the
		// lines of the two status-40 orders: 2 orders × 2 lines = 4 rows.
		order(400000001161L, 40, 1717000000000L);
		order(400000001162L, 40, 1717100000000L);
		order(400000001163L, 30, 1717200000000L);
	}

	/** An order of the reviewer with two lines: 格子衬衫 and 无线充电板. */
	private static void order(long id, int status, long time) throws Exception {
		Buyers.insert("Orders", "{Id: " + id + ", UserId: " + USER + ", ShopId: 2001, MarketId: 1001, Status: " + status + ", CreateTime: " + time
				+ ", Goods: [" + LINE + "Id: 100000000000000005, GoodsName: '格子衬衫', Image: '/img/goods-05.png', Price: 59.0}, " + LINE
				+ "Id: 100000000000000008, GoodsName: '无线充电板', Image: '/img/goods-08.png', Price: 79.0}]}");
	}

	private static List<JSONObject> reviews(String goodsId) throws Exception {
		return Buyers.rows("Evaluates", "GoodsId", goodsId);
	}

	private static int count(ListView list) {
		// Only real data rows are counted. Header and footer items, such as the pull-to-refresh
		// header, are taken off the adapter's total.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The comment button of a row, or null while the list is reloading. */
	private static TextView button(ListView list, int row) {
		View view = row(list, row);
		return view == null ? null : (TextView) view.findViewById(R.id.text_goods_status);
	}

	private static boolean buttonReads(ListView list, int row, String text) {
		// The row is looked up again for the text because the first lookup only proves it exists.
		// A null row, seen while the list reloads, simply reads as false, so this can be polled.
		return button(list, row) != null && text.equals(button(list, row).getText().toString());
	}

	/** Opens the comment screen of a row, writes the comment and hands its result back to the list. */
	private static OrdersCommentActivity comment(ProductReviewsActivity list, ListView rows, int row, float score, String text) throws Exception {
		button(rows, row).performClick();
		// The comment screen is built from the exact intent the list started. That same intent is
		// handed back in receiveResult below so the result matches the list's request.
		Intent intent = shadowOf(list).getNextStartedActivity();
		OrdersCommentActivity activity = Robolectric.buildActivity(OrdersCommentActivity.class, intent).setup().get();
		((RatingBar) activity.findViewById(R.id.rating_goods_score)).setRating(score);
		((TextView) activity.findViewById(R.id.edit_order_comment)).setText(text);
		activity.findViewById(R.id.text_save).performClick();
		String success = activity.getString(R.string.label_order_comment_success);
		// The expected success text comes from the screen's own string resource, so a wording
		// change there does not break the test.
		Prompts.ok(success);
		assertTrue(activity.isFinishing());
		// Without passing the result code back, the list would never learn of the comment and
		// would not reload to show the new button text.
		shadowOf(list).receiveResult(intent, shadowOf(activity).getResultCode(), null);
		return activity;
	}

	@Test
	public void receivedGoodsAwaitAReviewThenAFollowUpAndTheReviewGoesToTheGoodsReviews() throws Exception {
		Buyers.signIn(USER, "reviewer");
		CommunityCenterActivity center = Robolectric.buildActivity(CommunityCenterActivity.class).setup().get();
		center.findViewById(R.id.text_micro_information).performClick();
		Intent micro = shadowOf(center).getNextStartedActivity();
		assertEquals("微资讯", ((TextView) Robolectric.buildActivity(MicroInformationActivity.class, micro).setup().get().findViewById(R.id.text_title))
				.getText().toString());
		center.findViewById(R.id.text_product_reviews).performClick();
		ProductReviewsActivity list = Robolectric.buildActivity(ProductReviewsActivity.class, shadowOf(center).getNextStartedActivity()).setup().visible().get();
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.listview)).getRefreshableView();
		// Four rows means both lines of each status-40 order are listed; the status-30 order adds
		// none.
		TestServer.waitFor(() -> count(rows) == 4);
		// Row 0 belongs to order 400000001162, whose CreateTime is the larger of the two, so the
		// list shows the newer order first.
		assertEquals("订单号：400000001162", ((TextView) row(rows, 0).findViewById(R.id.text_goods_id)).getText().toString());
		assertEquals("发表评论", button(rows, 0).getText().toString());

		// The count before commenting is taken so the check below does not depend on reviews
		// seeded elsewhere for the same goods.
		int reviewed = reviews("100000000000000005").size();
		comment(list, rows, 0, 4, "颜色正，面料舒服。");
		// After the reload, row 0 must still be there and must now offer a follow-up. Checking the
		// count too keeps the wait from passing on a half-filled list.
		TestServer.waitFor(() -> count(rows) == 4 && buttonReads(rows, 0, "追评"));
		List<JSONObject> found = reviews("100000000000000005");
		assertEquals(reviewed + 1, found.size());
		// The newest review is taken as the last returned row.
		JSONObject review = found.get(found.size() - 1);
		assertEquals(4, review.getInt("EvaluateScore"));
		assertEquals("颜色正，面料舒服。", review.getString("Comments"));
		assertEquals(USER, review.getLong("UserId"));

		button(rows, 0).performClick();
		// The follow-up screen is opened once directly to check it. It must load the earlier
		// comment from the server and hide the rating, since a follow-up carries no score.
		OrdersCommentActivity followUp = Robolectric.buildActivity(OrdersCommentActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		TextView earlier = (TextView) followUp.findViewById(R.id.text_comment_detail);
		TestServer.waitFor(() -> earlier.length() > 0);
		assertEquals("颜色正，面料舒服。", earlier.getText().toString());
		assertFalse(followUp.findViewById(R.id.layout_rating).isShown());
		// Score 0 is passed because the rating bar is hidden for a follow-up.
		comment(list, rows, 0, 0, "洗了一次，不掉色。");
		TestServer.waitFor(() -> buttonReads(rows, 0, "已发表"));
		assertFalse(button(rows, 0).isEnabled());
		assertEquals("洗了一次，不掉色。", review.getString("AddEvaluateDatails"));
		// Only the reviewed line changes: the other line of the same order still offers a first
		// review.
		assertEquals("发表评论", button(rows, 1).getText().toString());

		Intent goods = new Intent().putExtra("id", "100000000000000005");
		EvaluatesActivity reviews = Robolectric.buildActivity(EvaluatesActivity.class, goods).setup().visible().get();
		ListView shown = (ListView) reviews.findViewById(R.id.list_review);
		// The filter group gains a checked button only once the review list has loaded, so this
		// serves as the load signal.
		TestServer.waitFor(() -> ((RadioGroup) reviews.findViewById(R.id.radio_filter)).getCheckedRadioButtonId() != -1);
		assertEquals(reviewed + 1, shown.getCount());
		// Stored texts use the full-width comma, but this screen is expected to show a comma
		// followed by a space.
		assertEquals("颜色正, 面料舒服。", ((TextView) shown.getChildAt(0).findViewById(R.id.text_comments)).getText().toString());
		assertEquals("洗了一次, 不掉色。", ((TextView) shown.getChildAt(0).findViewById(R.id.text_add_evaluate)).getText().toString());
	}

	@Test
	public void aReviewNeedsAScoreAndAComment() throws Exception {
		Buyers.signIn(USER, "reviewer");
		OrdersComment line = new OrdersComment();
		line.Id = "400000001161";
		line.GoodsId = "100000000000000008";
		line.Status = 1;
		// The comment screen is opened directly with an OrdersComment object in the intent,
		// skipping the list. Status 1 is what this case sets.
		OrdersCommentActivity activity = Robolectric.buildActivity(OrdersCommentActivity.class, new Intent().putExtra("ordersComment", line)).setup().get();
		activity.findViewById(R.id.text_save).performClick();
		// No rating is checked before the comment text, so an empty form reports the missing score
		// first. Only after setting 3 stars does the missing comment appear.
		assertEquals("请为商品评分", ShadowToast.getTextOfLatestToast());
		((RatingBar) activity.findViewById(R.id.rating_goods_score)).setRating(3);
		activity.findViewById(R.id.text_save).performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
	}
}
