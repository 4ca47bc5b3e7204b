/*
 * Creates and shows a fresh dialog from the stored AlertDialog.Builder on each run, so two runs
 * show two dialogs; run it on the activity's UI thread.
 */
package app.player.tasks;

import android.app.AlertDialog;

import com.garvirio.videoplayer.ExternalVideoActivity;

public class ShowDialogTask implements Runnable{
    public final ExternalVideoActivity activity;
     public final AlertDialog.Builder dialogBuilder;

    public ShowDialogTask(ExternalVideoActivity activity, AlertDialog.Builder dialogBuilder) {
        this.activity = activity;
        this.dialogBuilder = dialogBuilder;
    }

    @Override
    public void run() {
        dialogBuilder.show();
    }
}
