/*
 * Inflates the more-menu layout into a focusable popup sized to its content, and passes clicks on
 * its share item to the caller's listener after closing the popup.
 */
package cn.dorrivex.wst.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.dorrivex.wst.R;

/**
 * 标题栏"更多"图标下拉出的菜单，目前只有"分享"一项. 点菜单外面即关闭.
 */
public class MorePopupWindow extends PopupWindow {

	public MorePopupWindow(Activity activity, final View.OnClickListener shareListener) {
		super(View.inflate(activity, R.layout.widget_more_popup, null),
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 有背景才能点外面关闭
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
		getContentView().findViewById(R.id.widget_more_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first means the menu is already gone whatever the listener opens
				// next. The listener receives the share item's view.
				dismiss();
				shareListener.onClick(v);
			}
		});
	}
}
