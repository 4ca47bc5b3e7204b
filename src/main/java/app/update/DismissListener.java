/*
 * Handles OK on the error dialog shown when the download returned no stream. It resets the
 * progress bar and favorite button, clears the current download id, closes the shared dialog and
 * turns auto-update back on, leaving tmp/ untouched.
 */
package app.update;

import android.content.DialogInterface;
import android.view.View;

import app.language.AppUtils;

import com.emc.smartphone.R;

public class DismissListener implements DialogInterface.OnClickListener {
    public final ArticleDownloader.DownloadTask task;

    public DismissListener(ArticleDownloader.DownloadTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.progressBar.setProgress(0);
        task.progressBar.setVisibility(View.GONE);
        task.activity.findViewById(R.id.favoriteButton).setEnabled(true);
        AppUtils.ArticleDownloadCourant ="";
        task.outer.getDialog().dismiss();
        AppUtils.enableAutoUpdate(task.outer.getContext());
    }
}
