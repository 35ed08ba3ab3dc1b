/*
 * Checks the four account record screens opened from the account centre. Before the test, each
 * record table is seeded with twelve rows one second apart. Each screen must show its summary
 * figure, the ten newest rows, a refused second page, then rows 11 and 12 on the next pull, and
 * the all-loaded toast on the pull after. The home menu's WSB entry must then open a fresh first
 * page. The helpers open a screen by the class named in its intent and count and read rows past
 * the header and footer views.
 */
package cn.dorrivex.wst.activity.self.account_center;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorrivex.wst.Buyers;
import cn.dorrivex.wst.R;
import cn.dorrivex.wst.Screens;
import cn.dorrivex.wst.TestServer;
import cn.dorrivex.wst.activity.MainActivity;
import cn.dorrivex.wst.widget.PullToRefreshListView;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountRecordsTest {

	private static final long USER = 100000001141L;
	/**
	 * The order matches the figures and remarks arrays in the test.
	 */
	private static final int[] ENTRIES = { R.id.text_records_consumption, R.id.text_electronic_purse, R.id.text_money_wsb, R.id.text_integral };

	@BeforeClass
	public static void startServer() throws Exception {
		// The seeded balance 88.5, WSB 1200 and score 300 are what the summary figures show.
		Buyers.add(USER, "records", 88.5, 1200).put("Score", 300);
		for (int i = 1; i <= 12; i++) {
			// Row i is i seconds later, so row 12 is newest and comes first.
			String time = String.valueOf(1717000000000L + i * 1000);
			// Amounts 1 to 12 sum to 78, which gives the consumption total of ¥78.00.
			Buyers.insert("Consumptions", "{UserId: 100000001141, OrderId: 400000001100, Amount: " + i + ", Remarks: '消费 " + i + "', ConsumptionTime: " + time + "}");
			Buyers.insert("WalletRecords", "{UserId: 100000001141, Income: " + i + ", Outgo: 0, Balance: 88.5, Remarks: '钱包 " + i + "', HappenTime: " + time + "}");
			Buyers.insert("WSBRecords", "{UserId: 100000001141, GainWSB: " + i + ", ConsumeWSB: 0, Balance: 1200, Remarks: '微赚币 " + i + "', HappenTime: " + time + "}");
			Buyers.insert("ScoreRecords", "{UserId: 100000001141, GainScore: " + i + ", ConsumeScore: 0, Remarks: '积分 " + i + "', HappenTime: " + time + "}");
		}
	}

	/** The records screen behind an account centre entry, shown. */
	private static Activity open(int entry) throws Exception {
		AccountCenterActivity center = Robolectric.buildActivity(AccountCenterActivity.class).setup().get();
		center.findViewById(entry).performClick();
		Intent intent = shadowOf(center).getNextStartedActivity();
		// The class is taken from the started intent, so one helper opens any of the four entries.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().visible().get();
	}

	private static ListView list(Activity activity) {
		return ((PullToRefreshListView) activity.findViewById(R.id.listview)).getRefreshableView();
	}

	private static int rows(ListView list) {
		// The adapter count includes header and footer views, which are not records.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The remarks shown on a row. */
	private static String remarks(ListView list, int row) {
		// Builds a fresh row view at the offset position past the headers and reads its remarks.
		return ((TextView) list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list).findViewById(R.id.text_remarks)).getText().toString();
	}

	@Test
	public void eachRecordScreenShowsItsFigureAndTheNewestTenThenTheRestOnPullingUp() throws Exception {
		Buyers.signIn(USER, "records");
		String[] figures = { "消费总额：¥78.00", "当前余额：¥88.50", "当前微赚币：1200", "当前积分：300" };
		String[] remarks = { "消费", "钱包", "微赚币", "积分" };
		for (int i = 0; i < ENTRIES.length; i++) {
			Activity activity = open(ENTRIES[i]);
			PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.listview);
			ListView list = pull.getRefreshableView();
			// The first page holds ten rows, newest first, so row 0 carries 12.
			TestServer.waitFor(() -> rows(list) == 10);
			assertEquals(figures[i], ((TextView) activity.findViewById(R.id.text_total)).getText().toString());
			assertEquals(remarks[i] + " 12", remarks(list, 0));
			// the second page is refused once, then comes on the next pull
			Screens.pullUpRefused(pull, USER);
			Screens.pullUp(pull);
			TestServer.waitFor(() -> rows(list) == 12);
			// After the second page the last row, index 11, is the oldest seeded row, 1.
			assertEquals(remarks[i] + " 1", remarks(list, 11));
			// Advances the main looper 50 ms before the third pull.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Screens.pullUp(pull);
			// With all twelve rows loaded, a further pull only shows the all-loaded toast.
			assertEquals(activity.getString(R.string.toast_loaded), ShadowToast.getTextOfLatestToast());
		}

		// The home menu's 生意宝 opens the WSB records again: the newest page, not the rows of the last visit.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView menu = (GridView) main.findViewById(R.id.grid_home_menu);
		// Home menu position 3 must start WSBRecordsActivity.
		menu.performItemClick(null, 3, 3);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(WSBRecordsActivity.class.getName(), intent.getComponent().getClassName());
		ListView again = list(Robolectric.buildActivity(WSBRecordsActivity.class, intent).setup().visible().get());
		TestServer.waitFor(() -> rows(again) > 0);
		// Exactly ten rows, newest first, show that the new screen reloaded the first page.
		assertEquals(10, rows(again));
		assertEquals("微赚币 12", remarks(again, 0));
	}
}
