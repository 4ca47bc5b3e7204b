/*
 * Shows a two-pane browser of treatises grouped by domain: on one side an expandable list of root
 * domains with their sub-domains, on the other a sorted list of treatise titles. onCreate loads
 * every root, its children and the treatise codes linked to each into parallel lists indexed by
 * group position, then preselects group 0. Group and child clicks change the background by domain
 * id and refill the title list through the shared labels list and itemAdapter. A title click
 * resolves the title back to a treatise id and opens its detail screen. Header buttons jump to
 * other screens, while messageHandler receives numbered messages to show dialogs, re-enable the
 * account icon or build the help popup.
 */
package com.emc.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.download.AnalyticsTracker;
import app.download.AutoUpdatePopup;
import app.language.AppUtils;
import app.language.AutoUpdateScheduler;
import app.language.DomainesCloseClickListener;
import app.language.DomainesDismissListener;
import app.language.UpdateChecker;
import app.model.Category;
import app.model.Domain;
import app.support.AuthHelper;
import app.support.LanguageManager;
import app.support.PreferenceStore;
import app.ui.ArticleActionPopup;
import app.ui.HighlightExpandableAdapter;
import app.database.DomaineDao;
import app.database.DomaineHasTraitesDao;
import app.database.TraiteDao2;
import app.update.ConnexionCheck;

import com.emc.BaseExpandableListActivityStatus;
import com.emc.R;
import com.emc.adapter.RealViewSwitcher;
import com.emc.model.Traite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This activity displays a view allowing the user to choose a domain code that will be displayed in the next activity.
 * It uses a listview and displays categories and subcategories concerning the domain code.
 *
 */
public class DomainesActivity extends BaseExpandableListActivityStatus {

	@Override
	public void attachBaseContext(Context base) {
		// Wraps the base context with the locale read from the stored "language" preference before
		// the activity is attached, so the layout and strings loaded in onCreate resolve in that
		// language.
		super.attachBaseContext(LanguageManager.getInstance().applyLocale(base, LanguageManager.getInstance().languageFromCode(PreferenceStore.getInstance().getString(base, "language"))));
	}

	//navigation buttons
	public ImageView logoImage,accountImage;
	public Button monEmcButton,searchButton,azButton,toolbarButton;
	public LinearLayout backgroundLayout;

	public ImageView homeImage,menuImage;

	/**
	 * Titles currently shown in the right-hand list, sorted case-insensitively; the item click
	 * handler indexes into this list by position, which lines up with the adapter only because the
	 * adapter is refilled from it in the same order.
	 */
	public ArrayList<String> labels=null;
	/**
	 * Scratch list reused while building labelsByGroup: a fresh instance is created for each root
	 * domain and stored, so after onCreate it refers to the last group's codes.
	 */
	public ArrayList<String> traiteIds=null;

	/**
	 * Shown by message 2 of messageHandler; the dialog field below is shown by message 1.
	 */
	public AlertDialog.Builder dialogBuilder;

	public ListView listView;
	public ArrayAdapter<String> itemAdapter;

	public ExpandableListView expandableListView;
	public HighlightExpandableAdapter groupAdapter;

	/**
	 * categories, subCategories and labelsByGroup are parallel: index i in each refers to the same
	 * root domain, so subCategories.get(i) holds its children and labelsByGroup.get(i) the
	 * treatise codes gathered from that root and its children.
	 */
	public List<Category> categories;
	public List<List<Category>> subCategories;
	public ArrayList<List<String>> labelsByGroup;

	/**
	 * Help popup built by message 10, dropped in onDestroy.
	 */
	public AutoUpdatePopup helpPopup;

	public AlertDialog dialog;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.domaines_tablet);

		AnalyticsTracker.getInstance().logScreen("/3.4.6/domaines");
		
		this.azButton=(Button)this.findViewById(R.id.azbutton);
		this.toolbarButton = (Button) this.findViewById(R.id.retraitei);
		this.listView=(ListView)this.findViewById(R.id.domainesListView);
		this.homeImage=(ImageView)this.findViewById(R.id.homeImage);
		this.logoImage = (ImageView)this.findViewById(R.id.logoImage);
		this.monEmcButton=(Button)this.findViewById(R.id.mesTraites);
		this.searchButton=(Button)this.findViewById(R.id.researchButton);
		this.backgroundLayout=(LinearLayout)this.findViewById(R.id.backGroundLayout);

		this.homeImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent homeScreen = new Intent(getApplicationContext(), EMCTabletActivity.class);
				// CLEAR_TOP with SINGLE_TOP returns to an existing home activity in the task
				// instead of stacking a new one; this screen finishes either way.
				homeScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				homeScreen.putExtra("fromApp", "");
				startActivity(homeScreen);
				finish();
			}
		});

		// The logo behaves exactly like the home icon.
		this.logoImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent homeScreen = new Intent(getApplicationContext(), EMCTabletActivity.class);
				homeScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				homeScreen.putExtra("fromApp", "");
				startActivity(homeScreen);
				finish();
			}
		});

		// Each header button starts its target screen and finishes this activity, so pressing back
		// does not return here.
		this.azButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent traiteazIntent = new Intent(getApplicationContext(), TraiteAZActivity.class);
				startActivity(traiteazIntent);
				finish();
			}
		});

		monEmcButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mestraite = new Intent(getApplicationContext(), MonEmcActivity.class);
				mestraite.putExtra("mestaites", "");
				mestraite.putExtra("fromApp", "");
				startActivity(mestraite);
				finish();
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent recherche = new Intent(getApplicationContext(), RechercherActivity.class);
				recherche.putExtra("rechercheDansTraiteID", "");
				recherche.putExtra("rechercheDansTraiteLibelle", "");
				recherche.putExtra("rechercherHome", "");
				// Reads the static switchAbonnement of EMCTabletActivity; its checked state
				// becomes the "filtrage" extra.
				recherche.putExtra("filtrage", EMCTabletActivity.switchAbonnement.isChecked());
				startActivity(recherche);
				finish();
			}
		});

		this.accountImage = (ImageView) this.findViewById(R.id.accountImage);
		dialogBuilder = new AlertDialog.Builder(this);
		// An empty dialog built from a separate builder, distinct from dialogBuilder.
		dialog = (new AlertDialog.Builder(this)).create();

		this.accountImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Disabled at once so repeated taps do nothing; on the SSO path it stays disabled
				// until something re-enables it, such as message 9 on messageHandler, while when
				// connected it is re-enabled right away and the account menu is anchored to the
				// icon.
				accountImage.setEnabled(false);
				if (!AppUtils.getConnectedState(getApplicationContext())) {
					AuthHelper.ssoLogin(DomainesActivity.this);

				} else {
					accountImage.setEnabled(true);
					final ArticleActionPopup popup = new ArticleActionPopup(getApplicationContext(), 17);
					popup.showTraiteMenu(null, DomainesActivity.this, null, null, messageHandler, accountImage);
					popup.showAtAnchorPlain(v);
				}
			}
		});

		this.menuImage = (ImageView) findViewById(R.id.menuImage);
		this.menuImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final ArticleActionPopup actionPopup = new ArticleActionPopup(getApplicationContext(), 17);
				// The popup receives messageHandler, whose numbered cases appear at the end of
				// this class.
				actionPopup.showHelpMenu(DomainesActivity.this, messageHandler, menuImage);
				actionPopup.showAtAnchorPlain(v);
			}
		});

		// Loads the whole domain tree at once on the calling thread: the roots first, then for
		// each root its children and every treatise code linked to the root or to any of its
		// children.
		DomaineDao domaineDao = new DomaineDao(this);
		domaineDao.open();
		subCategories = new ArrayList<List<Category>>();
		labelsByGroup = new ArrayList<List<String>>();

		List<Traite> traitesofSubCategories = new ArrayList<Traite>();

		categories = domaineDao.findRoots();
		List<List<Traite>> traitesCat = new ArrayList<List<Traite>>();
		for(int i = 0; i < categories.size(); i++){
			// A new list per root, stored into labelsByGroup at the end of the iteration, so each
			// group owns its own codes.
			traiteIds = new ArrayList<String>();
			subCategories.add(domaineDao.findByParent( categories.get(i).id));

			DomaineHasTraitesDao domHasDao2 = new DomaineHasTraitesDao(getApplicationContext());
			domHasDao2.open();
			List<Domain> domaineHas2 = domHasDao2.findByDomaine(categories.get(i).id);
			// A code is appended only when the linear scan finds no equal entry already in
			// traiteIds; codes are stored as strings via +"", and the root's own codes come before
			// those of its children, in child order.
			for(int j = 0; j < domaineHas2.size(); j++){
				boolean isIn = false;
				for(int k = 0; k < traiteIds.size(); k++){
					if(traiteIds.get(k).equals(domaineHas2.get(j).code)){
						isIn = true;
					}
				}
				if(!isIn){
					traiteIds.add(domaineHas2.get(j).code+"");
				}
			}
			domHasDao2.close();

			// The DAO is closed after the root's links and reopened for the children's links, and
			// closed again after that pass.
			domHasDao2.open();
			for (int j = 0; j < subCategories.get(i).size(); j++){
				List<Domain> domaineHasT = domHasDao2.findByDomaine(subCategories.get(i).get(j).id);
				for(int k = 0; k < domaineHasT.size(); k++){
					boolean isIn = false;
					for(int l = 0; l < traiteIds.size(); l++){
						if(traiteIds.get(l).equals(domaineHasT.get(k).code)){
							isIn = true;
						}
					}
					if(!isIn){
						traiteIds.add(domaineHasT.get(k).code+"");
					}
				}
			}
			domHasDao2.close();

			// Index i of labelsByGroup now matches categories.get(i); for roots [A, B], entry 1
			// holds B's codes followed by the codes found on B's children.
			labelsByGroup.add(traiteIds);
		}

		domaineDao.close();
		// Starts empty; the adapter created next keeps this list instance, and later refills go
		// through itemAdapter.clear and add rather than through the labels field, which gets
		// reassigned.
		this.labels = new ArrayList<String>();

		listView = (ListView)this.findViewById(R.id.domainesListView);
		itemAdapter = new ArrayAdapter<String>(this, R.layout.articlelistview_library, labels);
		listView.setAdapter(itemAdapter);
		listView.setSelector(R.drawable.listview_selector);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// One DAO per listener, opened and closed around each click.
			TraiteDao2 traiteDao = new TraiteDao2(getApplicationContext());

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int arg2, long arg3) {
				Intent ficheTraiteIntent = new Intent(DomainesActivity.this, FicheTraiteActivity.class);

				traiteDao.open();
				// Maps the clicked position back to a title through labels, then looks up the
				// treatise by that title; the id passed as the "label" extra is that of whichever
				// treatise findByLibelle returns.
				ficheTraiteIntent.putExtra("label", traiteDao.findByLibelle(labels.get(arg2)).id+"");
				ficheTraiteIntent.putExtra("ecran", "fichetraite");
				traiteDao.close();

				// precedant names this screen as the origin; unlike the header buttons, this
				// activity is not finished, so back returns to the list.
				ficheTraiteIntent.putExtra("precedant", "DomainesActivity");
				startActivity(ficheTraiteIntent);
			}

		});

		expandableListView = getExpandableListView();
		// Null removes the default expand arrow.
		expandableListView.setGroupIndicator(null);
		groupAdapter = new HighlightExpandableAdapter(this, categories, subCategories);

		expandableListView.setAdapter(groupAdapter);
		expandableListView.setSelector(R.drawable.expandable_listview_selector);

		expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
			}

		});

		expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {
			}

		});

		// Child clicks are handled by onChildClick below.
		expandableListView.setOnChildClickListener(this);

		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			TraiteDao2 traiteDao = new TraiteDao2(getApplicationContext());
			DomaineHasTraitesDao domHasDao = new DomaineHasTraitesDao(getApplicationContext());

			@SuppressLint("LongLogTag")
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
										int groupPosition, long id) {				
				// Selects the group and clears any child highlight with -1; the adapter is told to
				// redraw after each change.
				groupAdapter.selectedGroup = groupPosition;
				groupAdapter.notifyDataSetChanged();
				groupAdapter.selectedChild = -1;
				groupAdapter.notifyDataSetChanged();
				for(int i=0; i < parent.getCount(); i++) {
					if((i != groupPosition))
						v.setBackgroundColor(Color.rgb(57, 57, 57));
				}

				// Background by domain id: ids 1 to 4 use dom_1 to dom_4, ids 5, 6 and 7 use
				// dom_6, dom_7 and dom_8, and any other id falls back to dom_1; a root with id 5
				// gets dom_6. The same mapping is repeated in onCreate and onChildClick.
				switch(categories.get(groupPosition).id){

					case 1:
						backgroundLayout.setBackgroundResource(R.drawable.dom_1);
						break;
					case 2:
						backgroundLayout.setBackgroundResource(R.drawable.dom_2);
						break;
					case 3:
						backgroundLayout.setBackgroundResource(R.drawable.dom_3);
						break;
					case 4:
						backgroundLayout.setBackgroundResource(R.drawable.dom_4);
						break;
					case 5:
						backgroundLayout.setBackgroundResource(R.drawable.dom_6);
						break;
					case 6:
						backgroundLayout.setBackgroundResource(R.drawable.dom_7);
						break;
					case 7:
						backgroundLayout.setBackgroundResource(R.drawable.dom_8);
						break;
					default:
						backgroundLayout.setBackgroundResource(R.drawable.dom_1);
						break;
				}

				// Rebuilds the titles from the group's precomputed codes with one findById per
				// code; the get(0) on the next lines requires the group to hold at least one code,
				// otherwise IndexOutOfBoundsException is thrown.
				labels = new ArrayList<String>();
				traiteDao.open();
				Traite traiteTest = traiteDao.findById(labelsByGroup.get(groupPosition).get(0));
				String labelsString="";
				if(traiteTest==null) {
					labelsString=traiteDao.findAll().get(0).id+"";

				}

				for(int i=0;i<labelsByGroup.get(groupPosition).size();i++){
					labelsString=labelsByGroup.get(groupPosition).get(i)+"";
					labels.add(traiteDao.findById(labelsByGroup.get(groupPosition).get(i)).libelle);
				}


				// Sorted before being copied into the adapter, so positions in labels and in the
				// list view stay aligned for the item click handler.
				Collections.sort(labels, String.CASE_INSENSITIVE_ORDER);
				itemAdapter.clear();
				if (labels!=null && labels.size()>0) {
					itemAdapter.notifyDataSetChanged();
					for (int i=0; i<labels.size(); i++){
						itemAdapter.add(labels.get(i));
					}
				}
				itemAdapter.notifyDataSetChanged();

				traiteDao.close();

				// false lets ExpandableListView carry on with its default expand or collapse of
				// the group.
				return false;
			}

		});

		try{
			// Preselects the first root as if it had been clicked; with no roots,
			// categories.get(0) throws and the catch leaves the layout's own background.
			this.groupAdapter.selectedGroup = 0;
			this.groupAdapter.notifyDataSetChanged();
			switch(categories.get(0).id){

				case 1:
					backgroundLayout.setBackgroundResource(R.drawable.dom_1);
					break;
				case 2:
					backgroundLayout.setBackgroundResource(R.drawable.dom_2);
					break;
				case 3:
					backgroundLayout.setBackgroundResource(R.drawable.dom_3);
					break;
				case 4:
					backgroundLayout.setBackgroundResource(R.drawable.dom_4);
					break;
				case 5:
					backgroundLayout.setBackgroundResource(R.drawable.dom_6);
					break;
				case 6:
					backgroundLayout.setBackgroundResource(R.drawable.dom_7);
					break;
				case 7:
					backgroundLayout.setBackgroundResource(R.drawable.dom_8);
					break;
				default:
					backgroundLayout.setBackgroundResource(R.drawable.dom_1);
					break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		labels = new ArrayList<String>();
		TraiteDao2 traiteDao = new TraiteDao2(getApplicationContext());
		DomaineHasTraitesDao domHasDao = new DomaineHasTraitesDao(getApplicationContext());
		traiteDao.open();
		Traite traiteTest =null;


		// Fills the title list for group 0 the same way the group click handler does; the size
		// check skips this when there are no roots, leaving the list empty.
		if(labelsByGroup.size()>0) { traiteTest=traiteDao.findById(labelsByGroup.get(0).get(0));	
			String labelsString="";
			if(traiteTest==null) {
				labelsString=traiteDao.findAll().get(0).id+"";

			}

			for(int i=0; i < labelsByGroup.get(0).size(); i++){
				labelsString=labelsByGroup.get(0).get(i)+"";
				labels.add(traiteDao.findById(labelsByGroup.get(0).get(i)).libelle);
			}

		}

		Collections.sort(labels, String.CASE_INSENSITIVE_ORDER);
		itemAdapter.clear();
		if (labels!=null && labels.size()>0) {
			itemAdapter.notifyDataSetChanged();
			for (int i=0; i<labels.size(); i++){
				itemAdapter.add(labels.get(i));
			}
		}
		itemAdapter.notifyDataSetChanged();
		// Rebinds the same adapter instance, already filled by the lines above.
		listView.setAdapter(itemAdapter);
		traiteDao.close();

	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onContentChanged()
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
	}

	/**
	 * Highlights the clicked sub-domain and lists the labels of its traites.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Highlights the child and its group; unlike a group click, the titles come straight from
		// the sub-domain's own links rather than from labelsByGroup, with no duplicate check.
		groupAdapter.selectedChild = childPosition;
		groupAdapter.notifyDataSetChanged();
		groupAdapter.selectedGroup = groupPosition;
		groupAdapter.notifyDataSetChanged();

		switch(categories.get(groupPosition).id){

			case 1:
				backgroundLayout.setBackgroundResource(R.drawable.dom_1);
				break;
			case 2:
				backgroundLayout.setBackgroundResource(R.drawable.dom_2);
				break;
			case 3:
				backgroundLayout.setBackgroundResource(R.drawable.dom_3);
				break;
			case 4:
				backgroundLayout.setBackgroundResource(R.drawable.dom_4);
				break;
			case 5:
				backgroundLayout.setBackgroundResource(R.drawable.dom_6);
				break;
			case 6:
				backgroundLayout.setBackgroundResource(R.drawable.dom_7);
				break;
			case 7:
				backgroundLayout.setBackgroundResource(R.drawable.dom_8);
				break;
			default:
				backgroundLayout.setBackgroundResource(R.drawable.dom_1);
				break;
		}

		labels = new ArrayList<String>();
		TraiteDao2 traiteDao = new TraiteDao2(getApplicationContext());
		DomaineHasTraitesDao domHasDao = new DomaineHasTraitesDao(getApplicationContext());
		domHasDao.open();
		// Indexing subCategories by group and child position works because the adapter was built
		// from these same lists in onCreate, so both share one order.
		List<Domain> domaineHas = domHasDao.findByDomaine(subCategories.get(groupPosition).get(childPosition).id);
		traiteDao.open();
		for(int i=0; i < domaineHas.size(); i++){
			// Each linked code is resolved with findById and its libelle appended as a string.
			labels.add(traiteDao.findById(domaineHas.get(i).code).libelle+"");
		}
		domHasDao.close();
		traiteDao.close();

		Collections.sort(labels, String.CASE_INSENSITIVE_ORDER);
		itemAdapter.clear();
		if (labels!=null && labels.size()>0) {
			itemAdapter.notifyDataSetChanged();
			for (int i=0; i<labels.size(); i++){
				itemAdapter.add(labels.get(i));
			}
		}
		itemAdapter.notifyDataSetChanged();

		// false leaves the click to the list view's default handling.
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Releases drawable callbacks and listeners that reference this activity, drops the loaded
		// domain lists and asks the runtime for a collection; both icons need a drawable here,
		// since getDrawable() is dereferenced directly.
		this.accountImage.getDrawable().setCallback(null);
		this.menuImage.getDrawable().setCallback(null);
		this.accountImage.setOnClickListener(null);
		this.menuImage.setOnClickListener(null);
		helpPopup = null;
		subCategories = null;
		labelsByGroup = null;
		categories = null;

		System.gc();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();

		// fromOwnActivity is inherited from BaseExpandableListActivityStatus; when it is false,
		// resuming sends user parameters, may run a connection check and starts the auto-update
		// check.
		if(!fromOwnActivity){

			if (AppUtils.getConnectedState(getApplicationContext())) {
				// Sends the stored user mail when connected, otherwise null.
				AppUtils.sendParamsToMobPlus(getApplicationContext(), AppUtils.usermail);
			}else{
				AppUtils.sendParamsToMobPlus(getApplicationContext(), null);
			}
		}
		// The connection check runs only when getLastUserConnexion returns a non-empty value and
		// the resume is not from this app's own activity.
		if(!AppUtils.getLastUserConnexion(getApplicationContext()).equals("") && !fromOwnActivity){

			ConnexionCheck connexionCheck = new ConnexionCheck(getApplicationContext(), DomainesActivity.this, null, null, "", null, messageHandler, false);
			connexionCheck.checkConnexion();
		}

		if(!fromOwnActivity){
			// Both callbacks are empty, so the outcome of the update check is not acted on here.
			AutoUpdateScheduler.startAutoUpdate(DomainesActivity.this, false, new UpdateChecker.UpdateCallback() {
				@Override
				public void onSuccess() {}
				@Override
				public void onFailure() {}
			});
		}

	}

	/**
	 * Creates the animation sliding in from the right
	 *
	 * @return Animation The animation in question
	 */
	public static Animation inFromRightAnimation() 
	{
		// Starts one full parent width to the right (+1.0) and ends at the resting position (0.0)
		// with no vertical move, over 500 ms; AccelerateInterpolator makes it start slowly and
		// speed up.
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
		);
		inFromRight.setDuration(500);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	/**
	 * Creates the animation from right to left
	 *
	 * @return Animation The animation in question
	 */
	public static Animation outToLeftAnimation() {
		// Moves from the resting position to one full parent width to the left (-1.0), also over
		// 500 ms and accelerating; paired with inFromRightAnimation it gives a right-to-left
		// slide.
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
		);
		outtoLeft.setDuration(500);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;

	}
	
	/**
	 * Created in a field initializer, so it exists before onCreate passes it to the popups, and it
	 * binds to the Looper of the thread constructing the activity. Each case posts a Runnable back
	 * onto this same handler, so the work runs on a later pass of that looper rather than inside
	 * handleMessage; unlisted codes are ignored.
	 */
	public Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

				// Code 0 posts an empty Runnable and has no visible effect.
				case 0:
					messageHandler.post(new Runnable() {
						public void run() {
						}
					});
					break;

				case 1:

					messageHandler.post(new Runnable() {
						public void run() {
							dialog.show();
						}
					});
					break;

				case 2:
					messageHandler.post(new Runnable() {
						public void run() {
							dialogBuilder.show();
						}
					});
					break;

				// Code 9 re-enables the account icon that its click listener disables.
				case 9:
					messageHandler.post(new Runnable() {
						public void run() {
							accountImage.setEnabled(true);
						}
					});

					break;

				// Code 10 builds and shows the help tutorial popup.
				case 10:
					messageHandler.post(new Runnable() {
						public void run() {
							// Disabled before the popup is built; nothing in this block re-enables
							// it, including when an exception is swallowed below.
							menuImage.setEnabled(false);
							try{
								LayoutInflater layoutInflater = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);  
								View popupView;
								ImageView imageHome, imageNext, imagePrev, imageIcon;
								TextView legend, textVersion;
								Button button;

								popupView = layoutInflater.inflate(R.layout.popup_help, (ViewGroup)findViewById(R.id.popup_element));

								// Sized to match the parent in both directions.
								helpPopup = new AutoUpdatePopup(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);  
								// The anchor view is looked up by a raw numeric resource id; the
								// popup is shown with no gravity at offset 0,0.
								View rootView = findViewById(2131296944); 

								helpPopup.setAnimationStyle(R.style.Animation_domainePopup);
								// Auto-update is turned off before the help is shown.
								AppUtils.disableAutoUpdate(getApplicationContext());
								helpPopup.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, 0);
								AutoUpdatePopup popup = helpPopup;
								DomainesDismissListener dismissListener = new DomainesDismissListener(DomainesActivity.this);
								// the popup listens to its own dismissal and forwards it to the stored listener
								popup.setOnDismissListener(popup);
								popup.dismissListener = dismissListener;

								imageHome = (ImageView)popupView.findViewById(R.id.imageHome);
								imageNext = (ImageView)popupView.findViewById(R.id.imageNext);
								imagePrev = (ImageView)popupView.findViewById(R.id.imagePrev);
								legend = (TextView)popupView.findViewById(R.id.legend);
								textVersion = (TextView)popupView.findViewById(R.id.versionText);
								// The version text is the same fixed string used in the analytics
								// screen path.
								textVersion.setText("3.4.6");
								imageHome.setBackgroundResource(2131165906);
								legend.setText(getApplicationContext().getString(R.string.help_message3));

								// RealViewSwitcher is given the home, next and previous images
								// plus the legend; the three pages added below become its children
								// in order.
								ViewGroup viewSwitcher = new RealViewSwitcher(getApplicationContext(), imageHome, imageNext, imagePrev, legend);

								imageIcon = new ImageView(getApplicationContext());
								// Each page is a centred LinearLayout holding one image chosen for
								// the current language: home first, then navigation, then search.
								imageIcon.setBackgroundResource(AppUtils.getHelpHomeDrawable(LanguageManager.getInstance().currentLanguage));

								imageIcon.setLeft(70);
								imageIcon.setRight(70);
								LinearLayout helpHomeLayout = new LinearLayout(getApplicationContext());
								helpHomeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
								helpHomeLayout.setGravity(Gravity.CENTER);
								helpHomeLayout.addView(imageIcon);


								imageIcon = new ImageView(getApplicationContext());
								imageIcon.setBackgroundResource(AppUtils.getHelpNavigateDrawable(LanguageManager.getInstance().currentLanguage));

								imageIcon.setLeft(70);
								imageIcon.setRight(70);
								LinearLayout helpNextLayout = new LinearLayout(getApplicationContext());
								helpNextLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
								helpNextLayout.setGravity(Gravity.CENTER);
								helpNextLayout.addView(imageIcon);


								imageIcon = new ImageView(getApplicationContext());
								imageIcon.setBackgroundResource(AppUtils.getHelpSearchDrawable(LanguageManager.getInstance().currentLanguage));

								imageIcon.setLeft(70);
								imageIcon.setRight(70);
								LinearLayout helpPrevLayout = new LinearLayout(getApplicationContext());
								helpPrevLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
								helpPrevLayout.setGravity(Gravity.CENTER);
								helpPrevLayout.addView(imageIcon);


								viewSwitcher.addView(helpHomeLayout);
								viewSwitcher.addView(helpNextLayout);
								viewSwitcher.addView(helpPrevLayout);


								FrameLayout frame = (FrameLayout)popupView.findViewById(R.id.frameSwitcher);
								frame.addView(viewSwitcher);
								button = (Button)popupView.findViewById(R.id.helpContinueButton);
								// The continue button closes the tutorial through a listener that
								// holds this activity.
								button.setOnClickListener(new DomainesCloseClickListener(DomainesActivity.this));

							}catch (Exception e) {
								// Any failure while building the popup is printed and otherwise
								// ignored.
								e.printStackTrace(); 
							}

						}
					});
					break;

			}
		}
	};
}
