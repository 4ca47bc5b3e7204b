/*
 * Click handler for the figures tab. It logs a screen view, marks the first of five tab buttons as
 * current, and fills the activity's grid with shadowed figure thumbnails. Those come straight from
 * the listfigShadow cache, or through a LoadFiguresTask when a cache list is null. It then
 * installs a FigureItemClickListener for grid taps and shows the figures panel while hiding four
 * other panels.
 */
package com.emc.activity;

import static com.emc.activity.FicheTraiteActivity.LoadedArticle;
import static com.emc.activity.FicheTraiteActivity.listfig;
import static com.emc.activity.FicheTraiteActivity.listfigShadow;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.download.AnalyticsTracker;
import app.ui.BitmapListAdapter;

import com.emc.model.Traite;

    /**
     * The activity is held twice, as the FicheTraiteActivity fiche and as a plain Activity; the
     * grid is looked up through activity and stored on fiche.
     */
    public class ShowFiguresClickListener implements View.OnClickListener {
        public final FicheTraiteActivity fiche;
        public final Traite traite;
        public final Button tabButton1;
        public final Button tabButton2;
        public final Button tabButton3;
        public final Button tabButton4;
        public final Button tabButton5;
        public final Activity activity;
        public final RelativeLayout relativeLayout1;
        public final LinearLayout linearLayout1;
        public final RelativeLayout relativeLayout2;
        public final LinearLayout linearLayout2;
        public final LinearLayout linearLayout3;

        public ShowFiguresClickListener(final FicheTraiteActivity traiteActivity, final Traite traite, final Button tabButton1, final Button tabButton2, final Button tabButton3, final Button tabButton4, final Button tabButton5, final Activity activity, final RelativeLayout relativeLayout1, final LinearLayout linearLayout1, final RelativeLayout relativeLayout2, final LinearLayout linearLayout2, final LinearLayout linearLayout3) {
            this.fiche = traiteActivity;
            this.traite = traite;
            this.tabButton1 = tabButton1;
            this.tabButton2 = tabButton2;
            this.tabButton3 = tabButton3;
            this.tabButton4 = tabButton4;
            this.tabButton5 = tabButton5;
            this.activity = activity;
            this.relativeLayout1 = relativeLayout1;
            this.linearLayout1 = linearLayout1;
            this.relativeLayout2 = relativeLayout2;
            this.linearLayout2 = linearLayout2;
            this.linearLayout3 = linearLayout3;
        }

        @Override
        public void onClick(final View v) {
            // Logging failures are only printed, so they cannot stop the tab from switching.
            try {
                AnalyticsTracker.getInstance().logScreen("/" + "3.4.6/" + this.traite.libelle + "/" + LoadedArticle.titre + "/figures");
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // The current tab is made unclickable, so tapping it again fires no click; the other
            // four are reset to clickable and unselected.
            this.tabButton1.setClickable(false);
            this.tabButton1.setSelected(true);
            this.tabButton2.setClickable(true);
            this.tabButton2.setSelected(false);
            this.tabButton3.setClickable(true);
            this.tabButton3.setSelected(false);
            this.tabButton4.setClickable(true);
            this.tabButton4.setSelected(false);
            this.tabButton5.setClickable(true);
            this.tabButton5.setSelected(false);

            // Stored on the activity because LoadFiguresTask sets the adapter later through
            // fiche.figuresGrid.
            this.fiche.figuresGrid = (GridView) this.activity.findViewById(R.id.gridview);

            final LoadFiguresTask loadFiguresTask = new LoadFiguresTask(ShowFiguresClickListener.this);

            // Decoding happens only when a cache list is missing; otherwise the cached shadow list
            // is shown at once and the new task is never executed.
            if (listfig == null || listfigShadow == null) {
                loadFiguresTask.execute();
            } else {
                ShowFiguresClickListener.this.fiche.figuresGrid.setAdapter(new BitmapListAdapter(ShowFiguresClickListener.this.activity.getApplicationContext(), listfigShadow));
            }

            // Set before any loading finishes. Meanwhile the grid holds the empty adapter from
            // LoadFiguresTask, so there are no items to tap.
            ShowFiguresClickListener.this.fiche.figuresGrid.setOnItemClickListener(new FigureItemClickListener(ShowFiguresClickListener.this));
            // Four panels are collapsed with GONE and the figures panel is made visible, so only
            // the figures panel takes space.
            ShowFiguresClickListener.this.relativeLayout1.setVisibility(View.GONE);
            ShowFiguresClickListener.this.linearLayout1.setVisibility(View.GONE);
            ShowFiguresClickListener.this.relativeLayout2.setVisibility(View.GONE);
            ShowFiguresClickListener.this.linearLayout2.setVisibility(View.GONE);
            ShowFiguresClickListener.this.linearLayout3.setVisibility(View.VISIBLE);
        }


    }
