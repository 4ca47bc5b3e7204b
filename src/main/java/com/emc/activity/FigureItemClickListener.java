/*
 * Item-click handler for the figures grid that fills and opens the figure popup held in the static
 * layouticono and popup_icono. A tap logs a screen view, makes the tapped position the selected
 * figure, and fills the popup's title, caption and main image. It rebuilds the horizontal row of
 * figure cells, each with a FigureClickListener, then reloads the figure's sub-images into
 * listVerte and the vertical subFigureList. Both scroll views are wired so their arrow drawables
 * follow the scroll position. The popup is shown last, with auto update paused.
 */
package com.emc.activity;

import static com.emc.activity.FicheTraiteActivity.LoadedArticle;
import static com.emc.activity.FicheTraiteActivity.dataimg;
import static com.emc.activity.FicheTraiteActivity.figureThumbnail;
import static com.emc.activity.FicheTraiteActivity.getScale;
import static com.emc.activity.FicheTraiteActivity.hasNext;
import static com.emc.activity.FicheTraiteActivity.hasPrevious;
import static com.emc.activity.FicheTraiteActivity.layouticono;
import static com.emc.activity.FicheTraiteActivity.listVerte;
import static com.emc.activity.FicheTraiteActivity.listfig;
import static com.emc.activity.FicheTraiteActivity.mmcfiles;
import static com.emc.activity.FicheTraiteActivity.popup_icono;
import static com.emc.activity.FicheTraiteActivity.selectedFigure;
import static com.emc.activity.FicheTraiteActivity.selectedSubFigure;
import static com.emc.activity.FicheTraiteActivity.subFigureList;
import static com.emc.activity.FicheTraiteActivity.subFigureListContainer;
import static com.emc.activity.FicheTraiteActivity.subFigureSelected;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.download.AnalyticsTracker;
import app.language.AppUtils;
import app.support.LanguageManager;

import com.emc.customViews.AspectRatioImageView;
import com.emc.customViews.MyHorizontalScrollView;
import com.emc.customViews.MyScrollView;

import java.util.ArrayList;

    /**
     * ShowFiguresClickListener creates a new instance each time the figures tab is opened; every
     * listener built here reaches the activity and the treatise through showFigures.
     */
    public class FigureItemClickListener implements AdapterView.OnItemClickListener {
        public final ShowFiguresClickListener showFigures;

        public FigureItemClickListener(final ShowFiguresClickListener showFigures) {
            this.showFigures = showFigures;
        }

        @Override
        public void onItemClick(final AdapterView<?> adapterView, final View itemView, final int position, final long rowId) {
            try {
                // The logged path joins a fixed prefix, the treatise label, the article title and
                // the figure title. The grid position must be a valid dataimg index; otherwise the
                // exception jumps to the catch below and nothing is shown.
                AnalyticsTracker.getInstance().logScreen("/" + "3.4.6/" + this.showFigures.traite.libelle + "/" + LoadedArticle.titre + "/figures/" + dataimg.get(position).titre);

                final View parent = FigureItemClickListener.this.showFigures.activity.findViewById(R.id.layout_commands);
                final TextView tv = (TextView) layouticono.findViewById(R.id.textView_icono);
                tv.setText(dataimg.get(position).titre);
                final LinearLayout listWebIcono = (LinearLayout) layouticono.findViewById(R.id.listWebIcono);
                // The title block is hidden, keeping its space, when the figure's title is the
                // empty string.
                if (!dataimg.get(position).titre.equals("")) {
                    listWebIcono.setVisibility(View.VISIBLE);
                } else {
                    listWebIcono.setVisibility(View.INVISIBLE);
                }
                WebView webview = (WebView) layouticono.findViewById(R.id.icono_webview);
                webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                webview.setBackgroundColor(Color.rgb(255, 255, 255));
                webview.setWebViewClient(FigureItemClickListener.this.showFigures.fiche.new FigureWebViewClient(FigureItemClickListener.this.showFigures.activity, mmcfiles));
                webview.getSettings().setJavaScriptEnabled(true);

                // The caption is wrapped in a full page whose head embeds a font from the assets
                // folder. The asset base URL lets relative references in the caption resolve to
                // bundled files.
                webview.loadDataWithBaseURL(
                        "file:///android_asset/webfile/",
                        "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><html><head><style type='text/css'>@font-face {font-family: 'NexusSansPro';src: url('file:///android_asset/font/NexusSansPro/NexusSansProRegular.otf')}body {font-family: 'NexusSansPro';}</style></head><body>" + dataimg.get(position).caption + "</body></html>",
                        "text/html", "UTF-8",
                        "");
                final ImageView img1 = (ImageView) layouticono.findViewById(R.id.imageView1);
                // The main image shows the figure's bitmap before listVerte is recycled further
                // down, so it holds none of the bitmaps freed there.
                img1.setImageBitmap(listfig.get(position));
                // selectedFigure must be set here, before the sub-image loop reads dataimg through
                // it. Clearing subFigureSelected makes OpenIconoClickListener open the figure
                // itself.
                selectedFigure = position;
                subFigureSelected = false;
                // A tap on the main image launches the full-size view through
                // OpenIconoClickListener, which reads the selection fields just set.
                img1.setOnClickListener(new OpenIconoClickListener(FigureItemClickListener.this));
                final MyHorizontalScrollView hsview = (MyHorizontalScrollView) layouticono.findViewById(R.id.hscroll);
                final LinearLayout thumbnailRow = (LinearLayout) layouticono.findViewById(R.id.inner);
                final MyScrollView scrollView = (MyScrollView) layouticono.findViewById(R.id.myScroll);
                final ImageView img_arrow_left = (ImageView) layouticono.findViewById(R.id.imageView_left_arrow);
                final ImageView img_arrow_right = (ImageView) layouticono.findViewById(R.id.imageView_right_arrow);
                final ImageView img_arrow_bottom = (ImageView) layouticono.findViewById(R.id.imageView_bottom_arrow);
                final ImageView img_arrow_top = (ImageView) layouticono.findViewById(R.id.imageView_top_arrow);
                // The static column fields are repointed at this popup's views, so later
                // FigureClickListener and ThumbnailClickListener calls work on the same column.
                subFigureList = (LinearLayout) layouticono.findViewById(R.id.verticallist);
                subFigureListContainer = (LinearLayout) layouticono.findViewById(R.id.verticallist1);

                // The row is emptied first, so building the popup again does not append a second
                // set of cells.
                thumbnailRow.removeAllViews();

                // One cell per listfig entry, so cell i and its listener match index i in listfig
                // and dataimg. A null bitmap gives an empty cell.
                for (int i = 0; i < listfig.size(); i++) {
                    final RelativeLayout linearLayout = new RelativeLayout(FigureItemClickListener.this.showFigures.fiche.getApplicationContext());
                    // Density scaling rounds to the nearest pixel: at a factor of 2, the 81 cell
                    // is 162 pixels square and each margin is 20.
                    final LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams((int) (81 * AppUtils.getDpiValue(FigureItemClickListener.this.showFigures.fiche) + 0.5f), (int) (81 * AppUtils.getDpiValue(FigureItemClickListener.this.showFigures.fiche) + 0.5f));
                    lparams.setMargins((int) (10 * AppUtils.getDpiValue(FigureItemClickListener.this.showFigures.fiche) + 0.5f), (int) (10 * AppUtils.getDpiValue(FigureItemClickListener.this.showFigures.fiche) + 0.5f), (int) (10 * AppUtils.getDpiValue(FigureItemClickListener.this.showFigures.fiche) + 0.5f), (int) (10 * AppUtils.getDpiValue(FigureItemClickListener.this.showFigures.fiche) + 0.5f));
                    linearLayout.setLayoutParams(lparams);

                    // figureThumbnail is a static field, so after the loop it refers to the last
                    // cell's image view.
                    figureThumbnail = new AspectRatioImageView(FigureItemClickListener.this.showFigures.fiche.getApplicationContext());
                    final RelativeLayout.LayoutParams LayoutParams = new RelativeLayout.LayoutParams((int) (75 * AppUtils.getDpiValue(FigureItemClickListener.this.showFigures.fiche) + 0.5f), (int) (75 * AppUtils.getDpiValue(FigureItemClickListener.this.showFigures.fiche) + 0.5f));
                    AppUtils.getDpiValue(FigureItemClickListener.this.showFigures.fiche);
                    // These three margins are raw pixels, unlike the density-scaled sizes around
                    // them.
                    LayoutParams.topMargin = 4;
                    LayoutParams.rightMargin = 4;
                    LayoutParams.leftMargin = 4;
                    LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    figureThumbnail.setLayoutParams(LayoutParams);

                    figureThumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
                    final Bitmap bmp = listfig.get(i);
                    if (bmp != null) {
                        Bitmap.createScaledBitmap(bmp, (int) (70 * AppUtils.getDpiValue(FigureItemClickListener.this.showFigures.fiche) + 0.5f), (int) (70 * AppUtils.getDpiValue(FigureItemClickListener.this.showFigures.fiche) + 0.5f), false);
                    }
                    figureThumbnail.setImageBitmap(bmp);

                    // Each cell's listener gets the shared popup views plus its own cell, so a tap
                    // can clear the other cells and mark this one.
                    figureThumbnail.setOnClickListener(new FigureClickListener(FigureItemClickListener.this, img1, i, webview, tv, thumbnailRow, linearLayout, scrollView, img_arrow_bottom, img_arrow_top));

                    // Only the cell for the tapped grid position starts with the selection border.
                    if (i == position) {
                        linearLayout.setBackgroundResource(R.drawable.border_selected);
                    }
                    linearLayout.addView(figureThumbnail);

                    thumbnailRow.addView(linearLayout);

                }

                // The previous sub-image bitmaps are freed, skipping null and already recycled
                // slots, and an empty list takes their place.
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

                // Each of the selected figure's fileUrls is decoded twice. The first pass reads
                // bounds only; the second is subsampled by getScale's result for an 80 by 80
                // target, so an inSampleSize of 2 turns a 400 by 300 file into 200 by 150. Failed
                // decodes add null, which keeps the indexes aligned with fileUrls.
                for (int i = 0; i < dataimg.get(selectedFigure).fileUrls.size(); i++) {

                    final BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
                    bmpFactoryOptions.inJustDecodeBounds = true;
                    // The path is completed inside the first decodeFile call, so path.toString()
                    // in the second call gives the same string.
                    final StringBuilder path = new StringBuilder().append(AppUtils.pathData()).append("/EMCArticleGratuit_");
                    BitmapFactory.decodeFile(path.append(LanguageManager.currentLanguage).append("/").append(LoadedArticle.id).append("/").append(dataimg.get(selectedFigure).fileUrls.get(i)).toString(), bmpFactoryOptions);

                    bmpFactoryOptions.inSampleSize = getScale(bmpFactoryOptions.outWidth, bmpFactoryOptions.outHeight, 80, 80, FigureItemClickListener.this.showFigures.activity);
                    bmpFactoryOptions.inJustDecodeBounds = false;
                    bmpFactoryOptions.inDither = false;
                    bmpFactoryOptions.inJustDecodeBounds = false;
                    bmpFactoryOptions.inPurgeable = true;
                    bmpFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                    LanguageManager.getInstance();
                    Bitmap bmp1 = BitmapFactory.decodeFile(path.toString(), bmpFactoryOptions);
                    listVerte.add(bmp1);
                }

                // The column is cleared even when there are no sub-images, so no thumbnails from
                // another figure remain.
                subFigureList.removeAllViews();
                if (listVerte.size() > 0) {

                    for (int i = 0; i < listVerte.size(); i++) {
                        final RelativeLayout linearLayout5 = new RelativeLayout(FigureItemClickListener.this.showFigures.fiche.getApplicationContext());
                        final LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams((int) (100 * AppUtils.getDpiValue(FigureItemClickListener.this.showFigures.fiche) + 0.5f), (int) (100 * AppUtils.getDpiValue(FigureItemClickListener.this.showFigures.fiche) + 0.5f));
                        lparams1.setMargins((int) (6 * AppUtils.getDpiValue(FigureItemClickListener.this.showFigures.fiche) + 0.5f), (int) (6 * AppUtils.getDpiValue(FigureItemClickListener.this.showFigures.fiche) + 0.5f), (int) (6 * AppUtils.getDpiValue(FigureItemClickListener.this.showFigures.fiche) + 0.5f), (int) (6 * AppUtils.getDpiValue(FigureItemClickListener.this.showFigures.fiche) + 0.5f));
                        linearLayout5.setLayoutParams(lparams1);
                        linearLayout5.setBackgroundResource(R.drawable.rounded_grey);

                        final ImageView v2 = new AspectRatioImageView(FigureItemClickListener.this.showFigures.fiche.getApplicationContext());
                        final RelativeLayout.LayoutParams LayoutParams1 = new RelativeLayout.LayoutParams((int) (85 * AppUtils.getDpiValue(FigureItemClickListener.this.showFigures.activity) + 0.5f), (int) (85 * AppUtils.getDpiValue(FigureItemClickListener.this.showFigures.activity) + 0.5f));
                        LayoutParams1.rightMargin = (int) (10 * AppUtils.getDpiValue(FigureItemClickListener.this.showFigures.activity) + 0.5f);
                        LayoutParams1.leftMargin = (int) (10 * AppUtils.getDpiValue(FigureItemClickListener.this.showFigures.activity) + 0.5f);
                        LayoutParams1.topMargin = (int) (10 * AppUtils.getDpiValue(FigureItemClickListener.this.showFigures.activity) + 0.5f);
                        LayoutParams1.bottomMargin = (int) (10 * AppUtils.getDpiValue(FigureItemClickListener.this.showFigures.activity) + 0.5f);
                        LayoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        v2.setLayoutParams(LayoutParams1);

                        final Bitmap bmp1 = listVerte.get(i);
                        if (bmp1 != null) {
                            Bitmap.createScaledBitmap(bmp1, (int) (70 * AppUtils.getDpiValue(FigureItemClickListener.this.showFigures.fiche) + 0.5f), (int) (70 * AppUtils.getDpiValue(FigureItemClickListener.this.showFigures.fiche) + 0.5f), false);
                        }
                        v2.setImageBitmap(bmp1);

                        // The first cell starts marked as selected; the rest keep the grey
                        // background.
                        if (i == 0) {
                            linearLayout5.setBackgroundResource(R.drawable.squareborder);
                        }

                        // place freezes the loop index for the anonymous listener. listVerte, a
                        // static field, is read only when the tap happens.
                        final int place = i;
                        v2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                // A tap shows the sub-image in the main image and records it, so
                                // OpenIconoClickListener opens that fileUrls entry. Every cell is
                                // then reset to grey and only this one is marked.
                                img1.setImageBitmap(listVerte.get(place));
                                subFigureSelected = true;
                                selectedSubFigure = place;

                                // Reset background
                                for (int j = 0; j < subFigureList.getChildCount(); j++) {
                                    final RelativeLayout line = (RelativeLayout) subFigureList.getChildAt(j);
                                    line.setBackgroundResource(R.drawable.rounded_grey);
                                }

                                linearLayout5.setBackgroundResource(R.drawable.squareborder);
                            }
                        });

                        linearLayout5.addView(v2);
                        subFigureList.addView(linearLayout5);
                    }
                }

                // Posted so it runs after this handler returns and the new column is in place. It
                // scrolls to the top, then picks enabled or disabled arrow drawables from hasNext
                // and hasPrevious.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(0, 0);

                        if (hasNext(scrollView, subFigureList)) {
                            img_arrow_bottom.setBackgroundResource(R.drawable.icon_arrow_bottom);
                        } else {
                            img_arrow_bottom.setBackgroundResource(R.drawable.icon_arrow_bottom_disabled);
                        }

                        if (hasPrevious(scrollView, subFigureList)) {
                            img_arrow_top.setBackgroundResource(R.drawable.icon_arrow_top);
                        } else {
                            img_arrow_top.setBackgroundResource(R.drawable.icon_arrow_top_disabled);
                        }


                    }
                });

                // On finger lift the scroll view's scroller task is started. Returning false
                // leaves the touch to the scroll view's own handling, so dragging still scrolls.
                scrollView.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(final View v, final MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            scrollView.startScrollerTask();
                        }
                        return false;
                    }

                });

                // When scrolling stops, the vertical arrows are restyled by the same rules as the
                // posted task above.
                scrollView.setOnScrollStopListner(new MyScrollView.onScrollStopListner() {

                    @Override
                    public void onScrollStoped() {
                        if (hasNext(scrollView, subFigureList)) {
                            img_arrow_bottom.setBackgroundResource(R.drawable.icon_arrow_bottom);
                        } else {
                            img_arrow_bottom.setBackgroundResource(R.drawable.icon_arrow_bottom_disabled);
                        }

                        if (hasPrevious(scrollView, subFigureList)) {
                            img_arrow_top.setBackgroundResource(R.drawable.icon_arrow_top);
                        } else {
                            img_arrow_top.setBackgroundResource(R.drawable.icon_arrow_top_disabled);
                        }
                    }

                });

                // Posted so the row is scrolled toward the selected cell, and its arrows set,
                // after this handler has added all cells.
                final ScrollToPositionTask scrollToPositionTask = new ScrollToPositionTask(FigureItemClickListener.this, hsview, position, thumbnailRow, img_arrow_right, img_arrow_left);

                hsview.post(scrollToPositionTask);

                hsview.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(final View v, final MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            hsview.startScrollerTask();
                        }
                        return false;
                    }

                });


                // Unlike the vertical arrows, the horizontal ones are hidden rather than drawn
                // disabled when nothing lies further that way.
                hsview.setOnScrollStopListner(new MyHorizontalScrollView.onScrollStopListner() {

                    @Override
                    public void onScrollStoped() {
                        if (hasNext(hsview, thumbnailRow)) {
                            img_arrow_right.setBackgroundResource(R.drawable.icon_arrow_right);
                            img_arrow_right.setVisibility(View.VISIBLE);
                        } else {
                            img_arrow_right.setVisibility(View.INVISIBLE);
                        }

                        if (hasPrevious(hsview, thumbnailRow)) {
                            img_arrow_left.setBackgroundResource(R.drawable.icon_arrow_left);
                            img_arrow_left.setVisibility(View.VISIBLE);
                        } else {
                            img_arrow_left.setVisibility(View.INVISIBLE);
                        }
                    }

                });

                ((Button) layouticono.findViewById(R.id.button_close)).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        popup_icono.dismiss();
                    }
                });

                // The loop above adds one cell per figure, so the counts match when it completes.
                // Auto update is paused, then the popup is shown at the window origin over the
                // commands layout. The popup is set as its own dismiss listener, and its
                // dismissListener field gets a PopupDismissListener, whose onDismiss turns auto
                // update back on.
                if (thumbnailRow.getChildCount() == listfig.size()) {
                    AppUtils.disableAutoUpdate(FigureItemClickListener.this.showFigures.activity);
                    popup_icono.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
                    popup_icono.setOnDismissListener(popup_icono);
                    popup_icono.dismissListener = new PopupDismissListener(FigureItemClickListener.this);
                }

            } catch (Exception e) {
                // Any failure above is only printed; if it happens before the final block, the
                // popup is not shown.
                e.printStackTrace();
            }

        }
    }
