/*
 * Keeps one server per class loader and offers two helpers. waitFor runs the paused main looper
 * until a condition holds. fragment searches nested fragment managers for a fragment of a given
 * type.
 */
package cn.dorrivex.wst;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.dorrivex.wst.server.ShopServer;

import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * Starts the shop server's stand-in once and points the app at it (system property wst.host).
 * Call start() before any app class runs: HttpHelper.HOST reads the property once, when its class
 * is first used. Each Robolectric sandbox has its own class loader, so each gets its own server;
 * the property is set on every call, so a sandbox's HttpHelper reads its own server's address.
 */
public class TestServer {

	private static ShopServer server;

	public static synchronized ShopServer start() {
		// The synchronized null check makes simultaneous first calls start only one server. A
		// failure to start is rethrown unchecked, so callers need not declare it.
		if (server == null) {
			try {
				server = ShopServer.start();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		System.setProperty("wst.host", server.getHost());
		return server;
	}

	/**
	 * Replies arrive on other threads and are posted to the main looper, which Robolectric keeps
	 * paused: idle it until done holds, for at most ten seconds.
	 */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// done is checked before each idle, and each round sleeps 10 ms so worker threads can
		// deliver. The deadline is checked only while done is still false.
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("no reply within 10 s");
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The first fragment of this type in manager or, depth first, in its fragments' child managers. */
	public static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
		// A manager without fragments may give null from getFragments; that is treated as an empty
		// list, and null entries match nothing and are not searched.
		for (Fragment fragment : manager.getFragments() == null ? Collections.<Fragment> emptyList() : manager.getFragments()) {
			if (type.isInstance(fragment))
				return type.cast(fragment);
			T child = fragment == null ? null : fragment(fragment.getChildFragmentManager(), type);
			if (child != null)
				return child;
		}
		return null;
	}
}
