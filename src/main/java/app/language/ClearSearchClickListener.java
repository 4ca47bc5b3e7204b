/*
 * Clears the fiche screen's search by emptying the text and resetting the filter so every article
 * shows. It then hides the clicked clear button and reattaches the adapter.
 */
package app.language;

import android.view.View;

import com.emc.activity.FicheTraiteActivity;

public class ClearSearchClickListener implements View.OnClickListener {
	public final FicheTraiteActivity activity;

	public ClearSearchClickListener( FicheTraiteActivity activity ) {
		this.activity = activity;
	}

	@Override
	public void onClick( View view ) {
		activity.searchEditText.setText( "" );
		activity.articleAdapter.getFilter().filter( "" );

		view.setVisibility( View.INVISIBLE );

		activity.articleListView.setAdapter( activity.articleAdapter );
	}

}
