/*
 * Resets a vertical thumbnail scroll view to its top, then picks the background drawable of each
 * of two arrow images. The choice depends on FicheTraiteActivity.hasNext and hasPrevious, checked
 * against the screen's thumbnail strip. The class keeps only the four references given at
 * construction and reads the strip through the load task each time it runs.
 */
package app.language;

import android.widget.ImageView;

import com.emc.activity.FicheTraiteActivity;
import com.emc.activity.FullScreenArticleActivity.ArticleWebViewClient.FigureLoadTask;
import com.emc.customViews.MyScrollView;

public class ArrowUpdateRunnable implements Runnable {

    public final ImageView leftArrow;
    public final MyScrollView scrollView;

    public final ImageView rightArrow;
    /**
     * Used only to reach the client screen's thumbnailStrip, which is looked up when run()
     * executes rather than when the object is built.
     */
    public final FigureLoadTask itemHolder;

    public ArrowUpdateRunnable(FigureLoadTask loadTask, MyScrollView scrollView, ImageView leftArrow, ImageView rightArrow) {
        this.itemHolder = loadTask;
        this.scrollView = scrollView;
        this.leftArrow = leftArrow;
        this.rightArrow = rightArrow;
    }

    @Override
    public void run() {
        // Scrolling to the origin first means both arrow checks below see the start position, not
        // wherever the view was left.
        this.scrollView.scrollTo(0, 0);
        if (FicheTraiteActivity.hasNext(this.scrollView, this.itemHolder.client.screen.thumbnailStrip)) {
            this.leftArrow.setBackgroundResource(2131165308);
        } else {
            this.leftArrow.setBackgroundResource(2131165307);
        }
        if (FicheTraiteActivity.hasPrevious(this.scrollView, this.itemHolder.client.screen.thumbnailStrip)) {
            this.rightArrow.setBackgroundResource(2131165310);
        } else {
            this.rightArrow.setBackgroundResource(2131165309);
        }
    }
}
