/*
 * Closes the tablet activity's help popup, clears the static pending flag and re-enables the help
 * image. It also removes the stored help preference if AppUtils reports it set.
 */
package app.language;

import android.view.View;

import com.emc.activity.EMCTabletActivity;

public class TabletCloseClickListener implements View.OnClickListener {
    public final EMCTabletActivity activity;

    public TabletCloseClickListener(EMCTabletActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.helpPopup.dismiss();
        EMCTabletActivity.hasPendingFlag = false;
        this.activity.imageHelp.setEnabled(true);
        if (AppUtils.getValueHelp(this.activity.getApplicationContext())) {
            AppUtils.deletePreferenceHelp(this.activity.getApplicationContext());
        }
    }
}
