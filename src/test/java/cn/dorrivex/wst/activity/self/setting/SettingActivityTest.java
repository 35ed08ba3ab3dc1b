/*
 * Robolectric tests for the settings screen, which each test reaches through the main activity's
 * Me tab while the local test server answers its requests. One test clears the Volley image cache
 * and checks both the size the app reports and that the folder ends up empty. One checks that the
 * About text comes from the server's seed data. One checks update checking: first it must say the
 * version is newest, then, after the seed's Android version is raised, it must download update.apk
 * and start the package installer. The seed JSON is static state shared with the server, so the
 * update test puts the version back in finally.
 */
package cn.dorrivex.wst.activity.self.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Html;
import android.widget.GridView;
import android.widget.TextView;

import cn.dorrivex.wst.Prompts;
import cn.dorrivex.wst.R;
import cn.dorrivex.wst.TestServer;
import cn.dorrivex.wst.activity.MainActivity;
import cn.dorrivex.wst.base.BaseApplication;
import cn.dorrivex.wst.widget.LoadingDialog;

import java.io.File;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	/**
	 * The server's live shop data: the About test reads it, and the update test edits it so that
	 * the server's next reply changes.
	 */
	private static JSONObject seed;

	@BeforeClass
	public static void startServer() {
		seed = TestServer.start().shop.data;
	}

	/** Settings as the Me tab's menu opens it, with the home page (and its images) loaded behind. */
	private static SettingActivity settings() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		main.findViewById(R.id.btn_self).performClick();
		// Runs the posted main-thread tasks, so the Me tab's screen and its menu grid exist before
		// the grid is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		GridView menu = (GridView) main.findViewById(R.id.grid_menu);
		// Position 5 of the menu grid is the entry this test takes for settings; the intent it
		// starts is what builds SettingActivity.
		menu.performItemClick(null, 5, 0);
		return Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	@Test
	public void clearingTheCacheEmptiesTheImageCacheAndSaysHowMuch() throws Exception {
		SettingActivity activity = settings();
		File cache = new File(activity.getCacheDir(), "volley");
		// Waits until the home page's image downloads have written at least one file into
		// getCacheDir()/volley.
		TestServer.waitFor(() -> cache.list() != null && cache.list().length > 0);
		// images still on their way are cached meanwhile: wait until the cache stops growing, handing the screens the
		// answers that arrived, so that they ask for their images now and not while the cache is cleared
		for (int files = 0; files != cache.list().length; Thread.sleep(500)) {
			shadowOf(Looper.getMainLooper()).idle();
			files = cache.list().length;
		}

		// The size is summed before clearing and formatted as the dialog formats it: 900 bytes
		// gives "900B" and 3072 bytes gives "3.00KB".
		long bytes = 0;
		for (File file : cache.listFiles())
			bytes += file.length();
		String size = bytes < 1024 ? bytes + "B" : String.format("%.2fKB", bytes / 1024.0);
		activity.findViewById(R.id.text_clear_cache).performClick();
		// Confirms the question dialog; the prompt awaited next must carry the size computed
		// above, so the cache must not grow in between.
		Prompts.ok(activity.getString(R.string.dialog_clear_cache));
		TestServer.waitFor(() -> Prompts.find(activity.getString(R.string.format_clear_cache, size)) != null);
		assertEquals(0, cache.list().length);
	}

	@Test
	public void aboutShowsTheServersText() throws Exception {
		SettingActivity activity = settings();
		activity.findViewById(R.id.text_micro_information).performClick();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		TextView text = (TextView) about.findViewById(R.id.text_about);
		TestServer.waitFor(() -> text.length() > 0);
		// Html.fromHtml strips the tags that the TextView does not show, and trim drops edge
		// whitespace, so only the visible text is compared.
		assertEquals(Html.fromHtml(seed.getString("About")).toString().trim(), text.getText().toString().trim());
	}

	@Test
	public void checkingForUpdatesSaysNewestOrHandsTheDownloadedPackageToTheInstaller() throws Exception {
		SettingActivity activity = settings();
		activity.findViewById(R.id.text_check_updates).performClick();
		String newest = activity.getString(R.string.dialog_version_newest);
		// With the seed version untouched, the server reports nothing newer.
		TestServer.waitFor(() -> Prompts.find(newest) != null);

		JSONObject android = seed.getJSONObject("Version").getJSONObject("Android");
		// Raising the seed to 1.0.1 makes the server offer an update; finally sets it back to 1.0
		// and deletes the package.
		android.put("Version", "1.0.1");
		try {
			activity.findViewById(R.id.text_check_updates).performClick();
			String update = activity.getString(R.string.dialog_version_update);
			Prompts.ok(update);
			// The download runs behind the loading dialog, so the dialog closing marks the point
			// where the installer intent should exist.
			TestServer.waitFor(() -> !LoadingDialog.getInstance(activity).isShowing());
			File apk = new File(BaseApplication.root, "update.apk");
			Intent installer = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, installer.getAction());
			assertEquals(Uri.fromFile(apk), installer.getData());
			assertEquals("application/vnd.android.package-archive", installer.getType());
			assertTrue(apk.length() > 0);
		} finally {
			android.put("Version", "1.0");
			new File(BaseApplication.root, "update.apk").delete();
		}
	}
}
