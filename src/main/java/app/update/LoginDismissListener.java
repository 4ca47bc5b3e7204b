/*
 * Handler for the alert that shows a server-supplied login error. It closes the owning checker's
 * alertDialog and turns auto update back on with the checker's context.
 */
package app.update;

import android.content.DialogInterface;

import app.language.AppUtils;

public class LoginDismissListener implements DialogInterface.OnClickListener {
    public final ConnexionChecker.LoginTask task;

    public LoginDismissListener(ConnexionChecker.LoginTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.owner.alertDialog.dismiss();
        AppUtils.enableAutoUpdate(task.owner.context);
    }
}
