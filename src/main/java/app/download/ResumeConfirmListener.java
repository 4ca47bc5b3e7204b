/*
 * Handles the positive button of the ResumeDialogTask dialog. It clears the
 * RepriseTelechargeAllTraite flag and calls setup before startDownload(null), because
 * startDownload needs the activity and popup that setup binds. It then dismisses the dialog.
 */
package app.download;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.language.AppUtils;

public class ResumeConfirmListener implements DialogInterface.OnClickListener {
    private final ResumeDialogTask task;
    private final AlertDialog dialog;

    public ResumeConfirmListener(ResumeDialogTask task,AlertDialog dialog){
        this.task = task;
        this.dialog=dialog;
    }

    @Override
    public void onClick(DialogInterface dialog1, int which) {
        AppUtils.setRepriseTelechargeAllTraite(task.activity, false);
        task.downloader.setup(task.activity);
        task.downloader.startDownload(null);

        dialog.dismiss();
    }
}
