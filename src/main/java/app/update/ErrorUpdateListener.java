/*
 * Negative button of the update confirmation dialog: posts handler code 94 to the owner, then
 * re-enables automatic updates for the owner's activity.
 */
package app.update;

import android.content.DialogInterface;
import android.os.Message;

import app.language.AppUtils;

// Cancel Update
public class ErrorUpdateListener implements DialogInterface.OnClickListener {
    public final UpdateChecker owner;
    public ErrorUpdateListener(UpdateChecker owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.handler.sendMessage(Message.obtain(owner.handler, 94));
        AppUtils.enableAutoUpdate(owner.activity);
    }
}
