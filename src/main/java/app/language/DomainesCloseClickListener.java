/*
 * Closes the domains screen's help popup, clears the static EMCTabletActivity.hasPendingFlag
 * shared by every reader, and re-enables the menu image.
 */
package app.language;

import android.view.View;

import com.emc.activity.DomainesActivity;
import com.emc.activity.EMCTabletActivity;

public class DomainesCloseClickListener implements View.OnClickListener {
    public final DomainesActivity activity;

    public DomainesCloseClickListener(DomainesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EMCTabletActivity.hasPendingFlag = false;
        this.activity.helpPopup.dismiss();
        this.activity.menuImage.setEnabled(true);
    }
}
