/*
 * Waits, then hands the overlay animation to the UI thread, since views are only touched there.
 */
package app.push.activity;

import com.melvirex.activity.VideoActivity;

// Lance l'animation de la vue après un délai de 5 secondes
public class DelayedAnimationRunnable implements Runnable {
    public final VideoActivity activity;

    public DelayedAnimationRunnable(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // Blocks the calling thread; an interrupt jumps to the catch and the animation never
            // starts.
            Thread.sleep(5000);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.overlayView.startAnimation(activity.animation);
                }
            });
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
