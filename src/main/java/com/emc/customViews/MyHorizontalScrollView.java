/*
 * Polls a horizontal scroll view's position after startScrollerTask is called, and notifies a
 * listener when the position has stopped changing.
 */
package com.emc.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroll view that reports when a scroll has come to rest: after startScrollerTask it
 * compares the scroll position every 100 ms and calls the listener once it stops changing.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	public interface onScrollStopListner {
		void onScrollStoped();
	}

	public onScrollStopListner scrollStopListner;
	public int lastScrollX;

	/**
	 * Each run compares the position saved by the last startScrollerTask; if it is unchanged after
	 * 100 ms, the listener fires once and polling ends, otherwise polling starts again.
	 */
	public final Runnable scrollerTask = new Runnable() {
		@Override
		public void run() {
			if (lastScrollX == getScrollX()) {
				if (scrollStopListner != null) {
					scrollStopListner.onScrollStoped();
				}
			} else {
				startScrollerTask();
			}
		}
	};

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startScrollerTask() {
		lastScrollX = getScrollX();
		// With scrollX 300 saved and 420 found after 100 ms, the task saves 420 and checks again;
		// finding 420 then fires the listener.
		postDelayed(scrollerTask, 100);
	}

	public void setOnScrollStopListner(onScrollStopListner listener) {
		scrollStopListner = listener;
	}
}
