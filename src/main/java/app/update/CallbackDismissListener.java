/*
 * Dialog button handler that closes the pressed dialog first and only then asks the held
 * LoginManager.SyncTask to run updateView.
 */
package app.update;

import android.content.DialogInterface;

public class CallbackDismissListener implements DialogInterface.OnClickListener {
    public final LoginManager.SyncTask callback;

    public CallbackDismissListener(LoginManager.SyncTask callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        callback.updateView();
    }
}
