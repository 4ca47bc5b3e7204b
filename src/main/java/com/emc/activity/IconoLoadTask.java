/*
 * Background task that makes sure the figure bitmap caches exist, then opens the figure popup at
 * the index carried by its FigureWebViewClient. onPreExecute shows a progress dialog.
 * doInBackground fills dataimg, listfig and listfigShadow, but only when a cache list is null.
 * onPostExecute runs back on the UI thread: it dismisses the dialog and builds the popup's
 * caption, main image, thumbnail row, sub-image column and scroll arrows. Those listeners and
 * runnables are app.language classes, each handed this task.
 */
package com.emc.activity;

import static com.emc.activity.FicheTraiteActivity.LoadedArticle;
import static com.emc.activity.FicheTraiteActivity.dataimg;
import static com.emc.activity.FicheTraiteActivity.drawShadow;
import static com.emc.activity.FicheTraiteActivity.figureThumbnail;
import static com.emc.activity.FicheTraiteActivity.getScale;
import static com.emc.activity.FicheTraiteActivity.layouticono;
import static com.emc.activity.FicheTraiteActivity.listVerte;
import static com.emc.activity.FicheTraiteActivity.listfig;
import static com.emc.activity.FicheTraiteActivity.listfigShadow;
import static com.emc.activity.FicheTraiteActivity.mmcfiles;
import static com.emc.activity.FicheTraiteActivity.popup_icono;
import static com.emc.activity.FicheTraiteActivity.selectedFigure;
import static com.emc.activity.FicheTraiteActivity.subFigureList;
import static com.emc.activity.FicheTraiteActivity.subFigureListContainer;
import static com.emc.activity.FicheTraiteActivity.subFigureSelected;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.text.util.StringUtils;
import app.language.AppUtils;
import app.language.ArrowVisibilityScrollListener;
import app.language.ArticleFigureClickListener;
import app.language.PopupDismissListener;
import app.language.FicheDismissListener;
import app.language.HorizontalScrollTouchListener;
import app.language.IconoClickListener;
import app.language.ThumbnailClickListener;
import app.language.ScrollArrowsUpdater;
import app.language.ScrollStopArrowsListener;
import app.language.ScrollToCurrentRunnable;
import app.language.ScrollTouchListener;
import app.support.LanguageManager;

import com.emc.customViews.AspectRatioImageView;
import com.emc.customViews.MyHorizontalScrollView;
import com.emc.customViews.MyScrollView;

import java.util.ArrayList;

    /**
     * Must be started with execute, so that onPreExecute creates progressDialog before
     * onPostExecute dismisses it.
     */
    public class IconoLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Supplies both the activity, as fiche, and the figure index to open, as figureIndex.
         */
        public final FicheTraiteActivity.FigureWebViewClient webClient;
        public ProgressDialog progressDialog;

        public IconoLoadTask(final FicheTraiteActivity.FigureWebViewClient figureWebViewClient) {
            webClient = figureWebViewClient;
        }

        @Override
        public Void doInBackground(final Void... params) {
            // Decoding runs only when a cache list is missing, so later runs reuse bitmaps already
            // decoded. dataimg is rebuilt together with the two lists so all three stay in step.
            if (listfig == null || listfigShadow == null) {
                listfig = new ArrayList<>();
                listfigShadow = new ArrayList<>();
                dataimg = new ArrayList<>();

                for (int i = 0; i < mmcfiles.size(); i++) {
                    // Only entries whose type is 1 are kept, in mmcfiles order, so index i in
                    // dataimg, listfig and listfigShadow refers to the same figure.
                    if (mmcfiles.get(i).type == 1) {
                        dataimg.add(mmcfiles.get(i));
                    }
                }

                for (int i = 0; i < dataimg.size(); i++) {
                    // Two-pass decode. The bounds-only pass fills outWidth and outHeight without
                    // allocating pixels, and getScale turns them and an 80 by 80 target into
                    // inSampleSize. The second pass decodes at that reduction, so inSampleSize 4
                    // turns a 1200 by 800 file into 200 by 300 halved again, 300 by 200.
                    final BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
                    bmpFactoryOptions.inJustDecodeBounds = true;
                    final StringBuilder path = new StringBuilder();
                    StringUtils.appendFolderPrefix(path, "/EMCArticleGratuit_");
                    // The path is completed inside this argument, so path.toString() in the second
                    // decode gives the same full path.
                    BitmapFactory.decodeFile(path.append(LanguageManager.currentLanguage).append("/").append(LoadedArticle.id).append("/").append(dataimg.get(i).fileUrl).toString(), bmpFactoryOptions);

                    bmpFactoryOptions.inSampleSize = getScale(bmpFactoryOptions.outWidth, bmpFactoryOptions.outHeight, 80, 80, webClient.fiche);
                    bmpFactoryOptions.inJustDecodeBounds = false;
                    bmpFactoryOptions.inDither = false;
                    bmpFactoryOptions.inJustDecodeBounds = false;
                    bmpFactoryOptions.inPurgeable = true;
                    bmpFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                    final Bitmap bmp = BitmapFactory.decodeFile(path.toString(), bmpFactoryOptions);
                    // A failed decode adds null to both lists, so listfig and listfigShadow stay
                    // the same length as dataimg.
                    if (bmp != null) {
                        listfig.add(bmp);
                        // The shadowed copy from drawShadow is the one the figures grid shows, as
                        // LoadFiguresTask passes listfigShadow to its adapter.
                        listfigShadow.add(drawShadow(bmp));
                    } else {
                        listfig.add(null);
                        listfigShadow.add(null);
                    }
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(final Void result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the try block, so it closes even when building the
            // popup fails.
            progressDialog.dismiss();
            try {
                final TextView tv = (TextView) layouticono.findViewById(R.id.textView_icono);
                final LinearLayout listWebIcono = (LinearLayout) layouticono.findViewById(R.id.listWebIcono);
                // figureIndex must be a valid dataimg index; otherwise the exception is printed
                // and the popup never opens.
                if (!dataimg.get(webClient.figureIndex).titre.equals("")) {
                    listWebIcono.setVisibility(View.VISIBLE);
                } else {
                    listWebIcono.setVisibility(View.INVISIBLE);
                }
                tv.setText(dataimg.get(webClient.figureIndex).titre);
                WebView webview = (WebView) layouticono.findViewById(R.id.icono_webview);
                webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                webview.setBackgroundColor(Color.rgb(255, 255, 255));
                webview.setWebViewClient(webClient.fiche.new FigureWebViewClient(webClient.fiche, dataimg));
                webview.getSettings().setJavaScriptEnabled(true);
                webview.loadDataWithBaseURL(
                        "file:///android_asset/webfile/",
                        "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><html><head><style type='text/css'>@font-face {font-family: 'NexusSansPro';src: url('file:///android_asset/font/NexusSansPro/NexusSansProRegular.otf')}body {font-family: 'NexusSansPro';}</style></head><body>" + dataimg.get(webClient.figureIndex).caption + "</body></html>",
                        "text/html", "UTF-8",
                        "");

                // The main image view is kept on the activity as iconoImage. It shows the figure
                // bitmap before listVerte is recycled below.
                webClient.fiche.iconoImage = (ImageView) layouticono.findViewById(R.id.imageView1);
                webClient.fiche.iconoImage.setImageBitmap(listfig.get(webClient.figureIndex));
                // selectedFigure is set before the sub-image loop, which reads dataimg through it.
                // subFigureSelected is cleared so an earlier sub-image choice is not reused.
                selectedFigure = webClient.figureIndex;
                subFigureSelected = false;
                webClient.fiche.iconoImage.setOnClickListener(new IconoClickListener(IconoLoadTask.this));

                final MyHorizontalScrollView hsview = (MyHorizontalScrollView) layouticono.findViewById(R.id.hscroll);
                final LinearLayout linearLayout = (LinearLayout) layouticono.findViewById(R.id.inner);
                final MyScrollView scrollView = (MyScrollView) layouticono.findViewById(R.id.myScroll);
                final ImageView img_arrow_left = (ImageView) layouticono.findViewById(R.id.imageView_left_arrow);
                final ImageView img_arrow_right = (ImageView) layouticono.findViewById(R.id.imageView_right_arrow);
                final ImageView img_arrow_bottom = (ImageView) layouticono.findViewById(R.id.imageView_bottom_arrow);
                final ImageView img_arrow_top = (ImageView) layouticono.findViewById(R.id.imageView_top_arrow);
                // The static column fields are repointed at this popup's views, so the listeners
                // built below work on the same column.
                subFigureList = (LinearLayout) layouticono.findViewById(R.id.verticallist);
                subFigureListContainer = (LinearLayout) layouticono.findViewById(R.id.verticallist1);

                // The row is emptied so that a rebuild does not append a second set of cells.
                linearLayout.removeAllViews();

                for (int i = 0; i < listfig.size(); i++) {
                    final RelativeLayout lparams1RelativeLayout = new RelativeLayout(webClient.fiche.getApplicationContext());
                    // Sizes are density-scaled and rounded: at a factor of 1.5, the 81 cell
                    // becomes (int)(121.5 + 0.5) = 122 pixels and each 10 margin becomes 15.
                    final LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams((int) (81 * AppUtils.getDpiValue(webClient.fiche) + 0.5f), (int) (81 * AppUtils.getDpiValue(webClient.fiche) + 0.5f));
                    lparams1.setMargins((int) (10 * AppUtils.getDpiValue(webClient.fiche) + 0.5f), (int) (10 * AppUtils.getDpiValue(webClient.fiche) + 0.5f), (int) (10 * AppUtils.getDpiValue(webClient.fiche) + 0.5f), (int) (10 * AppUtils.getDpiValue(webClient.fiche) + 0.5f));
                    lparams1RelativeLayout.setLayoutParams(lparams1);

                    figureThumbnail = new AspectRatioImageView(webClient.fiche.getApplicationContext());
                    final RelativeLayout.LayoutParams LayoutParams = new RelativeLayout.LayoutParams((int) (75 * AppUtils.getDpiValue(webClient.fiche) + 0.5f), (int) (75 * AppUtils.getDpiValue(webClient.fiche) + 0.5f));
                    AppUtils.getDpiValue(webClient.fiche);
                    // These margins, and the padding of 10 below, are raw pixels, not
                    // density-scaled.
                    LayoutParams.topMargin = 4;
                    LayoutParams.rightMargin = 4;
                    LayoutParams.leftMargin = 4;
                    figureThumbnail.setPadding(10, 10, 10, 10);
                    LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    figureThumbnail.setLayoutParams(LayoutParams);
                    Bitmap bmp = listfig.get(i);
                    figureThumbnail.setAdjustViewBounds(true);
                    figureThumbnail.setImageBitmap(bmp);
                    final int place = i;
                    // Each cell's listener gets this task, the cell's index, the shared popup
                    // views and the cell itself.
                    figureThumbnail.setOnClickListener(new ArticleFigureClickListener(IconoLoadTask.this, place, webview, tv, linearLayout, lparams1RelativeLayout, scrollView, img_arrow_bottom, img_arrow_top));

                    // Only the cell for figureIndex starts with the selection border.
                    if (i == webClient.figureIndex) {
                        lparams1RelativeLayout.setBackgroundResource(R.drawable.border_selected);

                    }

                    lparams1RelativeLayout.addView(figureThumbnail);

                    linearLayout.addView(lparams1RelativeLayout);

                }

                // The previous sub-image bitmaps are freed, skipping null and already recycled
                // slots, and a new empty list replaces them.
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
                listVerte = new ArrayList<>();

                // Sub-images of the selected figure are decoded with the same two-pass, 80 by 80
                // subsampling. Failed decodes add null, so indexes stay aligned with fileUrls.
                for (int i = 0; i < dataimg.get(selectedFigure).fileUrls.size(); i++) {
                    final BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
                    bmpFactoryOptions.inJustDecodeBounds = true;
                    final StringBuilder path = new StringBuilder().append(AppUtils.pathData()).append("/EMCArticleGratuit_");
                    BitmapFactory.decodeFile(path.append(LanguageManager.currentLanguage).append("/").append(LoadedArticle.id).append("/").append(dataimg.get(selectedFigure).fileUrls.get(i)).toString(), bmpFactoryOptions);

                    bmpFactoryOptions.inSampleSize = getScale(bmpFactoryOptions.outWidth, bmpFactoryOptions.outHeight, 80, 80, webClient.fiche);
                    bmpFactoryOptions.inDither = false;
                    bmpFactoryOptions.inJustDecodeBounds = false;
                    bmpFactoryOptions.inPurgeable = true;
                    bmpFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                    LanguageManager.getInstance();
                    final Bitmap bmp1 = BitmapFactory.decodeFile(path.toString(), bmpFactoryOptions);
                    listVerte.add(bmp1);

                }

                // The column is cleared unconditionally, so a figure with no sub-images leaves it
                // empty.
                subFigureList.removeAllViews();
                if (listVerte.size() > 0) {

                    for (int i = 0; i < listVerte.size(); i++) {
                        final RelativeLayout linearLayout5 = new RelativeLayout(webClient.fiche.getApplicationContext());
                        final LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams((int) (100 * AppUtils.getDpiValue(webClient.fiche) + 0.5f), (int) (100 * AppUtils.getDpiValue(webClient.fiche) + 0.5f));
                        lparams1.setMargins((int) (6 * AppUtils.getDpiValue(webClient.fiche) + 0.5f), (int) (6 * AppUtils.getDpiValue(webClient.fiche) + 0.5f), (int) (6 * AppUtils.getDpiValue(webClient.fiche) + 0.5f), (int) (6 * AppUtils.getDpiValue(webClient.fiche) + 0.5f));
                        linearLayout5.setLayoutParams(lparams1);
                        linearLayout5.setBackgroundResource(R.drawable.rounded_grey);

                        final ImageView v2 = new AspectRatioImageView(webClient.fiche.getApplicationContext());
                        // Sub-image views here are 80 scaled units square. The top margin is a raw
                        // 10 pixels, while the side margins are scaled.
                        final RelativeLayout.LayoutParams LayoutParams1 = new RelativeLayout.LayoutParams((int) (80 * AppUtils.getDpiValue(webClient.fiche) + 0.5f), (int) (80 * AppUtils.getDpiValue(webClient.fiche) + 0.5f));
                        LayoutParams1.topMargin = (int) (10);
                        LayoutParams1.rightMargin = (int) (10 * AppUtils.getDpiValue(webClient.fiche) + 0.5f);
                        LayoutParams1.leftMargin = (int) (10 * AppUtils.getDpiValue(webClient.fiche) + 0.5f);
                        LayoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        v2.setLayoutParams(LayoutParams1);

                        v2.setScaleType(ImageView.ScaleType.FIT_XY);
                        Bitmap bmp1 = listVerte.get(i);
                        v2.setImageBitmap(bmp1);

                        // The first cell starts marked as selected; the others keep the grey
                        // background.
                        if (i == 0) {
                            linearLayout5.setBackgroundResource(R.drawable.squareborder);
                        }

                        v2.setOnClickListener(new ThumbnailClickListener(IconoLoadTask.this, i, linearLayout5));

                        linearLayout5.addView(v2);
                        subFigureList.addView(linearLayout5);
                    }
                }

                // Posted, so the vertical arrows are evaluated after onPostExecute returns and the
                // new column is attached.
                scrollView.post(new ScrollArrowsUpdater(IconoLoadTask.this, scrollView, img_arrow_bottom, img_arrow_top));

                scrollView.setOnTouchListener(new ScrollTouchListener(IconoLoadTask.this, scrollView));

                scrollView.setOnScrollStopListner(new ScrollStopArrowsListener(IconoLoadTask.this, scrollView, img_arrow_bottom, img_arrow_top));

                // Posted likewise, so the thumbnail row is handled only after all cells have been
                // added.
                hsview.post(new ScrollToCurrentRunnable(IconoLoadTask.this, hsview, linearLayout, img_arrow_right, img_arrow_left));

                hsview.setOnTouchListener(new HorizontalScrollTouchListener(IconoLoadTask.this, hsview));

                hsview.setOnScrollStopListner(new ArrowVisibilityScrollListener(IconoLoadTask.this, hsview, linearLayout, img_arrow_right, img_arrow_left));

                ((Button) layouticono.findViewById(R.id.button_close)).setOnClickListener(new PopupDismissListener(IconoLoadTask.this));

                final View parent = webClient.fiche.findViewById(R.id.layout_commands);
                // The loop adds one cell per figure, so the counts match when it completes. Auto
                // update is then paused and the popup is shown at the window origin over the
                // commands layout. A FicheDismissListener built from this task is stored as the
                // popup's dismissListener.
                if (linearLayout.getChildCount() == listfig.size()) {
                    AppUtils.disableAutoUpdate(webClient.fiche.getApplicationContext());
                    popup_icono.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
                    popup_icono.setOnDismissListener(popup_icono);
                    popup_icono.dismissListener = new FicheDismissListener(IconoLoadTask.this);
                }

            } catch (Exception e) {
                // Failures while building the popup are only printed; the progress dialog is
                // already gone by then.
                e.printStackTrace();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // An indeterminate dialog with no title or message, whose content is replaced by the
            // progressdialog layout.
            progressDialog = ProgressDialog.show(webClient.fiche, null, null, true);
            progressDialog.setContentView(R.layout.progressdialog);
        }


    }
