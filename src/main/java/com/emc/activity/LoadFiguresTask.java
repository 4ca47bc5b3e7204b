/*
 * Background loader for the figures tab grid. onPreExecute shows a progress dialog and gives the
 * grid an empty adapter. doInBackground fills dataimg, listfig and listfigShadow from mmcfiles
 * when a cache list is missing. onPostExecute dismisses the dialog and shows listfigShadow in the
 * grid. ShowFiguresClickListener runs it only when a cache list is null.
 */
package com.emc.activity;

import static com.emc.activity.FicheTraiteActivity.LoadedArticle;
import static com.emc.activity.FicheTraiteActivity.dataimg;
import static com.emc.activity.FicheTraiteActivity.drawShadow;
import static com.emc.activity.FicheTraiteActivity.getScale;
import static com.emc.activity.FicheTraiteActivity.listfig;
import static com.emc.activity.FicheTraiteActivity.listfigShadow;
import static com.emc.activity.FicheTraiteActivity.mmcfiles;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import app.core.text.util.StringUtils;
import app.support.LanguageManager;
import app.ui.BitmapListAdapter;

import java.util.ArrayList;

    public class LoadFiguresTask extends AsyncTask<Void, Void, Void> {
        public final ShowFiguresClickListener showFigures;
        public ProgressDialog progressDialog;

        public LoadFiguresTask(final ShowFiguresClickListener showFigures) {
            this.showFigures = showFigures;
        }

        @Override
        public Void doInBackground(final Void... params) {
            // Repeats the caller's check, so if the caches were filled in the meantime nothing is
            // decoded and onPostExecute just reapplies the shadow list.
            if (listfig == null || listfigShadow == null) {
                listfig = new ArrayList<>();
                listfigShadow = new ArrayList<>();
                dataimg = new ArrayList<>();

                for (int i = 0; i < mmcfiles.size(); i++) {
                    // Only entries with type 1 are kept, in mmcfiles order, so dataimg index i and
                    // cache index i describe the same figure.
                    if (mmcfiles.get(i).type == 1) {
                        dataimg.add(mmcfiles.get(i));
                    }
                }

                // Two-pass decode: bounds first, then pixels subsampled by getScale's result for
                // an 80 by 80 target. With inSampleSize 2, a 640 by 480 file decodes to 320 by
                // 240, stored at two bytes per pixel in RGB_565.
                for (int i = 0; i < dataimg.size(); i++) {
                    final BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
                    bmpFactoryOptions.inJustDecodeBounds = true;
                    final StringBuilder path = new StringBuilder();
                    StringUtils.appendFolderPrefix(path, "/EMCArticleGratuit_");
                    path.append(LanguageManager.currentLanguage).append("/").append(LoadedArticle.id).append("/").append(dataimg.get(i).fileUrl);
                    BitmapFactory.decodeFile(path.toString(), bmpFactoryOptions);

                    bmpFactoryOptions.inSampleSize = getScale(bmpFactoryOptions.outWidth, bmpFactoryOptions.outHeight, 80, 80, LoadFiguresTask.this.showFigures.activity);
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
                        // The shadowed copy is what the grid displays; the plain bitmap is used in
                        // the popup.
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
            this.progressDialog.dismiss();
            // Runs on the UI thread after decoding. The adapter gets the shadow list itself, so
            // grid position equals dataimg index, which FigureItemClickListener relies on.
            LoadFiguresTask.this.showFigures.fiche.figuresGrid.setAdapter(new BitmapListAdapter(LoadFiguresTask.this.showFigures.activity.getApplicationContext(), listfigShadow));
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = ProgressDialog.show(LoadFiguresTask.this.showFigures.activity, null, null, true);
            this.progressDialog.setContentView(R.layout.progressdialog);

            // The empty adapter clears any earlier grid contents while decoding runs.
            LoadFiguresTask.this.showFigures.fiche.figuresGrid.setAdapter(new BitmapListAdapter(LoadFiguresTask.this.showFigures.activity.getApplicationContext(), new ArrayList<Bitmap>()));
        }


    }
