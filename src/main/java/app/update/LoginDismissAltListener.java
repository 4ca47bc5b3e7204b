/*
 * Dismisses the login task's shared alertDialog rather than the dialog passed in, and re-enables
 * auto update with the checker's context; used after a generic login failure.
 */
package app.update;

import android.content.DialogInterface;

import app.language.AppUtils;

public class LoginDismissAltListener implements DialogInterface.OnClickListener {
    public final ConnexionChecker.LoginTask task;

    public LoginDismissAltListener(ConnexionChecker.LoginTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.owner.alertDialog.dismiss();
        AppUtils.enableAutoUpdate(task.owner.context);
    }
}
