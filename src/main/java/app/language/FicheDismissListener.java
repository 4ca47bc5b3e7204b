/*
 * When the auto-update popup is dismissed, turns auto-update back on through the application
 * context of the task's web client's fiche.
 */
package app.language;

import app.download.AutoUpdatePopup;

import com.emc.activity.IconoLoadTask;

public class FicheDismissListener implements AutoUpdatePopup.DismissListener {
	public final IconoLoadTask task;

	public FicheDismissListener( IconoLoadTask iconoLoadTask ) {
		this.task = iconoLoadTask;
	}

	@Override
	public void onDismiss() {
		AppUtils.enableAutoUpdate( task.webClient.fiche.getApplicationContext() );
	}
}
