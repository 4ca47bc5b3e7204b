/*
 * Handles taps in the downloads list. While the delete-selection button is visible, a tap toggles
 * that row's selection; otherwise it opens FicheTraiteActivity in "fichearticle" mode.
 */
package app.language;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.base.util.text.StringUtils;

import com.emc.activity.FicheTraiteActivity;
import com.emc.activity.MonEmcActivity;

public class MonEmcItemClickListener implements AdapterView.OnItemClickListener {
	public final MonEmcActivity activity;

	public MonEmcItemClickListener( MonEmcActivity activity ) {
		this.activity = activity;
	}

	@Override
	public void onItemClick( AdapterView<?> adapterView, View view, int position, long id ) {
		if ( activity.deleteSelectionButton.isShown() ) {
			activity.telechargementsAdapter.toggleSelection( position );
		} else {
			Intent intent = new Intent( activity, FicheTraiteActivity.class );
			// The label comes from traites and idArticle from articles at the same position. The
			// adapter must keep both lists in the same order and length.
			StringUtils.appendAndPut( StringUtils.newBuilder( "" ), activity.telechargementsAdapter.traites.get( position ).id, intent, "label" );
			intent.putExtra( "idArticle", activity.telechargementsAdapter.articles.get( position ).id );
			intent.putExtra( "ecran", "fichearticle" );
			intent.putExtra( "precedant", "MonEmcActivity" );
			activity.startActivity( intent );
		}
	}
}
