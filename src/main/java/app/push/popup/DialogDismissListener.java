/*
 * Dismiss callback that ignores its helper argument and does nothing when a dialog closes.
 */
package app.push.popup;

import android.content.DialogInterface;

public class DialogDismissListener implements DialogInterface.OnDismissListener {

    public DialogDismissListener(PushDialogHelper pushDialogHelper) {
        super();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
