/*
 * Forwards every change of the scroll offset to the optional public listener, after ScrollView has
 * handled it; the listener gets this view with the new and the old horizontal and vertical
 * offsets.
 */
package com.emc.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import app.view.OnScrollChangedListener;

/**
 * Scroll view that reports each change of its scroll position to scrollViewListener.
 */
public class ObservableScrollView extends ScrollView {

	public OnScrollChangedListener scrollViewListener;

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}
}
