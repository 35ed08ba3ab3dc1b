/*
 * Drives the account centre's two password screens through Robolectric against the test server.
 * Each test signs a buyer in, opens a screen by clicking its entry in AccountCenterActivity, fills
 * the three password fields and presses the menu button. The change helper checks that a wrong old
 * password brings back the server's toast and that an accepted one ends in a dialog and a
 * finishing screen; the test then reads the stored user row. The login and payment tests use
 * separate buyers, so one change cannot alter the other's old password.
 */
package cn.dorrivex.wst.activity.self.account_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import cn.dorrivex.wst.Buyers;
import cn.dorrivex.wst.Prompts;
import cn.dorrivex.wst.R;
import cn.dorrivex.wst.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

	/**
	 * Two buyers are seeded: USER for the login password and USER + 1 for the payment password.
	 * The second argument of each add is the password its test later signs in with.
	 */
	private static final long USER = 100000001131L;

	@BeforeClass
	public static void startServer() throws Exception {
		Buyers.add(USER, "password", 100, 0);
		Buyers.add(USER + 1, "payment", 100, 0);
	}

	/** The screen behind an account centre entry. */
	private static Activity open(int entry) {
		AccountCenterActivity center = Robolectric.buildActivity(AccountCenterActivity.class).setup().get();
		center.findViewById(entry).performClick();
		// Any entry other than the login one is taken to open the payment screen, so a new entry
		// id would need its own branch here.
		Class<? extends Activity> screen = entry == R.id.text_change_password ? ChangePasswordActivity.class : ChangePaymentPasswordActivity.class;
		// The screen is built from the intent the centre actually started, so whatever extras the
		// centre adds reach it unchanged.
		return Robolectric.buildActivity(screen, shadowOf(center).getNextStartedActivity()).setup().get();
	}

	private static void save(Activity activity, String old, String password, String confirm) {
		((TextView) activity.findViewById(R.id.text_old_password)).setText(old);
		((TextView) activity.findViewById(R.id.text_new_password)).setText(password);
		((TextView) activity.findViewById(R.id.text_confirm_password)).setText(confirm);
		activity.findViewById(R.id.text_menu).performClick();
	}

	/** A wrong old password gets the server's message; the right one changes it. */
	private static void change(int entry) throws Exception {
		Activity activity = open(entry);
		// Clearing toasts first means the wait below can only be satisfied by the toast this save
		// causes, not by one left over from an earlier test.
		ShadowToast.reset();
		save(activity, "wrong", "new-pw", "new-pw");
		// The wrong-password answer arrives asynchronously from the server, so the test polls for
		// the toast instead of asserting right after the click.
		TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		// The same screen is reused after the failure. The assertions depend on the server
		// accepting "pw" as the old password for both buyers.
		save(activity, "pw", "new-pw", "new-pw");
		String changed = activity.getString(R.string.dialog_change_password);
		Prompts.ok(changed);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theLoginPasswordChangesOnlyWithTheRightOldOne() throws Exception {
		Buyers.signIn(USER, "password");
		change(R.id.text_change_password);
		assertEquals("new-pw", Buyers.rows("Users", "UserId", USER).get(0).getString("Password"));
	}

	@Test
	public void thePaymentPasswordChangesOnlyWithTheRightOldOne() throws Exception {
		Buyers.signIn(USER + 1, "payment");
		change(R.id.text_change_payment_password);
		assertEquals("new-pw", Buyers.rows("Users", "UserId", USER + 1).get(0).getString("PaymentPassword"));
	}

	@Test
	public void theFormTellsAMissingOldOrNewPasswordAndAMismatchedConfirmation() throws Exception {
		Buyers.signIn(USER, "password");
		Activity activity = open(R.id.text_change_password);
		String[][] cases = { { "", "a", "a", "请输入原密码" }, { "x", "", "", "请输入新密码" }, { "x", "a", "b", "两次输入的新密码不一致" } };
		for (String[] form : cases) {
			save(activity, form[0], form[1], form[2]);
			// Each message is checked straight after the click with no wait, so these cases must
			// be rejected by the form itself before any request.
			assertEquals(form[3], ShadowToast.getTextOfLatestToast());
		}
		// None of the three invalid forms may close the screen.
		assertFalse(activity.isFinishing());
	}
}
