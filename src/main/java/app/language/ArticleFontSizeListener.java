/*
 * Applies a text size picked from a popup menu to the static full-screen article web view. It
 * records the choice in the shared AppUtils.fontSize as 1, 2 or 3 for normal, larger and largest.
 */
package app.language;

import android.webkit.WebSettings;

import app.ui.ArticleActionPopup;
import app.ui.MenuItem;

import com.emc.activity.FullScreenArticleActivity;

public class ArticleFontSizeListener implements ArticleActionPopup.SelectionListener {
    public final FullScreenArticleActivity activity;

    public ArticleFontSizeListener(FullScreenArticleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(ArticleActionPopup popup, int index, int position) {
        MenuItem item = this.activity.sizePopup.items.get(index);
        WebSettings webSettings = FullScreenArticleActivity.webView_article_onFullScreen.getSettings();
        int i = 1;
        if (position == 1) {
            webSettings.setTextSize(WebSettings.TextSize.NORMAL);
            i = 1;
        } else if (position == 2) {
            webSettings.setTextSize(WebSettings.TextSize.LARGER);
            i = 2;
        } else {
            webSettings.setTextSize(WebSettings.TextSize.LARGEST);
            i = 3;
        }
        AppUtils.fontSize = i;
    }
}
