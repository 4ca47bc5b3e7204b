/*
 * Measures an image view so that its height follows the image's aspect ratio at the width the
 * parent gives it.
 */
package com.emc.customViews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that takes the width it is given and a height that keeps the image's aspect ratio.
 * Without an image or a width bound, it measures as a plain ImageView.
 */
public class AspectRatioImageView extends ImageView {

	public AspectRatioImageView(Context context) {
		super(context);
	}

	public AspectRatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		// A drawable with no intrinsic width would make the division below divide by zero, and an
		// UNSPECIFIED width gives no size to scale from, so both cases use the default
		// measurement.
		if (drawable == null || drawable.getIntrinsicWidth() <= 0
				|| MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Height comes from the width alone, ignoring heightMeasureSpec; a width of 600 with a
		// 400x300 image gives 600*300/400 = 450, multiplying first so the integer result only
		// truncates once.
		setMeasuredDimension(width, width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
	}
}
