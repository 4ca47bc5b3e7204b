/*
 * Dialog OK handler that refreshes screens only while a user is connected, then clears the display
 * executed flag and re-enables auto update, so a later check can call the web service again.
 */
package app.update;

import android.content.DialogInterface;

import app.language.AppUtils;

public class ReconnectDialogListener implements DialogInterface.OnClickListener {
	public final LicenseSyncTask owner;

	public ReconnectDialogListener(LicenseSyncTask owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (AppUtils.Connecter) {
			owner.owner.outer.refreshScreens();
		}
		AppUtils.setDisplayWsExecuted(owner.owner.outer.context, false);
		AppUtils.enableAutoUpdate(owner.owner.outer.context);
	}
}
