package app.language;

import app.download.AutoUpdatePopup;

import com.emc.activity.FicheTraiteActivity.IconoLoader.IconoLoadTask;

public class FicheDismissListener implements AutoUpdatePopup.DismissListener {
	public final IconoLoadTask listener;

	public FicheDismissListener( IconoLoadTask iconoLoadTask ) {
		this.listener = iconoLoadTask;
	}

	@Override
	public void onDismiss() {
		AppUtils.enableAutoUpdate( listener.outer.ficheActivity.getApplicationContext() );
	}
}
