/*
 * Pinch-zoom and one-finger drag for an image view, done by editing a Matrix that is applied after
 * every touch event. The first touch copies the fitted matrix the scale type gave and switches to
 * MATRIX, so zoom 1 means that fitted placement. The scale detector sees every event before the
 * drag step, and the drag state is updated from each event for the next one.
 */
package com.emc.customViews;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view that zooms on a pinch, from the size it first shows up to four times that, and
 * moves the zoomed image under one finger.
 */
public class ZommingImageView extends ImageView {

	public static final float MAX_ZOOM = 4f;

	public final Matrix zoomMatrix = new Matrix();
	/**
	 * Current zoom relative to the fitted placement, kept between 1 and MAX_ZOOM by onScale.
	 */
	public float zoom = 1f;
	public float lastX, lastY;
	/** True while one finger is down and lastX/lastY are its last position. */
	public boolean dragging;
	public final ScaleGestureDetector scaleDetector;

	public ZommingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The target zoom is clamped and turned back into a relative factor; for example,
				// at zoom 3 a gesture factor of 1.5 asks for 4.5, is clamped to 4 and gives 4 / 3,
				// so zoom ends at exactly 4.
				float factor = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor())) / zoom;
				zoom *= factor;
				zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The first touch takes over the fitted placement the scale type gave the image.
		if (getScaleType() != ScaleType.MATRIX) {
			zoomMatrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
		}
		scaleDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// A move only pans when the previous event was also a one-finger down or move, so lifting
		// a finger after a pinch does not make the image jump; at zoom 1 it never pans.
		if (action == MotionEvent.ACTION_MOVE && dragging && zoom > 1f) {
			zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
		}
		// Any event with two or more pointers ends the drag, and the next one-finger move starts
		// from the lastX/lastY stored here.
		dragging = event.getPointerCount() == 1 && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE);
		lastX = event.getX();
		lastY = event.getY();
		setImageMatrix(zoomMatrix);
		return true;
	}
}
