/*
 * Loads an article's figures off the UI thread and turns them into shadowed thumbnails for a grid.
 * doInBackground fills the article's figure list if it is missing, keeps the figures of type 1 in
 * displayFigures, and decodes each one into AppUtils.listfigShadow. That list is a static cache
 * that is built only while it is null, so later runs reuse it. onPreExecute shows a progress
 * dialog and an empty adapter, and onPostExecute dismisses the dialog and binds the cached
 * bitmaps.
 */
package com.emc.smartphone;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.GridView;

import common.text.StringUtils;
import app.language.AppUtils;
import app.ui.BitmapListAdapter;
import ui.ArticleLoader;
import app.support.LanguageManager;

import java.util.ArrayList;

public class FigureLoadTask extends AsyncTask<Void, Void, Void>{

	public final GridView gridView;
	public final FiguresButtonListener listener;
	public ProgressDialog progressDialog;
	
	public FigureLoadTask(FiguresButtonListener listener,GridView gridView) {
		super();
		this.listener = listener;
		this.gridView = gridView;
	}

	@Override
	public Void doInBackground(Void... arg0) {
			
		// Figures are loaded once per article object; a list that is already set, even an empty
		// one, is reused.
		if (listener.article.figures == null) {
			ArticleLoader articleLoader = ArticleLoader.getInstance();
		    listener.article.figures = articleLoader
					.loadArticles(
							listener.article.currentArticle.id,
							listener.activity);
				  }
	          
		if (AppUtils.listfigShadow == null) {
			AppUtils.listfigShadow = new ArrayList<>();
			listener.article.displayFigures = new ArrayList<>();
			
		    // Only type 1 figures reach the grid; for example, types [1, 2, 1] give a two-entry
		    // displayFigures holding figures 0 and 2.
		    for(int i=0;i<listener.article.figures.size();i++){
			 if(listener.article.figures.get(i).type==1)
				 listener.article.displayFigures.add(listener.article.figures.get(i));
		    }
			for (int j = 0; j < listener.article.displayFigures.size(); j++) {
				String path = listener.article.displayFigures.get(j).fileUrl;
				Bitmap b = null;
				BitmapFactory.Options options;
				options = new BitmapFactory.Options();
                 // The first pass reads only the image dimensions and no pixels, so the sample
                 // size can be chosen before the real decode.
                 options.inJustDecodeBounds = true;
				 
				 BitmapFactory.decodeFile(StringUtils.containerToFile(
							new StringBuilder(), "/EMCArticleGratuit_")
							.append(LanguageManager.currentLanguage)
							.append("/")
							.append(listener.article.currentArticle.id)
							.append("/")
							.append(listener.article.displayFigures.get(j).fileUrl).toString(), options);
				 // getScale turns the raw size, the 280x200 target and the screen density into
				 // inSampleSize, the factor by which the second decode downsamples.
				 options.inSampleSize = ShowFicheArticle.getScale(
							options.outWidth, options.outHeight, 280, 200, listener.article.density);
				options.inJustDecodeBounds = false;
				options.inDither=false;
				options.inJustDecodeBounds=false;
				options.inPurgeable=true;
		        // RGB_565 stores two bytes per pixel instead of four, which halves the memory of
		        // each decoded thumbnail.
		        options.inPreferredConfig=Bitmap.Config.RGB_565;
				b = BitmapFactory.decodeFile(StringUtils.containerToFile(
						new StringBuilder(), "/EMCArticleGratuit_")
						.append(LanguageManager.currentLanguage)
						.append("/")
						.append(listener.article.currentArticle.id)
						.append("/")
						.append(listener.article.displayFigures.get(j).fileUrl).toString(), options);
				
				// A file that fails to decode adds null, so grid positions still match
				// displayFigures. Once the shadowed copy exists the source bitmap is recycled,
				// since only the copy is kept.
				if (b != null) {
                     AppUtils.listfigShadow.add(ShowFicheArticle.drawShadow(b));
					b.recycle();
					b = null;
				} else {
					AppUtils.listfigShadow.add(null);
				}
			}
		}
		return null;
	}

	@Override
	public void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		// progressDialog was created in onPreExecute, which AsyncTask runs before this method.
		progressDialog.dismiss();
		
		gridView.setAdapter(new BitmapListAdapter(listener.activity, AppUtils.listfigShadow));
	}
	
	@Override
	public void onPreExecute() {
		super.onPreExecute();
		progressDialog = ProgressDialog.show(listener.activity, null, null, true);
		
		progressDialog.setContentView(R.layout.progress);
		
		gridView.setAdapter(new BitmapListAdapter(listener.activity, new ArrayList<>()));
		
	}

}
