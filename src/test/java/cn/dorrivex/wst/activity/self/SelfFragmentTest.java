/*
 * Checks the self tab through both account states. Signed out, it shows the login layout and a tap
 * starts LoginActivity. That screen signs in the seeded buyer, and the header then shows the name
 * and the avatar URL from the server. Each of the six grid items starts its screen, in grid order.
 * The logout clears the in-memory account, the stored account and the auto-login flag, after which
 * the account centre item leads to login again.
 */
package cn.dorrivex.wst.activity.self;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.dorrivex.wst.Buyers;
import cn.dorrivex.wst.R;
import cn.dorrivex.wst.TestServer;
import cn.dorrivex.wst.activity.MainActivity;
import cn.dorrivex.wst.activity.self.account_center.AccountCenterActivity;
import cn.dorrivex.wst.activity.self.community_center.CommunityCenterActivity;
import cn.dorrivex.wst.activity.self.concern.ConcernActivity;
import cn.dorrivex.wst.activity.self.customer_orders.CustomerOrdersActivity;
import cn.dorrivex.wst.activity.self.customer_service.CustomerServiceActivity;
import cn.dorrivex.wst.activity.self.setting.SettingActivity;
import cn.dorrivex.wst.activity.start.LoginActivity;
import cn.dorrivex.wst.base.BaseApplication;
import cn.dorrivex.wst.helper.DBHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelfFragmentTest {

	private static final long USER = 100000001101L;
	private static String avatar;

	@BeforeClass
	public static void startServer() throws Exception {
		// The avatar URL is built from the test server's host and set on the seeded row so the
		// login response carries it.
		avatar = TestServer.start().getHost() + "/img/avatar-self.png";
		Buyers.add(USER, "self", 0, 0).put("Avatar", avatar);
	}

	@Test
	public void signedOutItOffersSignInSignedInItShowsTheAccountOpensEachMenuAndLogsOut() throws Exception {
		BaseApplication.account = null;
		// Both the static and the stored account are cleared, so the tab starts signed out
		// whatever ran before.
		DBHelper.clearAccount();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		main.findViewById(R.id.btn_self).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View self = TestServer.fragment(main.getSupportFragmentManager(), SelfFragment.class).getView();
		assertTrue(self.findViewById(R.id.layout_login).isShown());
		assertFalse(self.findViewById(R.id.layout_head).isShown());

		self.findViewById(R.id.text_login).performClick();
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((EditText) screen.findViewById(R.id.edit_account)).setText("self");
		((EditText) screen.findViewById(R.id.edit_password)).setText("pw");
		screen.findViewById(R.id.btn_login).performClick();
		// The login screen finishes on success; its result is then handed to MainActivity by hand,
		// with the original intent.
		TestServer.waitFor(screen::isFinishing);
		shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);

		TextView name = (TextView) self.findViewById(R.id.text_account_name);
		// The name is filled after the login round trip, so the header is checked only once it has
		// text.
		TestServer.waitFor(() -> name.getText().length() > 0);
		assertTrue(self.findViewById(R.id.layout_head).isShown());
		assertEquals("self", name.getText().toString());
		assertEquals(avatar, BaseApplication.account.Avatar);

		GridView menu = (GridView) self.findViewById(R.id.grid_menu);
		// Index i of this array is the screen that grid position i must start.
		Class<?>[] screens = { CustomerOrdersActivity.class, ConcernActivity.class, AccountCenterActivity.class, CommunityCenterActivity.class,
				CustomerServiceActivity.class, SettingActivity.class };
		for (int i = 0; i < screens.length; i++) {
			menu.performItemClick(null, i, i);
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}

		// With the self tab shown, MainActivity's text_menu acts as logout.
		main.findViewById(R.id.text_menu).performClick();
		assertNull(BaseApplication.account);
		assertNull(DBHelper.getAccount());
		// The default passed is true, so false proves the flag was written.
		assertFalse(main.getSharedPreferences("info.xml", Context.MODE_PRIVATE).getBoolean("isAutoLogin", true));
		assertTrue(self.findViewById(R.id.layout_login).isShown());
		// The logout control is hidden as INVISIBLE, keeping its space, not GONE.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.text_menu).getVisibility());
		// Position 2 opens the account centre when signed in; signed out it must lead to login
		// instead.
		menu.performItemClick(null, 2, 2);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
