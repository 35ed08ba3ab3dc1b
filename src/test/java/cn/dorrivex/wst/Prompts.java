/*
 * Finds shown alert dialogs by their message and presses their buttons. After a press it idles the
 * main looper, so the click handler runs before the test goes on. click waits through
 * TestServer.waitFor, so a prompt that appears only after a server reply is still found.
 */
package cn.dorrivex.wst;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.robolectric.shadows.ShadowDialog;

/**
 * The prompts a screen shows. Other screens' dialogs (a tab's network failure, say) may come and
 * go meanwhile, so a prompt is found by its message.
 */
public class Prompts {

	/** The showing prompt with this message, or null. */
	public static AlertDialog find(String message) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// String.valueOf turns a missing message into the text "null" instead of throwing, so
			// such dialogs are simply passed over.
			if (dialog instanceof AlertDialog && dialog.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage())))
				return (AlertDialog) dialog;
		}
		return null;
	}

	/** Waits for the prompt with this message and presses its OK button. */
	public static void ok(String message) throws InterruptedException {
		click(message, DialogInterface.BUTTON_POSITIVE);
	}

	/** Waits for the prompt with this message and presses one of its buttons. */
	public static void click(String message, int button) throws InterruptedException {
		TestServer.waitFor(() -> find(message) != null);
		// find runs again after the wait and returns the first showing dialog with this message.
		click(find(message), button);
	}

	/** Presses a dialog's button and lets its handler run. */
	public static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
