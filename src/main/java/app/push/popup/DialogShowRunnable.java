/*
 * Shows the dialog on run and marks the shared static flags as showing and not dismissed.
 */
package app.push.popup;

import android.app.Dialog;

import app.push.PushManager;

import com.melvirex.activity.PushActivity;
import com.melvirex.activity.PushFragmentActivity;

public class DialogShowRunnable implements Runnable {
    public final Dialog dialog;

    public DialogShowRunnable(PushDialogHelper helper, Dialog dialog) {
        super();
        this.dialog = dialog;
    }

    public void run() {
        // Keeps a repeated run from re-showing a visible dialog or resetting the flags.
        if(!this.dialog.isShowing()) {
            this.dialog.show();
            PushManager.isAlert = 0;
            PushManager.dialogPushLibShowing = 1;
            PushActivity.DialogIsDismiss = false;
            PushFragmentActivity.DialogIsDismiss = false;
        }
    }
}
