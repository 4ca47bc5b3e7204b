/*
 * On click, stores true through AppUtils.setgraceCopyAlert for the sync task's owning activity,
 * then dismisses the dialog and calls updateView, in that order.
 */
package app.update;

import android.content.DialogInterface;

import app.language.AppUtils;

public class GraceCopyAlertListener implements DialogInterface.OnClickListener {
    public final LoginManager.SyncTask callback;

    public GraceCopyAlertListener(LoginManager.SyncTask callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppUtils.setgraceCopyAlert(callback.owner.activity, true);
        dialog.dismiss();
        callback.updateView();
    }
}
