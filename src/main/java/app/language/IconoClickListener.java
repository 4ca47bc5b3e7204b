/*
 * Opens the image activity for the figure selected in FicheTraiteActivity. It reads the selected
 * figure, subfigure and loaded article from that class's static fields.
 */
package app.language;

import android.content.Intent;
import android.view.View;

import app.base.util.text.StringUtils;
import app.support.LanguageManager;

import com.emc.activity.FicheTraiteActivity;
import com.emc.activity.IconoLoadTask;
import com.emc.activity.IconoActivity;

public class IconoClickListener implements View.OnClickListener {
	public final IconoLoadTask parent;

	public IconoClickListener( IconoLoadTask iconoLoadTask ) {
		this.parent = iconoLoadTask;
	}

	@Override
	public void onClick( View view ) {
		// The activity is started from the application context, which Android allows only with
		// FLAG_ACTIVITY_NEW_TASK. CLEAR_TOP and SINGLE_TOP reuse an existing image screen instead
		// of stacking another.
		Intent i = new Intent( parent.webClient.fiche.getApplicationContext(), IconoActivity.class ).setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
		// After a fixed prefix, the builder gets the current language, "/", the loaded article id
		// and "/". It is then passed with the figure's file URL, or the subfigure URL at
		// selectedSubFigure, the intent and the key "urlimg".
		if ( !FicheTraiteActivity.subFigureSelected ) {
			StringBuilder builder = new StringBuilder();
			StringUtils.append( builder, "/EMCArticleGratuit_" );
			StringUtils.appendAndPut( builder.append( LanguageManager.currentLanguage ).append( "/" ).append( FicheTraiteActivity.LoadedArticle.id ).append( "/" ),
					FicheTraiteActivity.dataimg.get( FicheTraiteActivity.selectedFigure ).fileUrl, i, "urlimg" );
		} else {
			StringBuilder builder = new StringBuilder();
			StringUtils.append( builder, "/EMCArticleGratuit_" );
			StringUtils.appendAndPut( builder.append( LanguageManager.currentLanguage ).append( "/" ).append( FicheTraiteActivity.LoadedArticle.id ).append( "/" ),
					FicheTraiteActivity.dataimg.get( FicheTraiteActivity.selectedFigure ).fileUrls.get( FicheTraiteActivity.selectedSubFigure ), i, "urlimg" );
		}
		// The label is always the parent figure's title, even when a subfigure is shown.
		i.putExtra( "label", FicheTraiteActivity.dataimg.get( FicheTraiteActivity.selectedFigure ).titre );
		parent.webClient.fiche.getApplicationContext().startActivity( i );
	}
}
