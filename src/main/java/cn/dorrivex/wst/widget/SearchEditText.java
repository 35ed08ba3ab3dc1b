/*
 * Forces a single-line field with a search action key. Both the editor action and a tap on the
 * right-hand compound drawable go to search, which passes the current text to the listener if one
 * is set.
 */
package cn.dorrivex.wst.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 搜索框：按输入法的搜索键 (或回车)、或点右侧的搜索图标 (drawableRight) 时，
 * 把当前文字 (可为空) 交给 OnSearchClickListener.
 */
public class SearchEditText extends EditText {

	public interface OnSearchClickListener {
		void onSearch(View v, String content);
	}

	private OnSearchClickListener searchListener;

	public SearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine();
		setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// event is null when the search action itself fires. Checking ACTION_DOWN keeps
				// one Enter press from searching twice.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					search();
					return true;
				}
				return false;
			}
		});
	}

	public void setSearchListener(OnSearchClickListener listener) {
		searchListener = listener;
	}

	private void search() {
		if (searchListener != null) {
			searchListener.onSearch(this, getText().toString());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 不可获得焦点时 (当按钮用) 整个框交给 OnClickListener
		Drawable icon = getCompoundDrawables()[2];
		// A release counts as an icon tap when x falls within the icon's width to the left of the
		// right padding. With width 300, paddingRight 10 and a 40-pixel icon, x ≥ 250 is accepted.
		// The event still reaches super for normal cursor handling.
		if (icon != null && isFocusable() && event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() >= getWidth() - getPaddingRight() - icon.getBounds().width()) {
			search();
		}
		return super.onTouchEvent(event);
	}
}
