/*
 * Runs the whole app under Robolectric with native graphics against the local shop server. It
 * waits until the home modules are stored and images have had time to load. It then draws the
 * decor view into a PNG and prints every shown, non-empty text.
 */
package cn.dorrivex.wst;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dorrivex.wst.activity.MainActivity;
import cn.dorrivex.wst.constant.Type;
import cn.dorrivex.wst.helper.DBHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host: the shop server's stand-in, then the application and the launcher
 * activity from the manifest. Writes the screen to target/start.png and prints the texts it shows.
 * Run with: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		// This must run before MainActivity is built, because the app reads the server's address
		// when its HTTP class is first used.
		TestServer.start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		// The home modules are stored in the app's database once the home reply is handled, so a
		// non-empty list means the first page has arrived.
		TestServer.waitFor(() -> !DBHelper.getModules(Type.All).isEmpty());
		// Images arrive from Volley's threads and are handed on after a short delay: let them in.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			// The real sleep gives worker threads time to deliver, and idleFor moves the paused
			// main looper's clock so delayed posts run: 20 rounds give about two seconds of each.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + png.getAbsolutePath());
		printTexts(screen);
	}

	/**
	 * Visits views depth first, a parent before its children, and prints only TextViews that are
	 * shown and have text.
	 */
	private static void printTexts(View view) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
