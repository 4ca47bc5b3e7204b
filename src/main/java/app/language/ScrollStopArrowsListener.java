/*
 * Callback from MyScrollView when scrolling stops. It refreshes both arrow drawables for the
 * extra-image strip from the current scroll position, using the same hasNext and hasPrevious
 * checks as ScrollArrowsUpdater but without resetting the scroll.
 */
package app.language;

import android.widget.ImageView;

import com.emc.activity.FicheTraiteActivity;
import com.emc.activity.IconoLoadTask;
import com.emc.customViews.MyScrollView;

public class ScrollStopArrowsListener implements MyScrollView.onScrollStopListner {
    public final MyScrollView scrollView;
    public final ImageView nextArrow;
    public final ImageView prevArrow;

    public ScrollStopArrowsListener(IconoLoadTask host, MyScrollView scrollView, ImageView nextArrow, ImageView prevArrow) {
        this.scrollView = scrollView;
        this.nextArrow = nextArrow;
        this.prevArrow = prevArrow;
    }

    @Override
    public void onScrollStoped() {
        // Each arrow only switches between its active and grey drawable here; neither is ever
        // hidden, so both stay visible in every scroll position.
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
