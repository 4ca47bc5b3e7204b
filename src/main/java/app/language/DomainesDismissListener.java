/*
 * When the auto-update popup on the domains screen is dismissed, turns automatic updates back on
 * through AppUtils using the application context.
 */
package app.language;

import app.download.AutoUpdatePopup;

import com.emc.activity.DomainesActivity;

public class DomainesDismissListener implements AutoUpdatePopup.DismissListener {
    public final DomainesActivity activity;

    public DomainesDismissListener(DomainesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        AppUtils.enableAutoUpdate(this.activity.getApplicationContext());
    }
}
