/*
 * Dismisses the static image popup of FicheTraiteActivity when clicked. The constructor keeps no
 * reference to the task passed in.
 */
package app.language;

import android.view.View;

import com.emc.activity.FicheTraiteActivity;
import com.emc.activity.IconoLoadTask;

public class PopupDismissListener implements View.OnClickListener {

	public PopupDismissListener( IconoLoadTask iconoLoadTask ) {
	}

	@Override
	public void onClick( View view ) {
		FicheTraiteActivity.popup_icono.dismiss();
	}

}
