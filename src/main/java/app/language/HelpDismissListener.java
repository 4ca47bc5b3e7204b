/*
 * Closes the shared static help popup of FicheTraiteActivity and re-enables the help button so
 * help can be opened again.
 */
package app.language;

import android.view.View;

import com.emc.activity.FicheTraiteActivity;

public class HelpDismissListener implements View.OnClickListener {
	public final FicheTraiteActivity activity;
	public HelpDismissListener( FicheTraiteActivity activity ) {
		this.activity = activity;
	}

	@Override
	public void onClick( View v ) {
		FicheTraiteActivity.p_help.dismiss();
		activity.helpButton.setEnabled( true );
		
	}
}
