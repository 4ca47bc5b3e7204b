/*
 * Shows root categories with their children in an expandable list, and swaps to a sorted list of
 * linked entries when a category is tapped, using a ViewFlipper. Categories are read once in
 * onCreate. Each tap asks DomaineHasTraitesDao for the linked codes and TraiteDao2 for each
 * record, then fills traitesList, sets the title and slides forward. The back button and back key
 * slide back.
 */
package com.emc.smartphone;

import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.download.AnalyticsTracker;
import app.database.DomaineDao;
import app.database.DomaineHasTraitesDao;
import app.database.TraiteDao2;
import app.model.Category;
import app.model.Domain;
import app.support.LanguageManager;
import app.support.PreferenceStore;
import app.ui.HighlightExpandableAdapter;
import app.ui.TraiteAdapter;

import app.lib.text.util.StringUtils;

import com.emc.activity.AppData;
import com.emc.model.Traite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DomainesActivitySmart extends ExpandableListActivity {

    /**
     * Root categories loaded once in onCreate; their indices match the group positions in the
     * expandable list.
     */
    public List<Category> groups;
    /**
     * Parallel to groups: childItems.get(i) holds the children of groups.get(i), which
     * onChildClick relies on when indexing by groupPosition.
     */
    public List<List<Category>> childItems;
    public ExpandableListView expandableListView;
    public ListView traitesList;
    /**
     * Child 0 is the view that the back key returns to; the category clicks move forward with
     * showNext.
     */
    public ViewFlipper viewFlipper;
    public TextView titleView;
    public ImageView backButton;
    /**
     * Set only by group clicks; onChildClick builds its own local adapter instead.
     */
    public TraiteAdapter traitesAdapter;

    /**
     * Wraps the base context in the locale stored under the "language" preference before
     * attaching, so resources resolve in that language from the start.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        LanguageManager languageManager = LanguageManager.getInstance();
        String languageCode = PreferenceStore.getInstance().getString(newBase, "language");
        Context context = languageManager.applyLocale(newBase, languageManager.languageFromCode(languageCode));
        super.attachBaseContext(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Goes through languageFromCode and reads .code, so the app locale set below matches the
        // one applied in attachBaseContext.
        String languageCode = LanguageManager.getInstance().languageFromCode(
                PreferenceStore.getInstance().getString(DomainesActivitySmart.this, "language"))
                .code;
		AppData.getInstance().setAppLocale(this, languageCode);

        setContentView(R.layout.activity_domaine_smart);

	    AnalyticsTracker.getInstance().logScreen("/3.4.6/domaines");

	    expandableListView = this.getExpandableListView();
	    expandableListView.setCacheColorHint(Color.TRANSPARENT);
	    traitesList = (ListView) findViewById(R.id.traitesList);

	    traitesList.setCacheColorHint(Color.TRANSPARENT);

	    TextView traite =(TextView)findViewById(R.id.traite);

	    traitesList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		    Intent intent = new Intent(DomainesActivitySmart.this, FicheTraiteSmart.class);
		    // Passes the tapped entry's id, plus extras naming the target screen and this activity
		    // as the caller.
		    StringUtils.putExtra(StringUtils.buildKey(""), ((Traite)a.getAdapter().getItem(position)).id, intent, "label");
		    intent.putExtra("ecran", "fichetraite");
		    intent.putExtra("precedant", "DomainesActivitySmart");
		    DomainesActivitySmart.this.startActivity(intent);
		}

	    });
	    titleView = (TextView)findViewById(R.id.welcomeText);
	    // A null indicator removes the default expand arrow from the group rows.
	    expandableListView.setGroupIndicator(null);
	    viewFlipper = (ViewFlipper)findViewById(R.id.viewflipper);
	    DomaineDao dd = new DomaineDao(this);
	    // One open connection serves all the category queries and is closed once the adapter holds
	    // the lists.
	    dd.open();
	    childItems = new ArrayList<List<Category>>();
	    groups = dd.findRoots();
	    // One findByParent query per root, appended in order, keeps childItems index-aligned with
	    // groups.
	    for (int i = 0; i < groups.size(); i++) {
	    List<Category> list = dd.findByParent(this.groups.get(i).id);
		childItems.add(list);
	    }
	    HighlightExpandableAdapter adapter = new HighlightExpandableAdapter(this, groups, childItems);
	    expandableListView.setAdapter(adapter);
	    dd.close();

	    expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
		@Override
		public boolean onGroupClick(ExpandableListView expandableListView, View view,
			final int i, long l) {
		    view.setBackgroundResource(android.R.color.transparent);
		    Category group = groups.get(i);
		    DomaineHasTraitesDao dh = new DomaineHasTraitesDao(DomainesActivitySmart.this);
		    dh.open();
		    List<Domain> dt = dh.findByDomaine(group.id);
		    // Only a category with at least one linked code flips the view; one with zero leaves
		    // the screen unchanged, while the group still expands.
		    if (dt.size() >= 1) {
			TraiteDao2 td = new TraiteDao2(getApplicationContext());
			td.open();
			List<Traite> traites = new ArrayList<Traite>();
			for (int j = 0; j < dt.size(); j++) {
			    traites.add(td.findById(dt.get(j).code));
			}
			// Labels are compared lowercased, so "alpha" sorts before "Zeta"; a plain compareTo
			// would put "Zeta" first because uppercase letters sort lower.
			Collections.sort(traites, new Comparator() {
			    @Override
			    public int compare(Object o1, Object o2) {
				Traite em1 = (Traite) o1;
				Traite em2 = (Traite) o2;
				return em1.libelle.toLowerCase().compareTo(em2.libelle.toLowerCase());
			    }
			});
			traitesAdapter = new TraiteAdapter(DomainesActivitySmart.this, 2131297301, traites);
			td.close();
			titleView.setText(groups.get(i).label);
			traitesList.setAdapter(traitesAdapter);
			viewFlipper.setInAnimation(DomainesActivitySmart.inFromRightAnimation());
			viewFlipper.setOutAnimation(DomainesActivitySmart.outToLeftAnimation());
			viewFlipper.showNext();
			traitesAdapter.notifyDataSetChanged();
		    }
		    dh.close();
		    // Returning false keeps the list's default expand and collapse on the tapped group.
		    return false;
		}
	    });

	    backButton = (ImageView)findViewById(R.id.backButton);
	    backButton.setOnClickListener(new View.OnClickListener(){

		@Override
		public void onClick(View arg0) {
		    Animation inFromRight = AnimationUtils.loadAnimation(DomainesActivitySmart.this, R.anim.push_right_in);
		    Animation outToLeft = AnimationUtils.loadAnimation(DomainesActivitySmart.this, R.anim.push_left_out);

		    viewFlipper.setInAnimation(inFromRight);
		    viewFlipper.setOutAnimation(outToLeft);
		    // Steps back one child only, using the XML push animations.
		    viewFlipper.showPrevious();
		}

	    });
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Same lookup as a group click but for the tapped child category, and here the view flips even
     * when no entries are linked, showing an empty list.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
	    int groupPosition, int childPosition, long id) {

		List<Category> theChildren = childItems.get(groupPosition);
        List<Domain> domaineTraites;
        ArrayList<Traite> theNeededTraites = new ArrayList<Traite>();

        TraiteDao2 td = new TraiteDao2(getApplicationContext());
        DomaineHasTraitesDao dht = new DomaineHasTraitesDao(getApplicationContext());
        dht.open();
        domaineTraites = dht.findByDomaine(theChildren.get(childPosition).id);
        td.open();
        for(int i = 0; i < domaineTraites.size(); ++i) {
            theNeededTraites.add((Traite)(td.findById(domaineTraites.get(i).code)));
        }
        // Both DAOs close only after every findById has run, before sorting.
        dht.close();
        td.close();
        Collections.sort(theNeededTraites, new Comparator(){
        @Override
        public int compare(Object o1, Object o2) {
            Traite em1 = (Traite) o1;
            Traite em2 = (Traite) o2;
            return em1.libelle.toLowerCase().compareTo(em2.libelle.toLowerCase());
        }
    });

        TraiteAdapter ta = new TraiteAdapter(DomainesActivitySmart.this, 2131297301,
                theNeededTraites);
        traitesList.setAdapter(ta);

        titleView.setText(theChildren.get(childPosition).label);

        viewFlipper.setInAnimation(DomainesActivitySmart.inFromRightAnimation());
        viewFlipper.setOutAnimation(DomainesActivitySmart.outToLeftAnimation());
        viewFlipper.showNext();

        // Returning false leaves the click unconsumed.
        return false;
    }

    /**
     * Slides a view in from one parent width to the right (x +1.0) to its place (0.0) over 500 ms,
     * speeding up as it goes.
     */
    public static Animation inFromRightAnimation() {

        Animation inFromRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromRight.setDuration(500);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }

    /**
     * Counterpart of inFromRightAnimation: moves the outgoing view from its place to one parent
     * width left (x -1.0) in 500 ms.
     */
    public static Animation outToLeftAnimation() {

        Animation outtoLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        outtoLeft.setDuration(500);
        outtoLeft.setInterpolator(new AccelerateInterpolator());
        return outtoLeft;
    }

    /**
     * Back always returns true, so it never closes this activity. On a later child it returns to
     * child 0, and on child 0 it does nothing. Any other key returns false, unhandled here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	if (keyCode == KeyEvent.KEYCODE_BACK) {
	    if(viewFlipper.getDisplayedChild() != 0) {
		Animation inFromRight = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
		Animation outToLeft = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
		viewFlipper.setInAnimation(inFromRight);
		viewFlipper.setOutAnimation(outToLeft);
		// Jumps straight to child 0, so this works even when the current child is more than one
		// flip away from it.
		viewFlipper.setDisplayedChild(0);
	    }
	    return true;
	}
	return false;
    }

}
