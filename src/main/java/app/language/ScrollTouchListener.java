/*
 * On finger release, calls MyScrollView.startScrollerTask. Returning false leaves the touch
 * unconsumed, so the scroll view still handles the drag and any click itself.
 */
package app.language;

import android.view.MotionEvent;
import android.view.View;

import com.emc.activity.IconoLoadTask;
import com.emc.customViews.MyScrollView;

public class ScrollTouchListener implements View.OnTouchListener {
    public final MyScrollView scrollView;

    public ScrollTouchListener(IconoLoadTask host, MyScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            scrollView.startScrollerTask();
        }
        return false;
    }
}
