/*
 * On TraiteAZActivity, clears the shared EMCTabletActivity.hasPendingFlag, closes the help popup,
 * and re-enables and deselects the help icon.
 */
package app.language;

import android.view.View;

import com.emc.activity.EMCTabletActivity;
import com.emc.activity.TraiteAZActivity;

public class TraiteAZRetryListener implements View.OnClickListener {
    public final TraiteAZActivity activity;

    public TraiteAZRetryListener(TraiteAZActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EMCTabletActivity.hasPendingFlag = false;
        activity.helpPopup.dismiss();
        activity.helpIcon.setEnabled(true);
        activity.helpIcon.setSelected(false);
    }
}
