/*
 * Dismisses the PushFragmentActivity's held alertDialog, if any, and clears the field.
 */
package app.push.activity;

import android.content.DialogInterface;

import com.melvirex.activity.PushFragmentActivity;

public class FragmentDialogDismissListener implements DialogInterface.OnClickListener {
    public final PushFragmentActivity activity;

    public FragmentDialogDismissListener(PushFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // If an earlier click already cleared the field, dismiss is skipped instead of failing.
        if (activity.alertDialog != null) {
            activity.alertDialog.dismiss();
        }
        activity.alertDialog = null; // Nettoyer la référence
    }
}
