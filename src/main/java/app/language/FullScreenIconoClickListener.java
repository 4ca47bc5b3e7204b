/*
 * Opens IconoActivity for the figure currently shown full screen, passing an image path as the
 * "urlimg" extra and the figure title as "label". The zoomActive flag chooses the file: the
 * sub-image last picked from the thumbnail strip, or the figure's own file.
 */
package app.language;

import android.content.Intent;
import android.view.View;

import app.support.LanguageManager;

import common.text.StringUtils;

import com.emc.activity.FicheTraiteActivity;
import com.emc.activity.FullScreenArticleActivity;
import com.emc.activity.FullScreenArticleActivity.ArticleWebViewClient.FigureLoadTask;
import com.emc.activity.IconoActivity;

public class FullScreenIconoClickListener implements View.OnClickListener {
    public final FigureLoadTask itemHolder;

    public FullScreenIconoClickListener(FigureLoadTask itemHolder) {
        this.itemHolder = itemHolder;
    }

    @Override
    public void onClick(View v) {
        Intent fig = new Intent(this.itemHolder.client.screen.getApplicationContext(), IconoActivity.class).setFlags(872415232);
        // True after a strip tile is tapped. In that case fileUrls is indexed by the static
        // lastThumbIndex, which must still be in range for the current figure's list.
        if (this.itemHolder.client.screen.zoomActive) {
            StringBuilder sb = new StringBuilder();
            StringUtils.appendBasePath(sb, "/EMCArticleGratuit_");
            // The path is base path, language, article id, then file name, the same layout
            // ArticleThumbnailClickListener decodes from.
            StringBuilder append = sb.append(LanguageManager.currentLanguage).append("/").append(FicheTraiteActivity.LoadedArticle.id).append("/");
            StringUtils.putExtraPath(append, this.itemHolder.client.screen.figures.get(FullScreenArticleActivity.currentFigureIndex).fileUrls.get(FullScreenArticleActivity.lastThumbIndex), fig, "urlimg");
        } else {
            StringBuilder sb2 = new StringBuilder();
            StringUtils.appendBasePath(sb2, "/EMCArticleGratuit_");
            StringBuilder append2 = sb2.append(LanguageManager.currentLanguage).append("/").append(FicheTraiteActivity.LoadedArticle.id).append("/");
            StringUtils.putExtraPath(append2, this.itemHolder.client.screen.figures.get(FullScreenArticleActivity.currentFigureIndex).fileUrl, fig, "urlimg");
        }
        fig.putExtra("label", this.itemHolder.client.screen.figures.get(FullScreenArticleActivity.currentFigureIndex).titre);
        this.itemHolder.client.screen.getApplicationContext().startActivity(fig);
    }
}
