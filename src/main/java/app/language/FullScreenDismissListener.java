/*
 * When the auto-update popup on the full-screen article is dismissed, turns automatic updates back
 * on through AppUtils using the screen's application context.
 */
package app.language;

import app.download.AutoUpdatePopup;

import com.emc.activity.FullScreenArticleActivity.ArticleWebViewClient.FigureLoadTask;

public class FullScreenDismissListener implements AutoUpdatePopup.DismissListener {
    public final FigureLoadTask itemHolder;

    public FullScreenDismissListener(FigureLoadTask itemHolder) {
        this.itemHolder = itemHolder;
    }

    @Override
    public void onDismiss() {
        AppUtils.enableAutoUpdate(this.itemHolder.client.screen.getApplicationContext());
    }
}
