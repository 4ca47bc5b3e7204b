/*
 * Button of the failed-check dialog: after dismissing, it opens the task's article through
 * showArticle, then re-enables automatic updates.
 */
package app.update;

import android.content.DialogInterface;

import app.language.AppUtils;
import app.update.UpdateManager.UpdateCheckTask;

public class RetryUpdateListener implements DialogInterface.OnClickListener {
    public final UpdateCheckTask task;
    public RetryUpdateListener(UpdateCheckTask task) {
        this.task = task;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        task.showArticle(task.article);
        AppUtils.enableAutoUpdate(task.manager.context);
    }
}
