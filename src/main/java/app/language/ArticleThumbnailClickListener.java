/*
 * Handles a click on one figure tile in the full-screen article view. It shows that figure's
 * bitmap, writes its caption into a web view and its title into a label, and highlights the
 * clicked tile. It then decodes every file of the figure into small bitmaps and rebuilds the
 * screen's second thumbnail strip from them. State is shared through static fields of
 * FullScreenArticleActivity (listfig, listVerte, currentFigureIndex, lastThumbIndex) and the
 * screen's zoomActive flag. The rebuild ends by posting a Runnable that resets the strip's scroll
 * position and updates the arrow drawables.
 */
package app.language;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.support.LanguageManager;

import common.text.StringUtils;

import com.emc.activity.FicheTraiteActivity;
import com.emc.activity.FullScreenArticleActivity;
import com.emc.activity.FullScreenArticleActivity.ArticleWebViewClient.FigureLoadTask;
import com.emc.customViews.AspectRatioImageView;
import com.emc.customViews.MyScrollView;

import java.util.ArrayList;

public class ArticleThumbnailClickListener implements View.OnClickListener {

    /**
     * Used as the index into both listfig and the screen's figures list.
     */
    public final int index;
    /**
     * Row of figure tiles. Every child is cast to RelativeLayout when highlights are cleared, so
     * only RelativeLayout children may be added.
     */
    public final LinearLayout layout;
    /**
     * Tile wrapping this thumbnail; it gets the highlight after every tile in layout has been
     * cleared.
     */
    public final RelativeLayout relativeLayoutTag;
    public final FigureLoadTask itemHolder;

    public final ImageView leftArrow;
    public final MyScrollView scrollView;
    public final TextView textViewLabel;

    public final WebView webViewFigure;
    public final ImageView imageView;

    public final ImageView rightArrow;

    public ArticleThumbnailClickListener(FigureLoadTask loadTask, ImageView imageView, int i, WebView webView, TextView textView_label, LinearLayout layout, RelativeLayout relativeLayout, MyScrollView scrollView, ImageView leftArrow, ImageView rightArrow) {
        this.itemHolder = loadTask;
        this.imageView = imageView;
        this.index = i;
        this.webViewFigure = webView;
        this.textViewLabel = textView_label;
        this.layout = layout;
        this.relativeLayoutTag = relativeLayout;
        this.scrollView = scrollView;
        this.leftArrow = leftArrow;
        this.rightArrow = rightArrow;
    }

    @Override
    public void onClick(View v) {
        this.imageView.setImageBitmap(FullScreenArticleActivity.listfig.get(this.index));
        // The static index is set first because the caption, title and file lookups below read it
        // back instead of using this.index.
        FullScreenArticleActivity.currentFigureIndex = this.index;
        // False means the main figure, not a sub-image, is showing. FullScreenIconoClickListener
        // reads this flag to choose which file path to send.
        this.itemHolder.client.screen.zoomActive = false;
        // The caption is wrapped in a small HTML page that loads a bundled font. The asset base
        // URL lets relative paths in the caption resolve from the webfile asset folder.
        this.webViewFigure.loadDataWithBaseURL("file:///android_asset/webfile/", StringUtils.appendAndBuild(StringUtils.builderOf("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><html><head><style type='text/css'>@font-face {font-family: 'NexusSansPro';src: url('file:///android_asset/font/NexusSansPro/NexusSansProRegular.otf')}body {font-family: 'NexusSansPro';}</style></head><body>"), this.itemHolder.client.screen.figures.get(FullScreenArticleActivity.currentFigureIndex).caption, "</body></html>"), "text/html", "UTF-8", "");
        this.textViewLabel.setText(this.itemHolder.client.screen.figures.get(FullScreenArticleActivity.currentFigureIndex).titre);
        // Clears every tile's background colour before the clicked tile alone gets the highlight
        // drawable.
        for (int i = 0; i < this.layout.getChildCount(); i++) {
            ((RelativeLayout) this.layout.getChildAt(i)).setBackgroundColor(this.itemHolder.client.screen.getResources().getColor(17170445));
        }
        this.relativeLayoutTag.setBackgroundResource(2131165985);
        // Bitmaps of the previously shown figure are recycled before the list is replaced, which
        // frees their pixel memory at once. Null entries are skipped because a failed decode
        // stores null.
        if (FullScreenArticleActivity.listVerte != null) {
            for (int i2 = 0; i2 < FullScreenArticleActivity.listVerte.size(); i2++) {
                if (FullScreenArticleActivity.listVerte.get(i2) != null) {
                    FullScreenArticleActivity.listVerte.get(i2).recycle();
                }
            }
        }
        FullScreenArticleActivity.listVerte = null;
        FullScreenArticleActivity.listVerte = new ArrayList();
        // Runs once per file of the current figure, and each file is decoded twice: first for its
        // size only, then for real.
        for (int i3 = 0; i3 < this.itemHolder.client.screen.figures.get(FullScreenArticleActivity.currentFigureIndex).fileUrls.size(); i3++) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode returns no bitmap but fills outWidth and outHeight, which
            // getScale uses with an 80 by 80 target.
            options.inJustDecodeBounds = true;
            StringBuilder builder = new StringBuilder();
            // The builder holds base path, language, article id and file name. It is kept and
            // reused for the second decode, so both decodes read the same path.
            StringUtils.appendBasePath(builder, "/EMCArticleGratuit_");
            BitmapFactory.decodeFile(builder.append(LanguageManager.currentLanguage).append("/").append(FicheTraiteActivity.LoadedArticle.id).append("/").append(this.itemHolder.client.screen.figures.get(FullScreenArticleActivity.currentFigureIndex).fileUrls.get(i3)).toString(), options);
            // BitmapFactory reduces by the sample size in each dimension, so a value of 4 decodes
            // a 1600 by 1200 file at 400 by 300.
            options.inSampleSize = FullScreenArticleActivity.getScale(options.outWidth, options.outHeight, 80, 80, this.itemHolder.client.activity);
            options.inDither = false;
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            // RGB_565 stores two bytes per pixel instead of four and drops alpha.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inJustDecodeBounds = false;
            // A file that fails to decode adds null here, and the loop below still builds a tile
            // for it with no image.
            FullScreenArticleActivity.listVerte.add(BitmapFactory.decodeFile(builder.toString(), options));
        }
        // With at least one entry the strip is rebuilt from scratch. With none, only the secondary
        // strip is hidden at the end and the old tiles remain as children.
        if (FullScreenArticleActivity.listVerte.size() > 0) {
            this.itemHolder.client.screen.thumbnailStrip.removeAllViews();
            this.itemHolder.client.screen.secondaryStrip.setVisibility(View.VISIBLE);
            int i4 = 0;
            while (i4 < FullScreenArticleActivity.listVerte.size()) {
                final RelativeLayout relativeLayout = new RelativeLayout(this.itemHolder.client.screen.getApplicationContext());
                // Sizes are the AppUtils.getDpiValue factor times a constant, plus 0.5 and
                // truncated. With a factor of 1.5 the tile is (int)(150.5) = 150 px square, with
                // (int)(9.5) = 9 px margins.
                LinearLayout.LayoutParams par = new LinearLayout.LayoutParams((int) ((AppUtils.getDpiValue(this.itemHolder.client.activity) * 100.0f) + 0.5f), (int) ((AppUtils.getDpiValue(this.itemHolder.client.activity) * 100.0f) + 0.5f));
                int marginSides = (int) ((AppUtils.getDpiValue(this.itemHolder.client.activity) * 6.0f) + 0.5f);
                par.setMargins(marginSides, marginSides, marginSides, marginSides);
                relativeLayout.setLayoutParams(par);
                relativeLayout.setBackgroundResource(2131165521);
                ImageView imageView = new AspectRatioImageView(this.itemHolder.client.screen.getApplicationContext());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) ((AppUtils.getDpiValue(this.itemHolder.client.activity) * 80.0f) + 0.5f), (int) ((AppUtils.getDpiValue(this.itemHolder.client.activity) * 80.0f) + 0.5f));
                int imageMargin = (int) ((AppUtils.getDpiValue(this.itemHolder.client.activity) * 10.0f) + 0.5f);
                // The top margin is a raw 20 pixels, while the side margins are scaled by the
                // factor.
                params.topMargin = 20;
                params.rightMargin = imageMargin;
                params.leftMargin = imageMargin;
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                imageView.setLayoutParams(params);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageBitmap(FullScreenArticleActivity.listVerte.get(i4));
                // The first tile starts with the highlight drawable instead of the plain one.
                if (i4 == 0) {
                    relativeLayout.setBackgroundResource(2131165796);
                }
                // Copied into a final local so the anonymous listener captures this tile's index
                // rather than the changing loop counter.
                final int myImageIndex = i4;
                // Tapping a tile shows that sub-image and sets zoomActive and lastThumbIndex so
                // the icono button sends this file. It also moves the highlight to this tile,
                // doing the same steps as ThumbnailSelectClickListener.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArticleThumbnailClickListener.this.imageView.setImageBitmap(FullScreenArticleActivity.listVerte.get(myImageIndex));
                        ArticleThumbnailClickListener.this.itemHolder.client.screen.zoomActive = true;
                        FullScreenArticleActivity.lastThumbIndex = myImageIndex;
                        for (int i = 0; i < ArticleThumbnailClickListener.this.itemHolder.client.screen.thumbnailStrip.getChildCount(); i++) {
                            ((RelativeLayout) ArticleThumbnailClickListener.this.itemHolder.client.screen.thumbnailStrip.getChildAt(i)).setBackgroundResource(2131165521);
                        }
                        relativeLayout.setBackgroundResource(2131165796);
                    }
                });
                relativeLayout.addView(imageView);
                this.itemHolder.client.screen.thumbnailStrip.addView(relativeLayout);
                i4++;
            }
            // Posted to the scroll view's queue so it runs after this handler returns and the new
            // tiles have been added. It then does the same steps as ArrowUpdateRunnable.
            this.scrollView.post(new Runnable() {
                @Override
                public void run() {
                    ArticleThumbnailClickListener.this.scrollView.scrollTo(0, 0);
                    if (FicheTraiteActivity.hasNext(ArticleThumbnailClickListener.this.scrollView, ArticleThumbnailClickListener.this.itemHolder.client.screen.thumbnailStrip)) {
                        ArticleThumbnailClickListener.this.leftArrow.setBackgroundResource(2131165308);
                    } else {
                        ArticleThumbnailClickListener.this.leftArrow.setBackgroundResource(2131165307);
                    }
                    if (FicheTraiteActivity.hasPrevious(ArticleThumbnailClickListener.this.scrollView, ArticleThumbnailClickListener.this.itemHolder.client.screen.thumbnailStrip)) {
                        ArticleThumbnailClickListener.this.rightArrow.setBackgroundResource(2131165310);
                    } else {
                        ArticleThumbnailClickListener.this.rightArrow.setBackgroundResource(2131165309);
                    }
                }
            });
            return;
        }
        this.itemHolder.client.screen.secondaryStrip.setVisibility(View.INVISIBLE);
    }
}
