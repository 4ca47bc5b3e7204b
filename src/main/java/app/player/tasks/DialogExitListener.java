/*
 * Dismisses the clicked dialog and then finishes the stored activity, whichever button was
 * pressed, since onClick ignores the which argument.
 */
package app.player.tasks;

import android.content.DialogInterface;

import com.garvirio.videoplayer.ExternalVideoActivity;

public class DialogExitListener implements  DialogInterface.OnClickListener{
    public final ExternalVideoActivity activity;

    public DialogExitListener(ExternalVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }

}
