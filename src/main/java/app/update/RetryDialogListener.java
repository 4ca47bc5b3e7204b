/*
 * Dialog OK handler that dismisses the dialog and refreshes screens through the ConnexionCheck
 * reached via owner.owner.outer, and does nothing else.
 */
package app.update;

import android.content.DialogInterface;

public class RetryDialogListener implements DialogInterface.OnClickListener {
	public final LicenseSyncTask owner;

	public RetryDialogListener(LicenseSyncTask owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		owner.owner.outer.refreshScreens();
	}
}
