/*
 * When the auto-update popup on the fiche screen is dismissed, turns automatic updates back on
 * through AppUtils using the application context.
 */
package app.language;

import app.download.AutoUpdatePopup;

import com.emc.activity.FicheTraiteActivity;

public class FicheDismissListener2 implements AutoUpdatePopup.DismissListener {
    public final FicheTraiteActivity activity;

    public FicheDismissListener2(FicheTraiteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        AppUtils.enableAutoUpdate(this.activity.getApplicationContext());
    }
}
