/*
 * Handles OK on ConnexionTask's version mismatch dialog: a connected user is logged out, screens
 * are refreshed and the executed flag is cleared, and auto update is re-enabled in both cases.
 */
package app.update;

import android.content.DialogInterface;

import app.language.AppUtils;

public class ConnexionDialogListener implements DialogInterface.OnClickListener {
    public final ConnexionCheck.ConnexionTask task;

    public ConnexionDialogListener(ConnexionCheck.ConnexionTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (AppUtils.Connecter) {
            AppUtils.updatePreferenceValueDeconnexion(task.outer.context);
            task.outer.refreshScreens();
            AppUtils.setDisplayWsExecuted(task.outer.context, false);
        }
        AppUtils.enableAutoUpdate(task.outer.context);
    }
}
