/*
 * Handles OK on UpdateChecker's no-memory dialog: auto update is re-enabled, the owner's dialog is
 * dismissed rather than the one passed in, and message 94 goes to the owner's handler.
 */
package app.update;

import android.content.DialogInterface;
import android.os.Message;

import app.language.AppUtils;

public class NoMemoryDialogListener implements DialogInterface.OnClickListener {
	public final UpdateChecker owner;

	public NoMemoryDialogListener(UpdateChecker owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppUtils.enableAutoUpdate(owner.activity);
		owner.dialog.dismiss();
		owner.handler.sendMessage(Message.obtain(owner.handler, 94));
	}
}
