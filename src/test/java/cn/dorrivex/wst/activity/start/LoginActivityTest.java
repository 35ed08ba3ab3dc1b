/*
 * Robolectric tests for the login screen against the test server. signIn fills in the account and
 * password, clicks login and returns at once, so callers must wait for the asynchronous reply
 * themselves. A successful login finishes the screen with RESULT_OK and stores the account both in
 * BaseApplication and through DBHelper. An empty field is refused with a toast before any request
 * is sent, and a wrong password shows the server's message and stores nothing.
 */
package cn.dorrivex.wst.activity.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.TestServer;
import cn.dorrivex.wst.base.BaseApplication;
import cn.dorrivex.wst.helper.DBHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@BeforeClass
	public static void startServer() {
		TestServer.start();
	}

	public static LoginActivity signIn(String name, String password) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.edit_account)).setText(name);
		((EditText) activity.findViewById(R.id.edit_password)).setText(password);
		activity.findViewById(R.id.btn_login).performClick();
		return activity;
	}

	@Test
	public void signingInStoresTheAccountAndReturnsOk() throws Exception {
		LoginActivity activity = signIn("test", "123456");
		TestServer.waitFor(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("test", BaseApplication.account.UserName);
		assertEquals("test", DBHelper.getAccount().UserName);
	}

	@Test
	public void anEmptyAccountOrPasswordIsToldAndAWrongPasswordShowsTheServersMessage() throws Exception {
		// Clears any saved account, so the final null check proves that the wrong password stored
		// nothing.
		DBHelper.clearAccount();
		signIn("", "123456");
		// Empty fields are checked locally, so the toast exists right after the click without
		// waiting.
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		signIn("test", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// Resets the toasts so the wait below sees only the toast that the server's reply raises.
		ShadowToast.reset();
		LoginActivity activity = signIn("test", "wrong");
		TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertNull(DBHelper.getAccount());
	}
}
