/*
 * Reacts when a horizontal scroll view reports that scrolling has stopped by showing or hiding two
 * arrow images. Each arrow follows whether FicheTraiteActivity.hasNext or hasPrevious holds for
 * the given layout. The load task passed to the constructor is not stored; only the scroll view,
 * the layout and the two arrows are kept.
 */
package app.language;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.emc.activity.FicheTraiteActivity;
import com.emc.activity.IconoLoadTask;
import com.emc.customViews.MyHorizontalScrollView;

public class ArrowVisibilityScrollListener implements MyHorizontalScrollView.onScrollStopListner {
    public final ImageView leftArrow;
    public final LinearLayout layout;
    public final MyHorizontalScrollView scrollView;
    public final ImageView rightArrow;

    public ArrowVisibilityScrollListener(IconoLoadTask loadTask, MyHorizontalScrollView scrollView, LinearLayout layout, ImageView leftArrow, ImageView rightArrow) {
        this.scrollView = scrollView;
        this.layout = layout;
        this.leftArrow = leftArrow;
        this.rightArrow = rightArrow;
    }

    @Override
    public void onScrollStoped() {
        // A shown arrow gets its drawable set again before it becomes visible. A hidden arrow
        // keeps whatever drawable it had, because only its visibility changes.
        if (FicheTraiteActivity.hasNext(this.scrollView, this.layout)) {
            this.leftArrow.setBackgroundResource(2131165313);
            this.leftArrow.setVisibility(View.VISIBLE);
        } else {
            this.leftArrow.setVisibility(View.INVISIBLE);
        }
        if (FicheTraiteActivity.hasPrevious(this.scrollView, this.layout)) {
            this.rightArrow.setBackgroundResource(2131165317);
            this.rightArrow.setVisibility(View.VISIBLE);
        } else {
            this.rightArrow.setVisibility(View.INVISIBLE);
        }
    }
}
