/*
 * Opens a full-screen viewer for a figure tapped in the figures grid. It reads the activity,
 * treatise and article through the FiguresButtonListener that created it, so each tapped position
 * indexes displayFigures, the list whose bitmaps fill the grid.
 */
package com.emc.smartphone;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import common.text.StringUtils;
import app.download.AnalyticsTracker;
import app.support.LanguageManager;

public class FigureClickListener implements AdapterView.OnItemClickListener{

	public final FiguresButtonListener listener;
	
	public FigureClickListener(FiguresButtonListener listener){
		this.listener = listener;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		
		// Any exception from building or sending the screen name is printed and swallowed, so a
		// tracking failure never stops the figure from opening.
		try {
			AnalyticsTracker.getInstance().logScreen("/3.4.6/"+listener.traite.libelle+"/"+listener.article.currentArticle.titre+"/figures/"+listener.article.displayFigures.get(position).caption);
		} catch (Exception e) {
		  e.printStackTrace();
		}
		Intent intent = new Intent(listener.activity, IconoActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
		// Puts the image path in the "urlimg" extra: the per-language, per-article container
		// folder followed by the figure's fileUrl, the same folder FigureLoadTask decodes
		// thumbnails from.
		StringUtils.putPathExtra(StringUtils.containerToFile(
				new StringBuilder(), "/EMCArticleGratuit_")
				.append(LanguageManager.currentLanguage)
				.append("/")
				.append(listener.article.currentArticle.id)
				.append("/"),listener.article.displayFigures.get(position).fileUrl, intent, "urlimg");
		
		intent.putExtra("title",
				listener.article.displayFigures.get(position).titre);
		intent.putExtra("description",
				listener.article.displayFigures.get(position).caption);
		intent.putExtra("portrait", true);
		intent.putExtra("articleId",listener.article.currentArticle.id);
		// The tapped index goes to the viewer along with the article id.
		intent.putExtra("indice_icono", position);
		
		// Set before startActivity, so the flag is already true when the viewer starts.
		FicheTraiteSmart.otherIntentLunched = true;
		
		listener.activity.startActivity(intent);
}

}
