/*
 * Clears the shared EMCTabletActivity.hasPendingFlag, closes the activity's help popup and
 * re-enables its help button. Unlike TraiteAZRetryListener, it leaves the button's selected state
 * as it is.
 */
package app.language;

import android.view.View;

import com.emc.activity.EMCTabletActivity;
import com.emc.activity.RechercherActivity;

public class RechercherRetryListener implements View.OnClickListener {
    public final RechercherActivity activity;

    public RechercherRetryListener(RechercherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EMCTabletActivity.hasPendingFlag = false;
        activity.helpPopup.dismiss();
        activity.helpButton.setEnabled(true);
    }
}
