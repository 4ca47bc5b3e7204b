/*
 * Turns automatic updates back on through AppUtils when the auto-update popup over
 * RechercherActivity is dismissed; nothing else on the activity changes.
 */
package app.language;

import com.emc.activity.RechercherActivity;

import app.download.AutoUpdatePopup;

public class RechercherDismissListener implements AutoUpdatePopup.DismissListener {
    public final RechercherActivity activity;

    public RechercherDismissListener(RechercherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        AppUtils.enableAutoUpdate(activity.getApplicationContext());
    }
}
