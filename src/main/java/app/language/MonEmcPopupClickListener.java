/*
 * Closes the help popup: clears the static pending flag on EMCTabletActivity, dismisses the popup,
 * and re-enables and deselects the share image.
 */
package app.language;

import android.view.View;

import com.emc.activity.EMCTabletActivity;
import com.emc.activity.MonEmcActivity;

public class MonEmcPopupClickListener implements View.OnClickListener {
	public final MonEmcActivity activity;

	public MonEmcPopupClickListener( MonEmcActivity activity ) {
		this.activity = activity;
	}

	@Override
	public void onClick( View v ) {
		EMCTabletActivity.hasPendingFlag = false;
		activity.helpPopup.dismiss();
		activity.shareImage.setEnabled( true );
		activity.shareImage.setSelected( false );

	}
}
