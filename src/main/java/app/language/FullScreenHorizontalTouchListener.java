/*
 * Starts the horizontal scroll view's scroller task when a touch ends. The load task passed in is
 * not kept.
 */
package app.language;

import android.view.MotionEvent;
import android.view.View;

import com.emc.activity.FullScreenArticleActivity.ArticleWebViewClient.FigureLoadTask;
import com.emc.customViews.MyHorizontalScrollView;

public class FullScreenHorizontalTouchListener implements View.OnTouchListener {
    public final MyHorizontalScrollView scrollView;

    public FullScreenHorizontalTouchListener(FigureLoadTask loadTask, MyHorizontalScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the lift that ends a touch is acted on. Returning false leaves every event to the
        // view's own scrolling.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            this.scrollView.startScrollerTask();
        }
        return false;
    }
}
