/*
 * Crops a NetworkImageView to the circle inscribed in its bounds. onSizeChanged rebuilds the
 * outside path, and onDraw draws the image into an offscreen layer and then paints that path with
 * an erasing paint.
 */
package cn.dorrivex.wst.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * 圆形的网络图片 (头像)：图片照常画出后，把内切圆以外的部分擦掉.
 */
public class CircleImageView extends NetworkImageView {

	private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 圆以外的区域 */
	private final Path outside = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// DST_OUT clears destination pixels wherever the mask paint draws.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		outside.setFillType(Path.FillType.INVERSE_WINDING);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		outside.reset();
		// A 100×80 view gets a circle centred at (50, 40) with radius 40.
		outside.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The offscreen layer confines the erase to the image itself. Drawn straight to the
		// canvas, the erase would also clear whatever lies behind the view.
		int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
		super.onDraw(canvas);
		canvas.drawPath(outside, maskPaint);
		canvas.restoreToCount(count);
	}
}
