/*
 * Starts the vertical scroll view's scroller task when a touch ends. The load task passed in is
 * not kept.
 */
package app.language;

import android.view.MotionEvent;
import android.view.View;

import com.emc.activity.FullScreenArticleActivity.ArticleWebViewClient.FigureLoadTask;
import com.emc.customViews.MyScrollView;

public class FullScreenTouchListener implements View.OnTouchListener {
    public final MyScrollView scrollView;

    public FullScreenTouchListener(FigureLoadTask loadTask, MyScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the final lift is acted on. Returning false leaves every event to the view's own
        // handling.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            this.scrollView.startScrollerTask();
        }
        return false;
    }
}
