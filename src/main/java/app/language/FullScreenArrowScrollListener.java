/*
 * Each time the vertical thumbnail scroll view reports that scrolling stopped, this listener swaps
 * the drawables of two arrow images. The choice follows hasNext and hasPrevious for the screen's
 * thumbnail strip. Unlike the horizontal listeners, it never hides an arrow; it only changes
 * drawables.
 */
package app.language;

import android.widget.ImageView;

import com.emc.activity.FicheTraiteActivity;
import com.emc.activity.FullScreenArticleActivity.ArticleWebViewClient.FigureLoadTask;
import com.emc.customViews.MyScrollView;

public class FullScreenArrowScrollListener implements MyScrollView.onScrollStopListner {
    public final ImageView leftArrow;
    public final ImageView rightArrow;
    public final FigureLoadTask itemHolder;
    public final MyScrollView scrollView;

    public FullScreenArrowScrollListener(FigureLoadTask itemHolder, MyScrollView scrollView, ImageView leftArrow, ImageView rightArrow) {
        this.itemHolder = itemHolder;
        this.scrollView = scrollView;
        this.leftArrow = leftArrow;
        this.rightArrow = rightArrow;
    }

    @Override
    public void onScrollStoped() {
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
