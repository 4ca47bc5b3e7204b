/*
 * Turns automatic updates back on through AppUtils when the auto-update popup over
 * TraiteAZActivity is dismissed; the activity's help icon stays as it is.
 */
package app.language;

import com.emc.activity.TraiteAZActivity;

import app.download.AutoUpdatePopup;

public class TraiteAZDismissListener implements AutoUpdatePopup.DismissListener {
    public final TraiteAZActivity activity;

    public TraiteAZDismissListener(TraiteAZActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        AppUtils.enableAutoUpdate(activity.getApplicationContext());
    }
}
