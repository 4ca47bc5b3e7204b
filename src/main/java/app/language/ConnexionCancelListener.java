/*
 * Closes the help popup on ConnexionActivity, turns off autoLogin, and re-enables and deselects
 * the help button. It also deletes the stored help preference when getValueHelp reports it as set.
 */
package app.language;

import android.view.View;

import com.emc.activity.ConnexionActivity;

public class ConnexionCancelListener implements View.OnClickListener {
    public final ConnexionActivity activity;

    public ConnexionCancelListener(ConnexionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.helpPopup.dismiss();
        ConnexionActivity.autoLogin = false;
        activity.helpButton.setEnabled(true);
        if (AppUtils.getValueHelp(activity.getApplicationContext())) {
            AppUtils.deletePreferenceHelp(activity.getApplicationContext());
        }
        activity.helpButton.setSelected(false);
    }
}
