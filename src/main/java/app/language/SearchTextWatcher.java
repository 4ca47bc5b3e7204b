/*
 * Filters the fiche screen's article list as the search text changes and shows or hides the clear
 * button. Only onTextChanged does anything.
 */
package app.language;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.emc.activity.FicheTraiteActivity;

public class SearchTextWatcher implements TextWatcher {
	public final FicheTraiteActivity activity;

	public SearchTextWatcher( FicheTraiteActivity activity ) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged( Editable s ) {
	}

	@Override
	public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
	}

	@Override
	public void onTextChanged( CharSequence s, int start, int before, int count ) {
		// Changes that arrive before the activity has built the button and adapter are ignored.
		if (activity.clearSearchButton == null || activity.articleAdapter == null) {
			return;
		}
		// Empty text resets the filter and hides the button. Any other text shows the button and
		// filters by that text, so exactly one branch runs.
		if ( s.toString().isEmpty() ) {

			activity.articleAdapter.getFilter().filter( "" );
			activity.clearSearchButton.setVisibility( View.INVISIBLE );
		}
		if ( s.length() > 0 ) {
			activity.clearSearchButton.setVisibility( View.VISIBLE );
			activity.articleAdapter.getFilter().filter( s.toString() );
		}
		activity.articleListView.setAdapter( activity.articleAdapter );
	}
}
