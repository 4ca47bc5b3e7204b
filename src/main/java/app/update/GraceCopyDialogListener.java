/*
 * Handles OK on the grace copy alert: the acknowledgement is recorded in AppUtils, the dialog is
 * dismissed and screens are refreshed through the ConnexionCheck reached via owner.owner.outer.
 */
package app.update;

import android.content.DialogInterface;

import app.language.AppUtils;

public class GraceCopyDialogListener implements DialogInterface.OnClickListener {
	public final LicenseSyncTask owner;

	public GraceCopyDialogListener(LicenseSyncTask owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
        // le prochain appel au web service enverra notif=no
        AppUtils.setgraceCopyAlert(owner.owner.outer.activity, true);
		dialog.dismiss();
		owner.owner.outer.refreshScreens();
	}
}
