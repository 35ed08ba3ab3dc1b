/*
 * Checks the reviews screen reached from a goods detail screen. Its four filter tabs show their
 * counts, and switching tabs refilters the list to that rating. Goods without reviews don't open
 * the screen at all. Both tests sign out first, so the closing of the loading prompt marks the
 * answer to the first review.
 */
package cn.dorrivex.wst.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.dorrivex.wst.Buyers;
import cn.dorrivex.wst.R;
import cn.dorrivex.wst.Screens;
import cn.dorrivex.wst.TestServer;
import cn.dorrivex.wst.widget.LoadingDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EvaluatesActivityTest {

	@BeforeClass
	public static void startServer() {
		TestServer.start();
	}

	@Test
	public void eachReviewTabShowsItsCountAndItsReviews() throws Exception {
		// the goods screen's first review is stored as the first tab's list: let it land before the tabs load theirs
		Buyers.signOut();
		CommodityDetailActivity goods = CommodityDetailActivityTest.details("100000000000000001");
		// The screen is opened only after the loading prompt closes, so the stored first-review
		// list is already in place.
		TestServer.waitFor(() -> !LoadingDialog.getInstance(goods).isShowing());
		goods.findViewById(R.id.text_total_evaluate_volume).performClick();
		Intent intent = shadowOf(goods).getNextStartedActivity();
		EvaluatesActivity activity = Robolectric.buildActivity(EvaluatesActivity.class, intent).setup().visible().get();
		RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.radio_filter);
		ListView list = (ListView) activity.findViewById(R.id.list_review);
		// A tab is checked only once the server's counts have arrived; -1 is RadioGroup's value
		// for no selection.
		TestServer.waitFor(() -> tabs.getCheckedRadioButtonId() != -1);
		// The rating counts 2 + 1 + 1 add up to the 4 in the all tab, which is also the list
		// length.
		String[] titles = { "全部(4)", "好评(2)", "中评(1)", "差评(1)" };
		for (int i = 0; i < titles.length; i++)
			assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
		assertEquals(4, list.getCount());

		tabs.getChildAt(1).performClick();
		// The tab switch reloads the list asynchronously on the main looper, so it is idled before
		// counting.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getCount());
		assertEquals("示例贸易", Screens.text(list.getChildAt(0), R.id.text_nickey_name));
		// The first good review has no follow-up, so its add-comments block stays hidden; the
		// second shows its follow-up text.
		assertFalse(list.getChildAt(0).findViewById(R.id.layout_add_comments).isShown());
		assertEquals("2024-06-10 14:13", Screens.text(list.getChildAt(1), R.id.text_evaluate_time));
		assertEquals("洗过一次也不变形。", Screens.text(list.getChildAt(1), R.id.text_add_evaluate));
		tabs.getChildAt(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getCount());
		assertEquals("有线头, 不太满意。", Screens.text(list.getChildAt(0), R.id.text_comments));
	}

	@Test
	public void goodsWithoutReviewsOpenNoList() throws Exception {
		// "no reviews" shows until the first review is answered: signed out, nothing but that answer
		// closes the screen's loading prompt (the details leave it open)
		Buyers.signOut();
		CommodityDetailActivity goods = CommodityDetailActivityTest.details("100000000000000002");
		TestServer.waitFor(() -> !LoadingDialog.getInstance(goods).isShowing());
		assertTrue(goods.findViewById(R.id.text_not_evaluate).isShown());
		goods.findViewById(R.id.text_total_evaluate_volume).performClick();
		// With no reviews, tapping the review count starts nothing.
		assertNull(shadowOf(goods).getNextStartedActivity());
	}
}
