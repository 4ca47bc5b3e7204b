/*
 * Stores true with AppUtils.setgraceCopyAlert for the sync task's popup activity, then closes the
 * dialog and has the sync task open the main activity.
 */
package app.language;

import android.content.DialogInterface;

public class GraceCopyAlertListener implements DialogInterface.OnClickListener {
    public final LanguageFragment.ProductSyncTask callback;

    public GraceCopyAlertListener(LanguageFragment.ProductSyncTask callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        AppUtils.setgraceCopyAlert(this.callback.popup.getActivity(), true);
        dialog.dismiss();
        this.callback.openMainActivity();
    }
}
