/*
 * Switches the article screen to its figures tab when the button is clicked. It logs the screen,
 * shows the flipper's second child, locks portrait and restyles the tab labels. It then fills the
 * grid either straight from the static thumbnail cache or through a FigureLoadTask, and attaches a
 * FigureClickListener. FigureLoadTask and FigureClickListener read the public fields back from
 * this listener.
 */
package com.emc.smartphone;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import common.text.StringUtils;
import app.download.AnalyticsTracker;
import app.language.AppUtils;
import app.ui.BitmapListAdapter;

import com.emc.model.Traite;

public class FiguresButtonListener implements View.OnClickListener {
	public final Traite traite;
	public final Activity activity;
	public final ViewFlipper flipper;
	public final ShowFicheArticle article;
	public final TextView firstText;
	public final TextView secondText;
	public final TextView thirdText;
	public final TextView fourthText;
	public final TextView fifthText;

	public FiguresButtonListener(ShowFicheArticle article, Traite traite,
			ViewFlipper flipper, Activity activity, TextView firstText,
			TextView secondText, TextView thirdText, TextView fourthText,
			TextView fifthText) {
		super();
		this.article = article;
		this.traite = traite;
		this.flipper = flipper;
		this.activity = activity;
		this.firstText = firstText;
		this.secondText = secondText;
		this.thirdText = thirdText;
		this.fourthText = fourthText;
		this.fifthText = fifthText;
	}

	@Override
	public void onClick(View v) {
		// Tracking errors are printed and ignored, so the tab still opens.
		try {
			AnalyticsTracker.getInstance().logScreen("/3.4.6/"+traite.libelle+"/"+article.currentArticle.titre+"/figures");
		} catch (Exception e) {
		  e.printStackTrace();
		}
		
		// Clears FicheTraiteSmart's selection flag and records portrait in AppUtils.isLandscape to
		// match the orientation requested next.
		FicheTraiteSmart.articleSelected = false;
		flipper.setDisplayedChild(1);
		this.activity.setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		AppUtils.isLandscape = false;
		// tab styles: the first text gets its own style, the enabled others the common one
		StringUtils.applyStyle(activity, 2131034393,
				firstText);
		if (secondText.isEnabled()) {
			StringUtils.applyStyle(activity, 2131034445,
					secondText);
		}
		if (thirdText.isEnabled()) {
			StringUtils.applyStyle(activity, 2131034445,
					thirdText);
		}
		if (fourthText.isEnabled()) {
			StringUtils.applyStyle(activity, 2131034445,
					fourthText);
		}

		StringUtils.applyStyle(activity, 2131034445,
				fifthText);
		
		GridView gridView = (GridView) this.activity
				.findViewById(R.id.imagegridActivity);
		AsyncTask<Void, Void, Void> task = new FigureLoadTask(this, gridView);
		// A non-null cache means the thumbnails were already built, so the adapter is bound
		// directly and the task that was created is never executed.
		if (AppUtils.listfigShadow == null) {
			task.execute();
		} else {
			gridView.setAdapter(new BitmapListAdapter(activity, AppUtils.listfigShadow));
		}
		// Set in both branches, so taps on grid positions map to displayFigures indices whether
		// the cache was reused or is still loading.
		gridView.setOnItemClickListener(new FigureClickListener(this));
	}
}
