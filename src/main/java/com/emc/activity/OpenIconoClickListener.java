/*
 * Opens IconoActivity for the figure or sub-image the popup last selected. selectedFigure picks
 * the dataimg entry, and subFigureSelected chooses between that entry's fileUrl and its fileUrls
 * item at selectedSubFigure. StringUtils.putImageUrl receives the folder path, the chosen file
 * name, the intent and the key urlimg.
 */
package com.emc.activity;

import static com.emc.activity.FicheTraiteActivity.LoadedArticle;
import static com.emc.activity.FicheTraiteActivity.dataimg;
import static com.emc.activity.FicheTraiteActivity.selectedFigure;
import static com.emc.activity.FicheTraiteActivity.selectedSubFigure;
import static com.emc.activity.FicheTraiteActivity.subFigureSelected;

import android.content.Intent;
import android.view.View;

import app.core.text.util.StringUtils;
import app.support.LanguageManager;

    public class OpenIconoClickListener implements View.OnClickListener {
        public final FigureItemClickListener itemListener;

        public OpenIconoClickListener(final FigureItemClickListener itemListener) {
            this.itemListener = itemListener;
        }

        @Override
        public void onClick(final View v) {
            // The activity is started from the application context, which is not an activity, so
            // FLAG_ACTIVITY_NEW_TASK is needed. CLEAR_TOP with SINGLE_TOP brings back an existing
            // IconoActivity instead of stacking a new one.
            final Intent iconoIntent = new Intent(this.itemListener.showFigures.activity.getApplicationContext(), IconoActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (!subFigureSelected) {
                final StringBuilder path = new StringBuilder();
                StringUtils.appendFolderPrefix(path, "/EMCArticleGratuit_");
                StringUtils.putImageUrl(path.append(LanguageManager.currentLanguage).append("/").append(LoadedArticle.id).append("/"), dataimg.get(selectedFigure).fileUrl, iconoIntent, "urlimg");
            } else {
                final StringBuilder path = new StringBuilder();
                StringUtils.appendFolderPrefix(path, "/EMCArticleGratuit_");
                StringUtils.putImageUrl(path.append(LanguageManager.currentLanguage).append("/").append(LoadedArticle.id).append("/"), dataimg.get(selectedFigure).fileUrls.get(selectedSubFigure), iconoIntent, "urlimg");
            }

            // The label is the figure's title even when a sub-image is opened.
            iconoIntent.putExtra("label", dataimg.get(selectedFigure).titre);
            this.itemListener.showFigures.activity.getApplicationContext().startActivity(iconoIntent);
        }
    }
