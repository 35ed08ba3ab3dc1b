/*
 * Keeps one transparent, untitled loading dialog per Context. getInstance returns the cached
 * dialog for that exact Context object, or builds and caches a new one. The private constructor
 * makes getInstance the only way to get a dialog.
 */
package cn.dorrivex.wst.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import cn.dorrivex.wst.R;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 加载中的转圈对话框. 同一个 Activity (及其 Fragment) 共用一个实例；
 * 不计数：一次 cancel 就关掉，未显示时 cancel 也无妨.
 */
public class LoadingDialog extends Dialog {

	/** 按 Activity 缓存，Activity 没了缓存也随之释放 */
	private static final Map<Context, WeakReference<LoadingDialog>> dialogs = new WeakHashMap<Context, WeakReference<LoadingDialog>>();

	public static LoadingDialog getInstance(Context context) {
		WeakReference<LoadingDialog> reference = dialogs.get(context);
		LoadingDialog dialog = reference == null ? null : reference.get();
		// The reference is cleared once nothing else holds the dialog, and a fresh dialog then
		// replaces it.
		if (dialog == null) {
			dialog = new LoadingDialog(context);
			dialogs.put(context, new WeakReference<LoadingDialog>(dialog));
		}
		return dialog;
	}

	private LoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_loading_dialog);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);
	}
}
