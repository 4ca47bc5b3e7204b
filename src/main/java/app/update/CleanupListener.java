/*
 * Handles OK on the generic error shown when the extracted archive has neither a result plist nor
 * the article file. It resets the progress bar and favorite button, clears the current download
 * id, deletes tmp/<article id>, closes the shared dialog and turns auto-update back on.
 */
package app.update;

import android.content.DialogInterface;
import android.view.View;

import app.language.AppUtils;

import com.emc.smartphone.R;

import java.io.File;
import java.io.IOException;

public class CleanupListener implements DialogInterface.OnClickListener {
    public final ArticleDownloader.DownloadTask task;

    public CleanupListener(ArticleDownloader.DownloadTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.progressBar.setProgress(0);
        task.progressBar.setVisibility(View.GONE);
        task.activity.findViewById(R.id.favoriteButton).setEnabled(true);
        AppUtils.ArticleDownloadCourant ="";
        try {
            File delete = new File(AppUtils.pathData() + "/tmp/" + task.article.id);
            task.outer.deleteRecursive(delete);
        } catch (IOException e) {
            e.printStackTrace();
        }
        task.outer.getDialog().dismiss();
        AppUtils.enableAutoUpdate(task.outer.getContext());
    }
}
