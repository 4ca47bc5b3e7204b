package com.emc.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import com.emc.R;
import com.emc.activity.EMCTabletActivity;
import com.emc.activity.FicheTraiteActivity;
import com.emc.model.Traite;

import java.util.List;

/**
 * The Class RealViewSwitcher.
 */
public class RealViewSwitcher extends ViewGroup {

	/** The velocity tracker. */
	public VelocityTracker velocityTracker;

	/** The context. */
	public Context context;

	/** The scroller. */
	public Scroller scroller;

	/** The current screen. */
	public int currentScreen;

	/** The position. */
	public int position;

	/** The last touch x. */
	public float lastTouchX;

	/** The touch state. */
	public int touchState = 0;

	/** The target screen. */
	public int targetScreen = -1;

	/** The touch slop. */
	public int touchSlop;

	/** The max fling velocity. */
	public int maxFlingVelocity;

	/** The first layout. */
	public boolean firstLayout = true;

	/** The traites. */
	public List<Traite> traites = null;

	/** The convert view. */
	public View convertView;

	/** The page label. */
	public TextView pageLabel = null;

	/** The dot first. */
	public ImageView dotFirst = null;

	/** The dot second. */
	public ImageView dotSecond = null;

	/** The dot third. */
	public ImageView dotThird = null;

	/** The screen listener. */
	public OnScreenSwitchListener screenListener;

	/**
	 * The listener interface for receiving screen switch events, registered
	 * with <code>setOnScreenSwitchListener</code>.
	 * 
	 */
	public interface OnScreenSwitchListener {

		/**
		 * On screen changed.
		 *
		 * @param screen the screen
		 */
		void onScreenChanged(int screen);
	}

	/**
	 * Instantiates a new real view switcher.
	 *
	 * @param context the context
	 */
	public RealViewSwitcher(Context context) {
		super(context);
		this.context = context;
		initScroller();
	}

	/**
	 * Instantiates a new real view switcher.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public RealViewSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initScroller();
	}

	/**
	 * Instantiates a new real view switcher.
	 *
	 * @param context the context
	 * @param first the first
	 * @param second the second
	 * @param third the third
	 * @param label the label
	 */
	public RealViewSwitcher(Context context, ImageView first,
			ImageView second, ImageView third, TextView label) {
		super(context);
		this.dotFirst = first;
		this.dotSecond = second;
		this.dotThird = third;
		this.pageLabel = label;
		this.context = context;
		initScroller();
	}

	/**
	 * Inits the scroller.
	 */
	public final void initScroller() {
		// The touch slop and maximum fling velocity come already scaled to the screen density.
		scroller = new Scroller(getContext());
		final ViewConfiguration configuration = ViewConfiguration
				.get(getContext());
		touchSlop = configuration.getScaledTouchSlop();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	/**
	 * Snap to screen.
	 *
	 * @param whichScreen the which screen
	 */
	public final void snapToScreen(int whichScreen) {
		// A snap is ignored while a previous scroll is still running.
		if (!scroller.isFinished())
			return;

		// The target is clamped to [0, childCount-1]. With no children this gives max(0, -1) = 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		targetScreen = whichScreen;
		// Duration is 2 ms per pixel; at width 800, going from scrollX 0 to screen 2 gives delta
		// 1600 and 3200 ms.
		final int delta = whichScreen * getWidth() - getScrollX();
		scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);

		if (dotFirst != null) {
			updateIndicators(targetScreen);
		}

		invalidate();
	}

	/* (non-Javadoc)
	 * @see android.view.ViewGroup#computeScroll()
	 */
	@Override
	public void computeScroll() {
		// Each frame advances the scroll and schedules the next one. After the scroller finishes,
		// targetScreen is committed once and reset to -1, so the listener fires once per snap.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		} else if (targetScreen != -1) {
			currentScreen = Math.max(0,
					Math.min(targetScreen, getChildCount() - 1));
			if (screenListener != null) {
				screenListener.onScreenChanged(currentScreen);
				if (dotFirst != null) {
					updateIndicators(currentScreen);
				}
			}
			targetScreen = -1;
		}
	}

	/* (non-Javadoc)
	 * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
	 */
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		// Lays out non-GONE children side by side from x=0, so page i begins at i times the page
		// width.
		int childLeft = 0;
		final int count = getChildCount();

		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				final int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth,
						child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.view.ViewGroup#onMeasure(int, int)
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Each child is measured with the switcher's own spec, so each page is as wide as the
			// switcher.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		if (firstLayout) {
			// getWidth() is still 0 before the first layout, so the width is taken from the spec
			// to jump to currentScreen without animation.
			scrollTo(currentScreen * width, 0);
			firstLayout = false;
		}
	}

	/* (non-Javadoc)
	 * @see android.view.ViewGroup#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);

		final int action = event.getAction();
		final float x = event.getX();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			EMCTabletActivity.settouchtraites(true, currentScreen);
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastTouchX = x;
			touchState = scroller.isFinished() ? 0 : 1;
			break;
		case MotionEvent.ACTION_MOVE:
			final int xDiff = (int) Math.abs(x - lastTouchX);
			// lastTouchX changes only while scrolling, so the slop is measured from the DOWN point
			// until a drag begins.
			boolean xMoved = xDiff > touchSlop;

			if (xMoved) {
				touchState = 1;
			}

			if (touchState == 1) {
				int deltaX = (int) (lastTouchX - x);
				lastTouchX = x;
				int scrollX = getScrollX();
				// Dragging right cannot scroll past 0. Dragging left is limited by the last
				// child's right edge; with three 800 px pages and scrollX 1500 the remaining room
				// is 2400-1500-800 = 100.
				if (deltaX < 0) {
					if (scrollX > 0) {
						scrollBy(Math.max(-scrollX, deltaX), 0);
					}
				} else if (deltaX > 0) {
					final int availableToScroll = getChildAt(getChildCount() - 1)
							.getRight()
							- scrollX - getWidth();
					if (availableToScroll > 0) {
						scrollBy(Math.min(availableToScroll, deltaX), 0);
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			EMCTabletActivity.settouchtraites(false, currentScreen);
			if (touchState == 1) {
				final VelocityTracker velocityTracker = this.velocityTracker;
				// Velocity is in pixels per second. Beyond ±1000 a fling moves one screen.
				// Otherwise the nearest screen wins: scrollX 1300 at width 800 gives
				// (1300+400)/800 = 2.
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocityX = (int) velocityTracker.getXVelocity();

				if (velocityX > 1000 && currentScreen > 0) {
					snapToScreen(currentScreen - 1);
				} else if (velocityX < -1000
						&& currentScreen < getChildCount() - 1) {
					snapToScreen(currentScreen + 1);
				} else {
					// Snap to the screen closest to the current scroll position
					final int screenWidth = getWidth();
					final int scrollX = getScrollX();
					snapToScreen((scrollX + (screenWidth / 2)) / screenWidth);
				}

				if (this.velocityTracker != null) {
					this.velocityTracker.recycle();
					this.velocityTracker = null;
				}
			} else {
				// An UP without dragging counts as a tap and opens the entry at position, which is
				// set through setPosition and is separate from currentScreen.
				// FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-Activity context.
				if (null != this.traites) {
					Intent ficheTraiteIntent = new Intent(context,
							FicheTraiteActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ficheTraiteIntent
							.putExtra("label", this.traites.get(position).id);
					ficheTraiteIntent.putExtra("ecran", "fichetraite");
					ficheTraiteIntent.putExtra("precedant",
							"EMCTabletActivity");
					context.startActivity(ficheTraiteIntent);
				}
			}
			touchState = 0;
			break;
		case MotionEvent.ACTION_CANCEL:
			touchState = 0;
			break;
		}
		// Always consuming the event, including DOWN, is what delivers the following MOVE and UP
		// events to this view.
		return true;
	}

	/**
	 * Sets the convert view.
	 *
	 * @param convertView the new convert view
	 */
	public void setconvertView(View convertView) {
		this.convertView = convertView;
	}

	/**
	 * Sets the current screen.
	 *
	 * @param currentScreen the new current screen
	 */
	public void setCurrentScreen(int currentScreen) {
		// Jumps without animation. Before the first layout getWidth() is 0, and the first
		// onMeasure then performs the scroll.
		this.currentScreen = Math.max(0,
				Math.min(currentScreen, getChildCount() - 1));
		scrollTo(this.currentScreen * getWidth(), 0);
		if (dotFirst != null) {
			updateIndicators(this.currentScreen);
		}

		invalidate();
	}

	/**
	 * Sets the id traites.
	 *
	 * @param traites the new id traites
	 */
	public void setIdTraites(List<Traite> traites) {
		this.traites = traites;
	}

	/**
	 * Sets the on screen switch listener.
	 *
	 * @param listener the new on screen switch listener
	 */
	public void setOnScreenSwitchListener(OnScreenSwitchListener listener) {
		screenListener = listener;
	}

	/**
	 * Sets the position.
	 *
	 * @param position the new position
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Update indicators.
	 *
	 * @param position the position
	 */
	public void updateIndicators(int position) {
		// Reset background of the 3 indicators
		dotFirst.setBackgroundResource(R.drawable.no_indicator);
		dotSecond.setBackgroundResource(R.drawable.no_indicator);
		dotThird.setBackgroundResource(R.drawable.no_indicator);

		// Update indicator respect to the selected screen
		switch (position) {
		// Callers check only dotFirst, so the other dots and pageLabel must be set whenever
		// dotFirst is. Positions beyond 2 leave every dot cleared and the label unchanged.
		case 0:
			dotFirst.setBackgroundResource(R.drawable.indicator);
			pageLabel.setText(getContext().getString(R.string.info));
			break;
		case 1:
			dotSecond.setBackgroundResource(R.drawable.indicator);
			pageLabel.setText(getContext().getString(R.string.mouvelles));
			break;
		case 2:
			dotThird.setBackgroundResource(R.drawable.indicator);
			pageLabel.setText(getContext().getString(R.string.abonnements));
			break;
		}

	}

}
