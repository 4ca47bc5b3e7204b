/*
 * Handles the negative button of the ResumeDialogTask dialog: it dismisses the dialog, clears the
 * RepriseTelechargeAllTraite flag and calls disableTelechargeAllTraite, and it starts no download.
 */
package app.download;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.language.AppUtils;

public class ResumeCancelListener implements DialogInterface.OnClickListener {
    private final ResumeDialogTask task;
    private final AlertDialog dialog;

    public ResumeCancelListener(ResumeDialogTask task,AlertDialog dialog){
        this.task = task;
        this.dialog=dialog;
    }

    @Override
    public void onClick(DialogInterface dialog1, int which) {
        dialog.dismiss();
        AppUtils.setRepriseTelechargeAllTraite(task.activity, false);

        AppUtils.disableTelechargeAllTraite(task.activity);
    }
}
