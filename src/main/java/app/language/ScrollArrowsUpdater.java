/*
 * Scrolls the extra-image strip back to the top, then gives each arrow its active or grey drawable
 * from FicheTraiteActivity.hasNext and hasPrevious on subFigureList. It repeats the step that
 * ArticleFigureClickListener posts inline. When posted to the scroll view, it runs after layout,
 * so the checks see the current children.
 */
package app.language;

import android.widget.ImageView;

import com.emc.activity.FicheTraiteActivity;
import com.emc.activity.IconoLoadTask;
import com.emc.customViews.MyScrollView;

public class ScrollArrowsUpdater implements Runnable {
    public final MyScrollView scrollView;
    public final ImageView nextArrow;
    public final ImageView prevArrow;

    public ScrollArrowsUpdater(IconoLoadTask host, MyScrollView scrollView, ImageView nextArrow, ImageView prevArrow) {
        this.scrollView = scrollView;
        this.nextArrow = nextArrow;
        this.prevArrow = prevArrow;
    }

    @Override
    public void run() {
        // The reset comes first, so both checks measure from the top position and not from
        // wherever the strip was left.
        scrollView.scrollTo(0, 0);
        if (FicheTraiteActivity.hasNext(scrollView, FicheTraiteActivity.subFigureList)) {
            nextArrow.setBackgroundResource(R.drawable.trait_continue_right);
        } else {
            nextArrow.setBackgroundResource(R.drawable.trait_continue_right_grey);
        }
        if (FicheTraiteActivity.hasPrevious(scrollView, FicheTraiteActivity.subFigureList)) {
            prevArrow.setBackgroundResource(R.drawable.trait_continue_left);
        } else {
            prevArrow.setBackgroundResource(R.drawable.trait_continue_left_grey);
        }
    }
}
