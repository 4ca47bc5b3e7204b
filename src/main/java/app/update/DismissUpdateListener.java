/*
 * Closes the dialog, then re-enables automatic updates using the context of the task's enclosing
 * UpdateManager.
 */
package app.update;

import android.content.DialogInterface;

import app.language.AppUtils;
import app.update.UpdateManager.UpdateCheckTask;

// Dismiss update
public class DismissUpdateListener implements DialogInterface.OnClickListener {
    public final UpdateCheckTask task;
    public DismissUpdateListener(UpdateCheckTask task) {
        this.task = task;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        AppUtils.enableAutoUpdate(task.manager.context);
    }
}
