/*
 * When the update popup is dismissed, turns automatic updating back on for the activity's current
 * screen, through the activity given at construction.
 */
package ui;

import app.download.AutoUpdatePopup;
import app.language.AppUtils;

import com.emc.smartphone.MonEMCActivity;

/**
 * DismissListener pour la popup de MonEMCActivity.
 */
public class DismissListener implements AutoUpdatePopup.DismissListener {
    public final MonEMCActivity activity;

    public DismissListener(MonEMCActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        AppUtils.enableAutoUpdate(activity.currentActivity);
    }
}
