package com.emc.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.emc.R;

/**
 * The Class AnimationLayout.
 */
public class AnimationLayout extends ViewGroup {
	
	/** The Constant DURATION. */
	public static final int DURATION = 500;
	
	/** The sidebar width. */
	public int sidebarWidth = 150;
	
	/** The sidebar on left. */
	public boolean sidebarOnLeft = true;
	
	/** The slide animation. */
	public Animation slideAnimation;
	
	/** The sidebar open. */
	public boolean sidebarOpen;
	
	/** The content touched. */
	public boolean contentTouched = false;
	
	/** The listener. */
	public SidebarListener listener;
	
	/** The sidebar view. */
	public View sidebarView;
	
	/** The content view. */
	public View contentView;

	/**
	 * Instantiates a new animation layout.
	 *
	 * @param context the context
	 */
	public AnimationLayout(Context context) {
        this(context, null);
    }

	/**
	 * Instantiates a new animation layout.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public AnimationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	/**
	 * The listener interface for receiving sidebar events.
	 * 
	 */
	public interface SidebarListener {
		
		/**
		 * On content tapped.
		 *
		 * @return true, if successful
		 */
		boolean onContentTapped();
		
		/**
		 * On sidebar opened.
		 */
		void onSidebarOpened();
		
		/**
		 * On sidebar closed.
		 */
		void onSidebarClosed();
	}

	/**
	 * Hide if open.
	 */
	public void hideIfOpen() {
		// Only closes. startSlideAnimation toggles, so calling it directly on a closed sidebar
		// opens it.
		if (sidebarOpen) {
			startSlideAnimation();
		}
	}
	
	/**
	 * Start slide animation.
	 */
	public void startSlideAnimation() {
		// Ignores the call while a slide is still attached. Both listeners clear the animation
		// when it ends, which re-enables sliding.
		if (this.contentView.getAnimation() != null) {
			return;
		}

		// With the sidebar on the left and sidebarWidth 150, closing translates the content from 0
		// to -150 and opening from 0 to +150. The translation is visual only. The real position
		// changes when the end listener flips sidebarOpen and requests a layout.
		if (sidebarOpen) {
			if (sidebarOnLeft) {
				slideAnimation = new TranslateAnimation(0, -sidebarWidth, 0, 0);
			} else {
				slideAnimation = new TranslateAnimation(0, sidebarWidth, 0, 0);
			}
			slideAnimation.setAnimationListener(this.closeAnimationListener);
		} else {
			if (sidebarOnLeft) {
				slideAnimation = new TranslateAnimation(0, sidebarWidth, 0, 0);
			} else {
				slideAnimation = new TranslateAnimation(0, -sidebarWidth, 0, 0);
			}
			slideAnimation.setAnimationListener(this.openAnimationListener);
		}
		slideAnimation.setDuration(DURATION);
		// Holds the content at its end offset until onAnimationEnd clears the animation and the
		// new layout takes over. Without this the content would jump back for one frame.
		slideAnimation.setFillAfter(true);
		slideAnimation.setFillEnabled(true);

		contentView.startAnimation(slideAnimation);
	}

	/**
	 * The Class OpenAnimationListener.
	 */
	public class OpenAnimationListener implements Animation.AnimationListener {

		/** The content view. */
		public View contentView;
		
		/** The sidebar view. */
		public View sidebarView;

		/**
		 * Instantiates a new open animation listener.
		 *
		 * @param sidebar the sidebar
		 * @param content the content
		 */
		public OpenAnimationListener(View sidebar, View content) {
			this.sidebarView = sidebar;
			this.contentView = content;
		}

		/* (non-Javadoc)
		 * @see android.view.animation.Animation.AnimationListener#onAnimationEnd(android.view.animation.Animation)
		 */
		@Override
		public void onAnimationEnd(Animation animation) {
			contentView.clearAnimation();
			// The state flips only at the end, so sidebarOpen keeps the old value for the whole
			// slide.
			sidebarOpen = !sidebarOpen;
			requestLayout();
			if (listener != null) {
				listener.onSidebarOpened();
			}
		}

		/* (non-Javadoc)
		 * @see android.view.animation.Animation.AnimationListener#onAnimationRepeat(android.view.animation.Animation)
		 */
		public void onAnimationRepeat(Animation animation) {
		}

		/* (non-Javadoc)
		 * @see android.view.animation.Animation.AnimationListener#onAnimationStart(android.view.animation.Animation)
		 */
		public void onAnimationStart(Animation animation) {
			// The sidebar becomes visible as opening starts. On closing it is hidden only at the
			// end (484), so it stays visible while the content slides back.
			sidebarView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The Class CloseAnimationListener.
	 */
	public class CloseAnimationListener implements Animation.AnimationListener {
		
		/** The content view. */
		public View contentView;
		
		/** The sidebar view. */
		public View sidebarView;

		/**
		 * Instantiates a new close animation listener.
		 *
		 * @param sidebar the sidebar
		 * @param content the content
		 */
		public CloseAnimationListener(View sidebar, View content) {
			this.sidebarView = sidebar;
			this.contentView = content;
		}

		/* (non-Javadoc)
		 * @see android.view.animation.Animation.AnimationListener#onAnimationEnd(android.view.animation.Animation)
		 */
		public void onAnimationEnd(Animation animation) {
			contentView.clearAnimation();
			sidebarView.setVisibility(View.INVISIBLE);
			sidebarOpen = !sidebarOpen;
			requestLayout();
			if (listener != null) {
				listener.onSidebarClosed();
			}

		}

		/* (non-Javadoc)
		 * @see android.view.animation.Animation.AnimationListener#onAnimationRepeat(android.view.animation.Animation)
		 */
		public void onAnimationRepeat(Animation animation) {
		}

		/* (non-Javadoc)
		 * @see android.view.animation.Animation.AnimationListener#onAnimationStart(android.view.animation.Animation)
		 */
		public void onAnimationStart(Animation animation) {

		}
	}
	
	/** The open animation listener. */
	public OpenAnimationListener openAnimationListener;
	
	/** The close animation listener. */
	public CloseAnimationListener closeAnimationListener;

	/* (non-Javadoc)
	 * @see android.view.ViewGroup#measureChild(android.view.View, int, int)
	 */
	@Override
	public void measureChild(View child, int parentWidthMeasureSpec,
			int parentHeightMeasureSpec) {
		// The sidebar gets 90% of this layout's measured width in the parent's mode; for example
		// 1000 px gives 900. This relies on onMeasure calling super.onMeasure before
		// measureChildren.
		if (child == sidebarView) {
			int mode = MeasureSpec.getMode(parentWidthMeasureSpec);
			int newSpec = MeasureSpec.makeMeasureSpec(
					(int) (getMeasuredWidth() * 0.9), mode);
			super.measureChild(child, newSpec, parentHeightMeasureSpec);
		} else {
			super.measureChild(child, parentWidthMeasureSpec,
					parentHeightMeasureSpec);
		}
	}

	/* (non-Javadoc)
	 * @see android.view.ViewGroup#onFinishInflate()
	 */
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();

		this.sidebarView = findViewById(R.id.animation_sidebar);
		this.contentView = findViewById(R.id.animation_content);

		// Both child ids are required, and inflation fails without them. The listeners built below
		// keep these two views.
		if (this.sidebarView == null)
			throw new NullPointerException("no view id = animation_sidebar");
		if (this.contentView == null)
			throw new NullPointerException("no view id = animation_content");
		
		this.openAnimationListener = new OpenAnimationListener(this.sidebarView, this.contentView);
		this.closeAnimationListener = new CloseAnimationListener(this.sidebarView, this.contentView);
	}

	/* (non-Javadoc)
	 * @see android.view.ViewGroup#onInterceptTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Nothing is intercepted while the sidebar is closed. While it is open, a DOWN and then an
		// UP, both strictly inside the content's bounds, count as a tap. The listener's return
		// value decides whether the event is taken. Touching outside the bounds cancels a pending
		// tap.
		if (!sidebarOpen) {
			return false;
		}
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();

			if (contentView.getLeft() < x && contentView.getRight() > x
					&& contentView.getTop() < y && contentView.getBottom() > y) {
				if (action == MotionEvent.ACTION_DOWN) {
					contentTouched = true;
				}

				if (contentTouched && action == MotionEvent.ACTION_UP) {
					if (listener != null) {
						contentTouched = false;
						return listener.onContentTapped();
					}
				}
			} else {
				contentTouched = false;
			}

		}
		return false;
	}

	/* (non-Javadoc)
	 * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
	 */
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		r -= l;
		b -= t;
		l = 0;
		int sidebarLeft = l;

		if (!sidebarOnLeft) {
			sidebarLeft = r - sidebarWidth;
		}

		// The sidebar spans from the top only to its measured height, not to b.
		this.sidebarView.layout(sidebarLeft, 0, sidebarLeft + sidebarWidth,
				0 + sidebarView.getMeasuredHeight());

		// When open, the content is shifted by sidebarWidth past this layout's edge; with l=0,
		// r=800 and width 150 it spans 150..950.
		if (sidebarOpen) {
			if (sidebarOnLeft) {
				this.contentView.layout(l + sidebarWidth, 0, r + sidebarWidth,
						b);
			} else {
				this.contentView.layout(l - sidebarWidth, 0, r - sidebarWidth,
						b);
			}
		} else {
			this.contentView.layout(l, 0, r, b);
		}
	}

	/* (non-Javadoc)
	 * @see android.view.ViewGroup#onMeasure(int, int)
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		super.measureChildren(widthMeasureSpec, heightMeasureSpec);
		// Overwrites the default of 150 with the sidebar's measured width, so layout and animation
		// distance follow the measurement.
		sidebarWidth = this.sidebarView.getMeasuredWidth();
	}

	/**
	 * Sets the listener.
	 *
	 * @param listener the new listener
	 */
	public void setListener(SidebarListener listener) {
		this.listener = listener;
	}



}
