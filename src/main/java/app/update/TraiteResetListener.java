/*
 * Handles the prompt button that starts downloading the rest of the traite. It prepares the shared
 * TraiteDownloader with the task's activity, starts it with a null Traite, then closes the prompt.
 */
package app.update;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.download.TraiteDownloader;

import com.emc.model.Traite;

public class TraiteResetListener  implements DialogInterface.OnClickListener {
    public final ArticleDownloader.DownloadTask task;
    public final AlertDialog dialog;

    public TraiteResetListener(ArticleDownloader.DownloadTask task, AlertDialog dialog) {
        this.task = task;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        TraiteDownloader.getInstance().setup(task.activity);
        TraiteDownloader.getInstance().startDownload((Traite) null);
        this.dialog.dismiss();
    }
}
