/*
 * When the auto-update popup is dismissed, turns automatic updates back on through AppUtils, then
 * re-enables the connection screen's help button and resets its image to the ic_help drawable.
 */
package app.language;

import com.emc.activity.ConnexionActivity;

import app.download.AutoUpdatePopup;

public class ConnexionDismissListener implements AutoUpdatePopup.DismissListener {
    public final ConnexionActivity activity;

    public ConnexionDismissListener(ConnexionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        AppUtils.enableAutoUpdate(activity.getApplicationContext());
        activity.helpButton.setEnabled(true);
        activity.helpButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_help));
    }
}
