/*
 * Starts the horizontal scroll view's scroller task whenever a touch ends. The load task passed to
 * the constructor is not kept.
 */
package app.language;

import android.view.MotionEvent;
import android.view.View;

import com.emc.activity.IconoLoadTask;
import com.emc.customViews.MyHorizontalScrollView;

public class HorizontalScrollTouchListener implements View.OnTouchListener {
    public final MyHorizontalScrollView scrollView;

    public HorizontalScrollTouchListener(IconoLoadTask loadTask, MyHorizontalScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the final lift is acted on; returning false lets the view scroll normally.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            this.scrollView.startScrollerTask();
        }
        return false;
    }
}
