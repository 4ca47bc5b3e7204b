/*
 * Scrolls the horizontal figure thumbnail row so the current figure, host.webClient.figureIndex,
 * sits at the left edge, then updates both arrows. The offset counts 88 dp per thumbnail,
 * converted with getDpiValue and truncated after adding 0.5 before multiplying, so figure 3 with a
 * factor of 2 scrolls to 3 times 176, which is 528 px.
 */
package app.language;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.emc.activity.FicheTraiteActivity;
import com.emc.activity.IconoLoadTask;
import com.emc.customViews.MyHorizontalScrollView;

public class ScrollToCurrentRunnable implements Runnable {
    public final IconoLoadTask host;
    public final MyHorizontalScrollView scrollView;
    public final LinearLayout thumbnailContainer;
    public final ImageView nextArrow;
    public final ImageView prevArrow;

    public ScrollToCurrentRunnable(IconoLoadTask host, MyHorizontalScrollView scrollView, LinearLayout thumbnailContainer,
                            ImageView nextArrow, ImageView prevArrow) {
        this.host = host;
        this.scrollView = scrollView;
        this.thumbnailContainer = thumbnailContainer;
        this.nextArrow = nextArrow;
        this.prevArrow = prevArrow;
    }

    @Override
    public void run() {
        scrollView.scrollTo(host.webClient.figureIndex * (int) (88 * AppUtils.getDpiValue(host.webClient.fiche) + 0.5f), 0);
        // Unlike on the extra-image strip, an arrow with nothing beyond it is made invisible
        // rather than greyed, and an arrow with room to move gets the horizontal drawable.
        if (FicheTraiteActivity.hasNext(scrollView, thumbnailContainer)) {
            nextArrow.setBackgroundResource(R.drawable.trait_continue_right_horizontal);
        } else {
            nextArrow.setVisibility(View.INVISIBLE);
        }
        if (FicheTraiteActivity.hasPrevious(scrollView, thumbnailContainer)) {
            prevArrow.setBackgroundResource(R.drawable.trait_continue_left_horizontal);
        } else {
            prevArrow.setVisibility(View.INVISIBLE);
        }
    }
}
