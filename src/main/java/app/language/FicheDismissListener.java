package app.language;

import app.download.AutoUpdatePopup;

import com.emc.activity.IconoLoadTask;

public class FicheDismissListener implements AutoUpdatePopup.DismissListener {
	public final IconoLoadTask listener;

	public FicheDismissListener( IconoLoadTask iconoLoadTask ) {
		this.listener = iconoLoadTask;
	}

	@Override
	public void onDismiss() {
		AppUtils.enableAutoUpdate( listener.webClient.fiche.getApplicationContext() );
	}
}
