/*
 * Dismisses the PushActivity's current alertDialog and then clears that field, so the activity no
 * longer holds the closed dialog.
 */
package app.push.activity;

import android.content.DialogInterface;

import com.melvirex.activity.PushActivity;

public class ActivityDismissListener implements DialogInterface.OnClickListener {
    public final PushActivity activity;

    public ActivityDismissListener(PushActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.alertDialog.dismiss();
        activity.alertDialog = null; // Nettoyer la référence
    }
}
