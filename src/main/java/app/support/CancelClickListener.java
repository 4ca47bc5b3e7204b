/*
 * Handles the negative button of a CheckDialog: passes the inverted toggle state to the dialog's
 * negative listener when one is set, then always dismisses the dialog.
 */
package app.support;

import android.view.View;

public class CancelClickListener implements View.OnClickListener {
    public final CheckDialog dialog;

    public CancelClickListener(CheckDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.negativeListener != null) {
            dialog.negativeListener.onClick(v, !dialog.checkBox.isChecked());
        }
        dialog.dismiss();
    }
}
