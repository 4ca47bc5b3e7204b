/*
 * Closes the dialog, then opens the main activity through the sync task; the button index is
 * ignored, so it acts the same as DialogCancelListener.
 */
package app.language;

import android.content.DialogInterface;

public class DialogOkListener implements DialogInterface.OnClickListener {
    public final LanguageFragment.ProductSyncTask callback;

    public DialogOkListener(LanguageFragment.ProductSyncTask callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        dialog.dismiss();
        this.callback.openMainActivity();
    }
}
