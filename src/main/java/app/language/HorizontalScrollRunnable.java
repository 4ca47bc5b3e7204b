/*
 * Scrolls a horizontal strip so the current figure's tile sits at the left edge, then sets an
 * arrow drawable where hasNext or hasPrevious holds and hides the arrow otherwise. An arrow hidden
 * here is never made visible again by this class.
 */
package app.language;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.emc.activity.FicheTraiteActivity;
import com.emc.activity.FullScreenArticleActivity.ArticleWebViewClient.FigureLoadTask;
import com.emc.customViews.MyHorizontalScrollView;

public class HorizontalScrollRunnable implements Runnable {
    public final LinearLayout layout;
    public final ImageView leftArrow;
    public final MyHorizontalScrollView scrollView;
    public final ImageView rightArrow;
    public final FigureLoadTask itemHolder;

    public HorizontalScrollRunnable(FigureLoadTask loadTask, MyHorizontalScrollView scrollView, LinearLayout layout, ImageView leftArrow, ImageView rightArrow) {
        this.itemHolder = loadTask;
        this.scrollView = scrollView;
        this.layout = layout;
        this.leftArrow = leftArrow;
        this.rightArrow = rightArrow;
    }

    @Override
    public void run() {
        // Each tile is taken to be (int)(getDpiValue * 88 + 0.5) pixels wide. With figureIndex 3
        // and a factor of 2.0, the offset is 3 * 176 = 528 pixels.
        this.scrollView.scrollTo(this.itemHolder.client.figureIndex * ((int) (0.5f + (AppUtils.getDpiValue(this.itemHolder.client.activity) * 88.0f))), 0);
        if (FicheTraiteActivity.hasNext(this.scrollView, this.layout)) {
            this.leftArrow.setBackgroundResource(2131165313);
        } else {
            this.leftArrow.setVisibility(View.INVISIBLE);
        }
        if (FicheTraiteActivity.hasPrevious(this.scrollView, this.layout)) {
            this.rightArrow.setBackgroundResource(2131165317);
        } else {
            this.rightArrow.setVisibility(View.INVISIBLE);
        }
    }
}
