/*
 * Checks the Find tab's shake screen: a gentle tilt does nothing, a hard shake vibrates and asks a
 * signed-out user to sign in, and once signed in each hard shake wins WSB until a fourth finds
 * nothing. The test adds its own user to the shared server data and reads the WSB records the
 * server appends. `open` registers an accelerometer before building the screen, `move` feeds it
 * readings, and `shake` turns one hard reading into the text of the dialog it brings up.
 */
package cn.dorrivex.wst.activity.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.EditText;
import android.widget.ListView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.TestServer;
import cn.dorrivex.wst.activity.MainActivity;
import cn.dorrivex.wst.activity.start.LoginActivity;
import cn.dorrivex.wst.base.BaseApplication;
import cn.dorrivex.wst.helper.DBHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class ShakeActivityTest {

	private static JSONObject data;

	@BeforeClass
	public static void startServer() {
		data = TestServer.start().shop.data;
	}

	/** An account of this test's own, with no WSB yet. */
	private static JSONObject newUser(String account) throws Exception {
		// The id is a base plus the current user count, so each call gets a new id; WSB starts at
		// zero so gains can be summed from it.
		JSONObject user = new JSONObject().put("UserId", 100000000900L + data.getJSONArray("Users").length()).put("Account", account)
				.put("Password", "123456").put("UserType", 1).put("Avatar", "").put("WSB", 0);
		data.getJSONArray("Users").put(user);
		return user;
	}

	/** Opens the Find tab's shake row with the phone's accelerometer present. */
	private static ShakeActivity open() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer must exist before the screen is built, since the screen looks it up
		// when it is created.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		main.findViewById(R.id.btn_find).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView menu = (ListView) main.findViewById(R.id.list_find);
		menu.performItemClick(menu.getChildAt(2), 2, 2);
		return Robolectric.buildActivity(ShakeActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
	}

	private static void move(ShakeActivity activity, float x, float y, float z) {
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { x, y, z }).build());
	}

	/** Shakes hard, waits for the result prompt, reads and closes it. */
	private static String shake(ShakeActivity activity) throws Exception {
		// Remembers the latest dialog so the wait below ends only on a new one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// A reading of 25 on the y axis counts as a hard shake.
		move(activity, 0, 25, 9.8f);
		TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		String text = shadowOf(prompt).getMessage().toString();
		// Closes the prompt and runs the looper, so the next shake starts with no dialog open.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return text;
	}

	@Test
	public void aStrongShakeVibratesAsksForSignInThenWinsUntilTheDaysShakesAreUsed() throws Exception {
		JSONObject user = newUser("shaker");
		// Clears the kept and in-memory account so the first hard shake finds no one signed in.
		DBHelper.clearAccount();
		BaseApplication.account = null;
		ShakeActivity activity = open();
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

		// Gravity alone on the y axis is not a shake, so nothing starts.
		move(activity, 0, 9.8f, 0);
		assertNull(shadowOf(activity).getNextStartedActivity());
		// A z reading of −22 is strong enough: it vibrates 200 ms and, while signed out, opens
		// sign-in.
		move(activity, 0, 9.8f, -22);
		assertEquals(200, shadowOf(vibrator).getMilliseconds());
		Intent signIn = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), signIn.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, signIn).setup().get();
		((EditText) login.findViewById(R.id.edit_account)).setText("shaker");
		((EditText) login.findViewById(R.id.edit_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		// Sign-in finishes its screen only after the server accepts the account, so this waits for
		// that.
		TestServer.waitFor(login::isFinishing);

		int balance = 0;
		for (int i = 1; i <= 3; i++) {
			String text = shake(activity);
			List<JSONObject> records = records(user);
			assertEquals(i, records.size());
			int gain = records.get(i - 1).getInt("GainWSB");
			assertEquals(activity.getString(R.string.format_dialog_shake, gain), text);
			// Each win adds one record, and the user's WSB on the server grows by exactly that
			// record's gain.
			assertEquals(balance += gain, user.getInt("WSB"));
		}
		// The fourth shake of the day wins nothing, and neither the balance nor the records
		// change.
		assertEquals("没摇到，继续努力吧!", shake(activity));
		assertEquals(balance, user.getInt("WSB"));
		assertEquals(3, records(user).size());
	}

	private static List<JSONObject> records(JSONObject user) throws Exception {
		List<JSONObject> records = new ArrayList<JSONObject>();
		JSONArray rows = data.getJSONArray("WSBRecords");
		for (int i = 0; i < rows.length(); i++) {
			// Compared as strings because `getString` turns a numeric id into text, so ids kept as
			// numbers or as text both match.
			if (rows.getJSONObject(i).getString("UserId").equals(user.getString("UserId")))
				records.add(rows.getJSONObject(i));
		}
		return records;
	}
}
