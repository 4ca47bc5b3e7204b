/*
 * Neutral button of the traite prompt: it stores the never-remind flag, which the prompt condition
 * reads through AppUtils.getNePlusRappeler, then closes the prompt.
 */
package app.update;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.language.AppUtils;

public class NeverRemindListener  implements DialogInterface.OnClickListener  {
    public final ArticleDownloader.DownloadTask task;
    public final AlertDialog dialog;

    public NeverRemindListener(ArticleDownloader.DownloadTask task, AlertDialog dialog) {
        this.task = task;
        this.dialog = dialog;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppUtils.setNePlusRappeler(task.activity, true);
        this.dialog.dismiss();
    }
}
