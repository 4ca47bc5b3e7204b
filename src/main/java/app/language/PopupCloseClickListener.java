/*
 * Dismisses the full-screen article's static icono popup on click. The load task given to the
 * constructor is ignored.
 */
package app.language;

import android.view.View;

import com.emc.activity.FullScreenArticleActivity;
import com.emc.activity.FullScreenArticleActivity.ArticleWebViewClient.FigureLoadTask;

public class PopupCloseClickListener implements View.OnClickListener {
    public PopupCloseClickListener(FigureLoadTask loadTask) {
    }

    @Override
    public void onClick(View v) {
        FullScreenArticleActivity.popup_icono.dismiss();
    }
}
