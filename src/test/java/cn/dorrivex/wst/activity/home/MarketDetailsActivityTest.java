/*
 * Opens a market's details from the featured list and checks its name, introduction, follow flow,
 * address, map and business scope screens against the seeded row. A signed-out tap on follow leads
 * to sign-in. With an account set, the first follow succeeds and raises the server's count by one,
 * and a second follow is refused without counting again. A user row is added to the shared seed
 * before any test, and the static signed-in account is cleared at the end.
 */
package cn.dorrivex.wst.activity.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.Screens;
import cn.dorrivex.wst.TestServer;
import cn.dorrivex.wst.activity.start.LoginActivity;
import cn.dorrivex.wst.base.BaseApplication;
import cn.dorrivex.wst.dao.Account;

import com.baidu.mapapi.map.MapView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MarketDetailsActivityTest {

	/**
	 * The user id that follows the market; the seed row stores it as a number and the account
	 * stores it as text.
	 */
	private static final String USER = "100000000801";
	private static JSONObject seed;

	@BeforeClass
	public static void startServer() throws Exception {
		seed = TestServer.start().shop.data;
		seed.getJSONArray("Users").put(new JSONObject().put("UserId", Long.parseLong(USER)).put("Account", "market-follower").put("Password", "123456")
				.put("UserType", 1).put("Avatar", "").put("NickyName", "市场关注者"));
	}

	/** The details of the market in row position of the featured markets. */
	private static MarketDetailsActivity details(int position) throws Exception {
		MarketActivity markets = Robolectric.buildActivity(MarketActivity.class).setup().visible().get();
		ListView list = (ListView) markets.findViewById(R.id.listview);
		TestServer.waitFor(() -> list.getCount() > position + 1);
		shadowOf(Looper.getMainLooper()).idle();
		// List row 0 is a header, so the market at position p sits in row p + 1. The looper is
		// idled first so that this row has been laid out.
		list.performItemClick(list.getChildAt(position + 1), position + 1, list.getItemIdAtPosition(position + 1));
		MarketDetailsActivity details = Screens.open(markets, MarketDetailsActivity.class);
		TestServer.waitFor(() -> !Screens.text(details, R.id.text_market_name).isEmpty());
		return details;
	}

	/** Taps follow and answers its prompt; gives the prompt's message. */
	private static String follow(MarketDetailsActivity details) throws Exception {
		// The dialog shown before the tap is kept so the wait can tell the follow prompt apart by
		// identity, since the prompt appears only after the server answers.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		details.findViewById(R.id.text_attention).performClick();
		TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return shadowOf(prompt).getMessage().toString();
	}

	@Test
	public void aMarketShowsItsDetailsAddressMapAndScopeAndIsFollowedAfterSignIn() throws Exception {
		JSONObject market = seed.getJSONArray("Markets").getJSONObject(0);
		MarketDetailsActivity details = details(0);
		assertEquals(market.getString("Name"), Screens.text(details, R.id.text_market_name));
		assertEquals("老牌服装批发市场。", Screens.text(details, R.id.text_introduction).trim());

		// With no account, follow goes to sign-in instead of asking the server.
		BaseApplication.account = null;
		details.findViewById(R.id.text_attention).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
		BaseApplication.account = new Account();
		BaseApplication.account.UserId = USER;
		int concerns = market.getInt("ConcernNumber");
		assertEquals("关注成功", follow(details));
		// The follow count on the button shows the seeded count plus one once the server's answer
		// is applied.
		TestServer.waitFor(() -> Screens.text(details, R.id.text_attention).equals(String.valueOf(concerns + 1)));
		assertEquals("您已关注过该市场", follow(details));
		// The refused second follow leaves the server's row at one more than seeded, not two.
		assertEquals(concerns + 1, market.getInt("ConcernNumber"));

		details.findViewById(R.id.text_market_address).performClick();
		assertEquals(market.getString("Address"), Screens.text(Screens.open(details, MarketAddressActivity.class), R.id.text_market_address));
		details.findViewById(R.id.text_market_map).performClick();
		MapView map = (MapView) Screens.open(details, MarketMapActivity.class).findViewById(R.id.mapview);
		// The map's last child is the label that names the market at its position.
		assertEquals(market.getString("Name"), ((TextView) map.getChildAt(map.getChildCount() - 1)).getText().toString());
		details.findViewById(R.id.text_business_scope).performClick();
		WebView scope = (WebView) Screens.open(details, MarketBusinessScopeActivity.class).findViewById(R.id.webview_business_scope);
		// The scope page loads the screen's style prefix followed by the market's business scope
		// text.
		assertEquals(MarketBusinessScopeActivity.style + market.getString("BusinessScope"), shadowOf(scope).getLastLoadDataWithBaseURL().data);
		// The account is static and shared across tests, so it is cleared again here.
		BaseApplication.account = null;
	}
}
