/*
 * Negative button of the traite prompt: it stores the current time in milliseconds through
 * AppUtils.setLastPlusTard and closes the prompt without starting any download.
 */
package app.update;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.language.AppUtils;

import java.util.Date;

public class PostponeListener  implements DialogInterface.OnClickListener   {
    public final ArticleDownloader.DownloadTask task;
    public final AlertDialog dialog;

    public PostponeListener(ArticleDownloader.DownloadTask task, AlertDialog dialog) {
        this.task = task;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // remember when the user postponed the reminder
        AppUtils.setLastPlusTard(task.activity, new Date().getTime());
        this.dialog.dismiss();
    }
}
