/*
 * When the auto-update popup on the tablet activity is dismissed, turns automatic updates back on
 * through AppUtils using the application context.
 */
package app.language;

import app.download.AutoUpdatePopup;

import com.emc.activity.EMCTabletActivity;

public class TabletDismissListener implements AutoUpdatePopup.DismissListener {
    public final EMCTabletActivity activity;

    public TabletDismissListener(EMCTabletActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        AppUtils.enableAutoUpdate(this.activity.getApplicationContext());
    }
}
