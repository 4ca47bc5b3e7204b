/*
 * When the auto-update popup is dismissed, turns auto-update back on using the owning activity's
 * application context.
 */
package app.language;

import app.download.AutoUpdatePopup;

import com.emc.activity.MonEmcActivity;

public class MonEmcDismissListener implements AutoUpdatePopup.DismissListener {
	public final MonEmcActivity activity;
	public MonEmcDismissListener( MonEmcActivity activity ) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		AppUtils.enableAutoUpdate( this.activity.getApplicationContext() );
	}

}
