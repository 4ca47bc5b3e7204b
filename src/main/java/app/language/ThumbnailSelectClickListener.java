/*
 * Selects one sub-image of the current figure by showing its bitmap from the shared listVerte
 * list. It sets zoomActive and lastThumbIndex so the icono click sends that file, and moves the
 * highlight drawable to the clicked tile. These are the same steps as the tile listener built
 * inside ArticleThumbnailClickListener.
 */
package app.language;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.emc.activity.FullScreenArticleActivity;
import com.emc.activity.FullScreenArticleActivity.ArticleWebViewClient.FigureLoadTask;

public class ThumbnailSelectClickListener implements View.OnClickListener {

    public final int index;

    public final RelativeLayout relativeLayoutTag;
    public final FigureLoadTask itemHolder;

    public final ImageView imageView;

    public ThumbnailSelectClickListener(FigureLoadTask loadTask, ImageView imageView, int i, RelativeLayout relativeLayout) {
        this.itemHolder = loadTask;
        this.imageView = imageView;
        this.index = i;
        this.relativeLayoutTag = relativeLayout;
    }

    @Override
    public void onClick(View v) {
        this.imageView.setImageBitmap(FullScreenArticleActivity.listVerte.get(this.index));
        this.itemHolder.client.screen.zoomActive = true;
        FullScreenArticleActivity.lastThumbIndex = this.index;
        // Every strip child is reset to the plain drawable before the clicked tile is marked, so
        // only that tile keeps the highlight. Each child must be a RelativeLayout or the cast
        // throws.
        for (int i = 0; i < this.itemHolder.client.screen.thumbnailStrip.getChildCount(); i++) {
            ((RelativeLayout) this.itemHolder.client.screen.thumbnailStrip.getChildAt(i)).setBackgroundResource(2131165521);
        }
        this.relativeLayoutTag.setBackgroundResource(2131165796);
    }
}
