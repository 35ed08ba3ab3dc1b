/*
 * Pans and pinch-zooms an ImageView by editing a copy of its image matrix. ACTION_DOWN snapshots
 * the current matrix and finger position, and a second finger switches to zoom mode. Every
 * ACTION_MOVE rebuilds the matrix from savedMatrix, so each move applies the whole change since
 * the gesture began rather than adding to the previous move.
 */
package cn.dorrivex.wst.other;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 图片拖动与缩放：单指拖动，双指缩放
 */
public class ImageTouchListener implements View.OnTouchListener {

	private final Matrix matrix = new Matrix();
	private final Matrix savedMatrix = new Matrix();
	private final PointF start = new PointF();
	private float startDistance;
	private boolean zooming;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			matrix.set(view.getImageMatrix());
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			zooming = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			startDistance = distance(event);
			// Fingers less than 10 pixels apart stay in drag mode, which also keeps the later
			// division by startDistance away from tiny values.
			if (startDistance > 10f) {
				savedMatrix.set(matrix);
				zooming = true;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			zooming = false;
			break;
		case MotionEvent.ACTION_MOVE:
			matrix.set(savedMatrix);
			if (zooming && event.getPointerCount() > 1) {
				// Fingers that start 100 pixels apart and reach 150 give a scale of 1.5 around
				// their midpoint.
				float scale = distance(event) / startDistance;
				matrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
			} else if (!zooming) {
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			}
			view.setImageMatrix(matrix);
			break;
		}
		// Returning true claims ACTION_DOWN, which is what makes the rest of the gesture arrive
		// here.
		return true;
	}

	private float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
