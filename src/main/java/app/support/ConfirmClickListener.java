/*
 * Handles the positive button of a CheckDialog: passes the inverted toggle state to the positive
 * listener when one is set, then always dismisses the dialog.
 */
package app.support;

import android.view.View;

public class ConfirmClickListener implements View.OnClickListener {
    public final CheckDialog dialog;

    public ConfirmClickListener(CheckDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.positiveListener != null) {
            dialog.positiveListener.onClick(v, !dialog.checkBox.isChecked());
        }
        dialog.dismiss();
    }
}
