/*
 * Opens the article tapped in the fiche screen's list. It looks up the Traite whose id is the
 * stored query, stores the article as the static loaded article and asks the activity to load it.
 */
package app.language;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import app.database.TraiteDao2;

import com.emc.activity.FicheTraiteActivity;
import com.emc.model.Traite;

public class ArticleItemClickListener implements AdapterView.OnItemClickListener {
	public final FicheTraiteActivity ficheActivity;
	public final Activity activity;
	public final String query;

	public ArticleItemClickListener( FicheTraiteActivity ficheActivity, Activity activity, String query ) {
		this.ficheActivity = ficheActivity;
		this.activity = activity;
		this.query = query;
	}

	@Override
	public void onItemClick( AdapterView<?> parent, View view, int pos, long id ) {
		TraiteDao2 td = new TraiteDao2( this.activity );
		td.open();
		Traite t = td.findById( query );
		td.close();
		// pos indexes displayedArticles, the adapter's current filtered list, not the full article
		// list.
		FicheTraiteActivity.LoadedArticle = ficheActivity.articleAdapter.displayedArticles.get( pos );
		ficheActivity.loadArticle( 0, ficheActivity.articleAdapter.displayedArticles.get( pos ), activity, t );
	}

}
