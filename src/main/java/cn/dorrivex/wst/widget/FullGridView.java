/*
 * Makes a GridView report the full height of all its rows by always measuring it with an AT_MOST
 * height far above any real content.
 */
package cn.dorrivex.wst.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在列表行里的 GridView：按全部格子的高度测量，每一行都显示
 * (列表给行的高度不设上限，普通 GridView 这时只量出第一行).
 */
public class FullGridView extends GridView {

	public FullGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting by 2 keeps the size within MeasureSpec's 30 size bits, since the top two bits
		// hold the mode.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
