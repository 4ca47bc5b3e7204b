/*
 * Makes the activity's animated view unclickable while an animation plays and clickable once it
 * ends, so taps are ignored mid-animation. Repeats change nothing.
 */
package app.language;

import android.view.animation.Animation;

import com.emc.activity.FicheTraiteActivity;

public class FicheLockAnimationListener implements Animation.AnimationListener {
    public final FicheTraiteActivity activity;

    public FicheLockAnimationListener(FicheTraiteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.activity.animatedView.setClickable(true);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        this.activity.animatedView.setClickable(false);
    }
}
