package app.player.tasks;

import com.garvirio.videoplayer.ExternalVideoActivity;

import java.util.TimerTask;

/**
 * Tâche qui met à jour la seekbar et le temps écoulé à partir de la position
 * courante du lecteur; elle s'annule en cas d'erreur.
 */
public class ProgressTimerTask extends TimerTask {

    public final ExternalVideoActivity activity;

    public ProgressTimerTask(ExternalVideoActivity activity) {
        this.activity = activity;
    }

    /**
     * Timer callbacks run off the UI thread, so the seekbar and label are updated through
     * runOnUiThread.
     */
    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // Skips the update when the position is past the duration.
                    if (activity.mediaPlayer != null && ((activity.mediaPlayer.getDuration() >= activity.mediaPlayer.getCurrentPosition()))
                    ) {
                        // mise à jour des curseur et text de la seekbar
                        activity.seekBar.setProgress(activity.mediaPlayer.getCurrentPosition() / 1000);
                        // Positions are milliseconds shown as whole seconds: 65432 ms gives 65.
                        activity.playedLabel.setText(activity.formatTime(activity.mediaPlayer.getCurrentPosition() / 1000));

                    }
                } catch (Exception ed) {
                    ed.printStackTrace();
                    // Cancels this TimerTask so later ticks stop after any failure.
                    cancel();
                }
            }
        });

    }
}
