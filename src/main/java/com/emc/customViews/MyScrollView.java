package com.emc.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Vertical scroll view that reports when a scroll has come to rest: after startScrollerTask it
 * compares the scroll position every 100 ms and calls the listener once it stops changing.
 */
public class MyScrollView extends ScrollView {

	/**
	 * Polls a vertical scroll view's position after startScrollerTask is called, and notifies a
	 * listener when the position has stopped changing.
	 */
	public interface onScrollStopListner {
		void onScrollStoped();
	}

	public onScrollStopListner scrollStopListner;
	public int lastScrollY;

	/**
	 * Each run compares the position saved by the last startScrollerTask; if it is unchanged after
	 * 100 ms, the listener fires once and polling ends, otherwise polling starts again.
	 */
	public final Runnable scrollerTask = new Runnable() {
		@Override
		public void run() {
			if (lastScrollY == getScrollY()) {
				if (scrollStopListner != null) {
					scrollStopListner.onScrollStoped();
				}
			} else {
				startScrollerTask();
			}
		}
	};

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startScrollerTask() {
		lastScrollY = getScrollY();
		// With scrollY 500 saved and 640 found after 100 ms, the task saves 640 and checks again;
		// finding 640 then fires the listener.
		postDelayed(scrollerTask, 100);
	}

	public void setOnScrollStopListner(onScrollStopListner listener) {
		scrollStopListner = listener;
	}
}
