/*
 * On click, closes the help popup and sets the logo image back to enabled and unselected. If the
 * stored help preference reads true, it is deleted.
 */
package ui;

import android.view.View;

import app.language.AppUtils;

import com.emc.smartphone.MonEMCActivity;

/**
 * Listener pour fermer l'aide (popup) de MonEMCActivity.
 */
public class HelpCloseListener implements View.OnClickListener {
    public final MonEMCActivity activity;

    public HelpCloseListener(MonEMCActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.helpPopup.dismiss();
        activity.logoImage.setEnabled(true);
        activity.logoImage.setSelected(false);
        if (AppUtils.getValueHelp(activity.getApplicationContext()))
            AppUtils.deletePreferenceHelp(activity.getApplicationContext());
    }
}
