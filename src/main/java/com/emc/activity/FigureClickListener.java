/*
 * Click handler for one figure cell in the popup's horizontal thumbnail row. A click makes that
 * figure current in FicheTraiteActivity's static state, shows its listfig bitmap, caption and
 * title, and moves the selection border to this cell. It then recycles the previous sub-image
 * bitmaps in listVerte and decodes small copies of the figure's fileUrls into a new list. From
 * those it rebuilds the vertical subFigureList, with one ThumbnailClickListener per image. Last,
 * it posts an ArrowStateUpdater so the vertical arrows match the new column.
 */
package com.emc.activity;

import static com.emc.activity.FicheTraiteActivity.LoadedArticle;
import static com.emc.activity.FicheTraiteActivity.dataimg;
import static com.emc.activity.FicheTraiteActivity.getScale;
import static com.emc.activity.FicheTraiteActivity.listVerte;
import static com.emc.activity.FicheTraiteActivity.listfig;
import static com.emc.activity.FicheTraiteActivity.selectedFigure;
import static com.emc.activity.FicheTraiteActivity.subFigureList;
import static com.emc.activity.FicheTraiteActivity.subFigureListContainer;
import static com.emc.activity.FicheTraiteActivity.subFigureSelected;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.text.util.StringUtils;
import app.language.AppUtils;
import app.support.LanguageManager;

import com.emc.customViews.AspectRatioImageView;
import com.emc.customViews.MyScrollView;

import java.util.ArrayList;

    /**
     * FigureItemClickListener builds one instance per figure cell and passes every instance the
     * same main image, caption view, title view, row and scroll view; only index and frame differ.
     */
    public class FigureClickListener implements View.OnClickListener {
        public final FigureItemClickListener itemListener;
        public final ImageView mainImage;
        public final int index;
        public final WebView webView;
        public final TextView titleView;
        public final LinearLayout thumbnailContainer;
        public final RelativeLayout frame;
        public final MyScrollView scrollView;
        public final ImageView nextArrow;
        public final ImageView prevArrow;

        /**
         * Parameter names follow the FigureItemClickListener locals they come from. linearLayout
         * is this cell, and the bottom and top arrows become nextArrow and prevArrow.
         */
        public FigureClickListener(final FigureItemClickListener itemListener, final ImageView imageView, final int i, final WebView webview, final TextView tv, final LinearLayout thumbnailRow, final RelativeLayout linearLayout, final MyScrollView scrollView, final ImageView img_arrow_bottom, final ImageView img_arrow_top) {
            this.itemListener = itemListener;
            this.mainImage = imageView;
            this.index = i;
            this.webView = webview;
            this.titleView = tv;
            this.thumbnailContainer = thumbnailRow;
            this.frame = linearLayout;
            this.scrollView = scrollView;
            this.nextArrow = img_arrow_bottom;
            this.prevArrow = img_arrow_top;
        }

        @Override
        public void onClick(final View v) {

            // The main image is switched to the figure's own bitmap before listVerte is recycled
            // below, so it no longer points at a sub-image bitmap when those are freed.
            this.mainImage.setImageBitmap(listfig.get(this.index));
            // selectedFigure must be set before the caption, title and sub-image loop, which all
            // index dataimg through it. Clearing subFigureSelected makes OpenIconoClickListener
            // open this figure rather than a sub-image chosen under a previous one.
            selectedFigure = this.index;
            subFigureSelected = false;
            // The asset base URL makes relative references in the caption HTML resolve to bundled
            // web files; the page head embeds a font from the assets folder.
            this.webView.loadDataWithBaseURL(
                    "file:///android_asset/webfile/",
                    StringUtils.wrapHtml(StringUtils.htmlHead("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><html><head><style type='text/css'>" + "@font-face {font-family: 'NexusSansPro';src: url('file:///android_asset/font/NexusSansPro/NexusSansProRegular.otf')}" + "body {font-family: 'NexusSansPro';}</style></head><body>"), dataimg.get(selectedFigure).caption, "</body></html>"),
                    "text/html", "UTF-8",
                    "");

            this.titleView.setText(dataimg.get(selectedFigure).titre);
            // Every cell is made transparent, then only this cell gets the selection border. The
            // cast relies on the row holding only the RelativeLayout cells that
            // FigureItemClickListener adds.
            for (int i = 0; i < this.thumbnailContainer.getChildCount(); i++) {
                final RelativeLayout line = (RelativeLayout) this.thumbnailContainer.getChildAt(i);
                line.setBackgroundColor(FigureClickListener.this.itemListener.showFigures.fiche.getResources().getColor(android.R.color.transparent));
            }

            this.frame.setBackgroundResource(R.drawable.border_selected);

            // Frees the previous figure's sub-image pixels. Null and already recycled slots are
            // skipped, so entries from failed decodes cause no second recycle.
            if (listVerte != null) {
                final int recycleLength = listVerte.size();
                for (int i = 0; i < recycleLength; i++) {
                    if (listVerte.get(i) != null && !listVerte.get(i).isRecycled()) {
                        listVerte.get(i).recycle();
                        listVerte.set(i, null);
                    }
                }
            }
            listVerte = null;
            listVerte = new ArrayList<Bitmap>();

            // Two-pass decode per sub-image. The inJustDecodeBounds pass only fills outWidth and
            // outHeight, and getScale turns them and an 80 by 80 target into inSampleSize. The
            // second pass decodes at that reduction; with inSampleSize 4, an 800 by 600 file comes
            // out 200 by 150.
            for (int i = 0; i < dataimg.get(selectedFigure).fileUrls.size(); i++) {

                final BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
                bmpFactoryOptions.inJustDecodeBounds = true;
                final StringBuilder path = new StringBuilder();
                StringUtils.appendFolderPrefix(path, "/EMCArticleGratuit_");
                // The path builder is completed inside this call's argument, so path.toString() in
                // the second decode gives the same full path.
                BitmapFactory.decodeFile(path.append(LanguageManager.currentLanguage).append("/").append(LoadedArticle.id).append("/").append(dataimg.get(selectedFigure).fileUrls.get(i)).toString(), bmpFactoryOptions);

                bmpFactoryOptions.inSampleSize = getScale(bmpFactoryOptions.outWidth, bmpFactoryOptions.outHeight, 80, 80, FigureClickListener.this.itemListener.showFigures.activity);
                bmpFactoryOptions.inJustDecodeBounds = false;
                bmpFactoryOptions.inDither = false;
                bmpFactoryOptions.inJustDecodeBounds = false;
                bmpFactoryOptions.inPurgeable = true;
                bmpFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;

                // A missing or unreadable file gives null, which is still added so positions match
                // fileUrls; setImageBitmap(null) later leaves that cell empty.
                final Bitmap bmp1 = BitmapFactory.decodeFile(path.toString(), bmpFactoryOptions);
                listVerte.add(bmp1);

            }
            // With no sub-images the container is made INVISIBLE, which keeps its layout space.
            if (listVerte.size() > 0) {
                subFigureListContainer.setVisibility(View.VISIBLE);
                subFigureList.removeAllViews();

                for (int i = 0; i < listVerte.size(); i++) {
                    final RelativeLayout relativeLayout = new RelativeLayout(FigureClickListener.this.itemListener.showFigures.activity.getApplicationContext());
                    // Sizes are density-scaled and rounded to the nearest pixel: at a factor of
                    // 1.5, 85 becomes (int)(127.5 + 0.5) = 128 pixels and each 6 margin becomes 9.
                    final LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams((int) (85 * AppUtils.getDpiValue(FigureClickListener.this.itemListener.showFigures.activity) + 0.5f), (int) (85 * AppUtils.getDpiValue(FigureClickListener.this.itemListener.showFigures.activity) + 0.5f));
                    lparams1.setMargins((int) (6 * AppUtils.getDpiValue(FigureClickListener.this.itemListener.showFigures.activity) + 0.5f), (int) (6 * AppUtils.getDpiValue(FigureClickListener.this.itemListener.showFigures.activity) + 0.5f), (int) (6 * AppUtils.getDpiValue(FigureClickListener.this.itemListener.showFigures.activity) + 0.5f), (int) (6 * AppUtils.getDpiValue(FigureClickListener.this.itemListener.showFigures.activity) + 0.5f));
                    relativeLayout.setLayoutParams(lparams1);
                    relativeLayout.setBackgroundResource(R.drawable.rounded_grey);

                    final ImageView v2 = new AspectRatioImageView(FigureClickListener.this.itemListener.showFigures.activity.getApplicationContext());
                    final RelativeLayout.LayoutParams LayoutParams = new RelativeLayout.LayoutParams((int) (85 * AppUtils.getDpiValue(FigureClickListener.this.itemListener.showFigures.activity) + 0.5f), (int) (85 * AppUtils.getDpiValue(FigureClickListener.this.itemListener.showFigures.activity) + 0.5f));
                    LayoutParams.rightMargin = (int) (10 * AppUtils.getDpiValue(FigureClickListener.this.itemListener.showFigures.activity) + 0.5f);
                    LayoutParams.leftMargin = (int) (10 * AppUtils.getDpiValue(FigureClickListener.this.itemListener.showFigures.activity) + 0.5f);
                    LayoutParams.topMargin = (int) (10 * AppUtils.getDpiValue(FigureClickListener.this.itemListener.showFigures.activity) + 0.5f);
                    LayoutParams.bottomMargin = (int) (10 * AppUtils.getDpiValue(FigureClickListener.this.itemListener.showFigures.activity) + 0.5f);
                    LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    v2.setLayoutParams(LayoutParams);
                    v2.setScaleType(ImageView.ScaleType.FIT_XY);

                    final Bitmap bmp1 = listVerte.get(i);
                    if (bmp1 != null) {
                        Bitmap.createScaledBitmap(bmp1, (int) (70 * AppUtils.getDpiValue(FigureClickListener.this.itemListener.showFigures.fiche) + 0.5f), (int) (70 * AppUtils.getDpiValue(FigureClickListener.this.itemListener.showFigures.fiche) + 0.5f), false);
                    }
                    v2.setImageBitmap(bmp1);

                    // The first cell starts marked with the square border; the others keep the
                    // grey background until a ThumbnailClickListener moves the mark.
                    if (i == 0) {
                        relativeLayout.setBackgroundResource(R.drawable.squareborder);
                    }

                    // The listener receives this instance, so a tap shows the sub-image in
                    // this.mainImage, and its own cell, so it can take the mark.
                    v2.setOnClickListener(new ThumbnailClickListener(this, i, relativeLayout));

                    relativeLayout.addView(v2);
                    subFigureList.addView(relativeLayout);
                }

                // Posted rather than run now, so the arrows are judged after this handler returns
                // and the rebuilt column is attached.
                final ArrowStateUpdater arrowStateUpdater = new ArrowStateUpdater(FigureClickListener.this);
                FigureClickListener.this.scrollView.post(arrowStateUpdater);
            } else {
                subFigureListContainer.setVisibility(View.INVISIBLE);
            }

        }
    }
