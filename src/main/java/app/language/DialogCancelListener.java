/*
 * Dialog button handler that closes the dialog and then has the sync task open the main activity,
 * whichever button index is passed.
 */
package app.language;

import android.content.DialogInterface;

public class DialogCancelListener implements DialogInterface.OnClickListener {
    public final LanguageFragment.ProductSyncTask callback;

    public DialogCancelListener(LanguageFragment.ProductSyncTask callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        dialog.dismiss();
        this.callback.openMainActivity();
    }
}
