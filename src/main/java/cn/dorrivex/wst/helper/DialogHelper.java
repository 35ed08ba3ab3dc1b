/*
 * Builds and shows alert dialogs: a message with an OK button, or a message with OK and Cancel.
 */
package cn.dorrivex.wst.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示框与询问框，返回的对话框已显示
 */
public class DialogHelper {

	/**
	 * 只有确定按钮的提示框，listener 可为 null
	 */
	public static AlertDialog showPrompt(Context context, int messageId, DialogInterface.OnClickListener listener) {
		// Resolves the string resource, then uses the CharSequence version.
		return showPrompt(context, context.getString(messageId), listener);
	}

	public static AlertDialog showPrompt(Context context, CharSequence message, DialogInterface.OnClickListener listener) {
		// show() both builds and displays the dialog, and the dialog is returned so the caller can
		// dismiss it.
		return new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(android.R.string.ok, listener).show();
	}

	/**
	 * 确定与取消两个按钮共用一个 listener
	 */
	public static AlertDialog showAsk(Context context, int messageId, DialogInterface.OnClickListener listener) {
		// The listener tells the buttons apart by its which argument, which is BUTTON_POSITIVE or
		// BUTTON_NEGATIVE.
		return new AlertDialog.Builder(context).setMessage(messageId)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener).show();
	}
}
