package app.player.tasks;

import com.garvirio.videoplayer.ExternalVideoActivity;

/**
 * Tâche qui lance l'animation du contrôleur après 5 secondes
 */
public class AnimationDelayTask implements Runnable {
    public final ExternalVideoActivity activity;

    public AnimationDelayTask(ExternalVideoActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        try {
            Thread.sleep(5000);
            //lancer l'animation sur le bouton bar media player
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.controllerLayout.startAnimation(activity.hideAnimation);

                }
            });
        } catch (InterruptedException e) {
            // An interrupt during the wait skips the animation entirely.
            e.printStackTrace();
        }
    }
}
