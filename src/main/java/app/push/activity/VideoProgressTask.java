/*
 * Timer task whose every tick hops to the UI thread and pushes the player's position, in whole
 * seconds, to the progress bar and time label.
 */
package app.push.activity;

import com.garvirio.corelib.util.CLUtilities;
import com.melvirex.activity.VideoActivity;

import java.util.TimerTask;

public class VideoProgressTask extends TimerTask {
    public final VideoActivity activity;

    public VideoProgressTask(VideoActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Skips the update with no player or a position past the duration; 12500 ms
                    // shows as 12 by integer division.
                    if (activity.mediaPlayer != null && activity.mediaPlayer.getDuration() >= activity.mediaPlayer.getCurrentPosition()) {
                        // Mise à jour de la barre de progression
                        activity.progressBar.setProgress(activity.mediaPlayer.getCurrentPosition() / 1000);

                        // Affichage du temps écoulé
                        activity.durationText.setText(CLUtilities.getInstance().durationInSecondsToString(activity.mediaPlayer.getCurrentPosition() / 1000));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // This is the enclosing TimerTask's cancel, so an error stops all later ticks.
                    cancel(); // Arrêter le timer en cas d'erreur
                }
            }
        });
    }
}
