/*
 * Builds and runs the tablet home screen. onCreate pins the font scale to 1.0 and applies the
 * stored language. It then inflates the layout and wires the search bar, the subscription switch,
 * the paged titles with their dot indicator, the navigation tiles, the update tiles and three
 * popups. The connected state from AppUtils.getConnectedState decides whether the online or the
 * offline layout is shown, and whether loadTraites fills the horizontal list of traites. onResume
 * runs that check again each time the screen comes back. Each popup is shown after auto update is
 * disabled, and its dismissal goes through AutoUpdatePopup.dismissListener. The handler field lets
 * other components ask this activity to show loadingDialog or the help overlay.
 */
package com.emc.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.download.AnalyticsTracker;
import app.download.AutoUpdatePopup;
import app.download.TraiteDownloader;
import app.language.AppUtils;
import app.language.AutoUpdateScheduler;
import app.language.TabletCloseClickListener;
import app.language.TabletDismissListener;
import app.language.UpdateChecker;
import app.model.CategoryItem;
import app.model.Favorite;
import app.model.lang.Language;
import app.database.ArticleDao;
import app.database.ChapitreDao;
import app.database.ContentSync;
import app.database.TraiteDao2;
import app.support.AuthHelper;
import app.support.LanguageManager;
import app.support.PreferenceStore;
import app.ui.ArticleActionPopup;
import app.ui.ItemClickCallback;
import app.ui.StringPagerAdapter;
import app.ui.TraiteRecyclerAdapter;
import app.update.ConnexionCheck;
import app.update.ConnexionChecker;
import app.update.LaunchMessageChecker;
import app.update.PurchaseSyncer;
import app.util.ScreenUtils;
import app.push.PushController;
import app.push.PushManager;

import com.emc.BaseActivityStatus;
import com.emc.adapter.RealViewSwitcher;
import com.emc.model.Article;
import com.emc.model.Traite;
import com.emc.smartphone.MainSmartphone;
import com.melvirex.activity.PushFragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EMCTabletActivity extends BaseActivityStatus{
	
	/**
	 * Ids of the items returned by ContentSync.findNewItems. This list is rebuilt on every
	 * loadTraites call and then passed to TraiteDao2.findByIds.
	 */
	public ArrayList<String> traiteIds = new ArrayList<String>();
	/**
	 * Adapter bound to recyclerTraites. loadTraites replaces it on each call, and its item
	 * listener opens the tapped traite.
	 */
	public TraiteRecyclerAdapter traitesAdapter;

	public AutoUpdatePopup helpPopup;
	public AutoUpdatePopup italianPopup;
	/**
	 * Sorted list behind the adapter. The item listener reads this field by position, so it must
	 * stay in the order the adapter shows.
	 */
	public List<Traite> traites = new ArrayList();
	public AutoUpdatePopup inscriptionPopup;
	/**
	 * Created once in onCreate and handed to ConnexionChecker, which uses it for the inscription
	 * flow.
	 */
	public AlertDialog errorDialog;
	/**
	 * Created once in onCreate. The handler shows it when it receives message 0.
	 */
	public ProgressDialog loadingDialog;
	public static Boolean hasPendingFlag;
	public TextView textAbonnement;
	public TextView textDecouvrir;
	/**
	 * Static, so it outlives this instance. onCreate puts it into the search bar, and both search
	 * paths append it to the analytics path. The search itself uses the bar's current text
	 * instead.
	 */
	public static String searchText = "";



	public Button btnWebSite;
	public Button btnSsoLogin;
	public Button btnMonEmc;
	public Button btnRecherche;
	public Button btnInscription;
	public Button btnDomaines;
	public Button btnTraiteAZ;
	/**
	 * Static. The left menu click sets it to true right after the menu popup is shown.
	 */
	public static boolean menuOpened;
	/**
	 * Static lists. onCreate, onResume and onPause each replace them with new empty lists.
	 */
	public static List<LinearLayout> linearHome;
	public static List<ImageView> imageHome;
	public ImageView imageHelp;
	public TextView textDateUpdate;
	public TextView textUpdateStatus;
	public TextView textMonEmc;
	public ImageView imageUpdateIcon;
	public ImageView imageUpdateStatus;
	public ImageView imageMenuLeft;
	/**
	 * Static. It is checked and visible only while connected. Its state picks the search hint and
	 * is sent as the "filtrage" extra.
	 */
	public static SwitchCompat switchAbonnement;
	public TextView searchLabel;
	public AutoCompleteTextView searchBar;
	public ConstraintLayout layoutUpdate;
	public ConstraintLayout layoutUpdateAlt;
	public ConstraintLayout layoutOffline;
	public ConstraintLayout layoutOnline;
	public RelativeLayout layoutDomaines;
	public ConstraintLayout layoutDecouvrir;
	public LinearLayout layoutDots;
	/**
	 * One bullet TextView per pager page. The index in this array equals the page position.
	 */
	public TextView[] dots;
	/**
	 * Equal to pagerAdapter.getCount(). With the three titles added in onCreate, that is 3.
	 */
	public int dotCount;
	public LinearLayout layoutTraiteAZ;
	/**
	 * Static. dismissListener clears it when the inscription popup is cancelled.
	 */
	public static boolean inscriptionOpen;
	public ViewPager viewPager;
	public StringPagerAdapter pagerAdapter;
	public ArrayList<String> pageTitles;
	public RecyclerView recyclerTraites;
	public LinearLayoutManager layoutManager;

@Override
public void onCreate(Bundle savedInstanceState)
{
	// The whole screen is set up here, and the order matters. The font and locale are applied
	// before setContentView. The views are then looked up, and the listeners are attached after
	// the views they use exist.
	Configuration configuration;
	DisplayMetrics metrics;
	
	super.onCreate(savedInstanceState);

	// Setting fontScale to 1.0 and recomputing scaledDensity from density makes sp units render
	// like dp, so the system text size setting does not change this layout. For example, with
	// density 2.0, scaledDensity becomes 1.0 × 2.0 = 2.0.
	configuration =this.getResources().getConfiguration();
	(configuration).fontScale =1.0f;
	
	metrics = this.getResources().getDisplayMetrics();
	((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
	metrics.scaledDensity = configuration.fontScale * metrics.density;
	this.getBaseContext().getResources().updateConfiguration(configuration, metrics);

	// The stored "language" preference code is mapped through languageFromCode, and that
	// language's code is passed to setAppLocale. This runs before setContentView, so the layout is
	// inflated after the locale call.
	AppData.getInstance().setAppLocale(this, LanguageManager.getInstance().languageFromCode(PreferenceStore.getInstance().getString(this, "language")).code);

	AppData application = ((AppData)this.getApplication());
	PushController.getInstance().handleAlert(this);
	((KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("keyguard").disableKeyguard();
	// The static lists start empty for this instance.
	linearHome = new ArrayList();
	imageHome = new ArrayList();

	setContentView(2131492944);

	switchAbonnement =(SwitchCompat) this.findViewById(R.id.switchAbonnement);
	textAbonnement =(TextView) this.findViewById(R.id.textAbonnement);
	// This view is looked up on PushFragmentActivity.activity rather than on this activity.
	// loadTraites depends on it being found there.
	recyclerTraites =(RecyclerView) PushFragmentActivity.activity.findViewById(R.id.trailRecyclerView);

	// When connected, the switch starts checked and both it and its label are visible. Otherwise
	// the switch is unchecked and both are gone. The hint listener is attached later, so these
	// calls do not change the hint.
	if (AppUtils.getConnectedState(PushFragmentActivity.activity)) {
		switchAbonnement.setChecked(Boolean.valueOf(true));
		switchAbonnement.setVisibility(View.VISIBLE);
		textAbonnement.setVisibility(View.VISIBLE);
	} else {
		switchAbonnement.setChecked(Boolean.valueOf(false));
		switchAbonnement.setVisibility(View.GONE);
		textAbonnement.setVisibility(View.GONE);
	}

	viewPager =(this.findViewById(R.id.viewPager));
	// Three title strings feed the pager. Their count also sizes the dot indicator below.
	pageTitles = new ArrayList();
	pageTitles.add(this.getApplication().getString(2131755402));
	pageTitles.add(this.getApplication().getString(2131755403));
	pageTitles.add(this.getApplication().getString(2131755404));
	pagerAdapter = new StringPagerAdapter(pageTitles);
	viewPager.setAdapter(pagerAdapter);
	viewPager.setCurrentItem(0);
	// On each page change, every dot is first reset to the inactive colour, then the dot at
	// position is highlighted. position is always below dotCount, because dots is built from the
	// same adapter count.
	viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			int i = 0;
			while (i < dotCount) {
				dots[i].setTextColor(getResources().getColor(2131034462));
				i++;
			}
			dots[position].setTextColor(getResources().getColor(2131034393));
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	});

	layoutDots = (LinearLayout)this.findViewById(R.id.layoutDots);
	// Reading the count from the adapter keeps dots and pages the same length. The page listener
	// relies on this.
	dotCount = pagerAdapter.getCount();
	dots = new TextView[dotCount];

	// Each page gets a 30-size bullet character in the inactive colour, added left to right in
	// page order.
	for (int i = 0; i < dotCount; i++) {
		dots[i] = new TextView(this);
		dots[i].setText(Html.fromHtml("&#8226;"));
		dots[i].setTextSize(30.0f);
		dots[i].setTextColor(getResources().getColor(2131034462));
		layoutDots.addView(dots[i]);
	}

	// setCurrentItem(0) ran before the listener existed, so the first dot is highlighted here
	// directly.
	this.dots[0].setTextColor(getResources().getColor(2131034393));

	AnalyticsTracker.getInstance().logScreen("/3.4.6/accueil ");
	// When not connected, the screen slides in from the right. When connected, no animation is
	// used.
	if (!AppUtils.getConnectedState(getApplicationContext())) {
		this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	} else {
		this.overridePendingTransition(0, 0);
	}

	TraiteDownloader.getInstance().resumeIfNeeded(this);

	btnRecherche = this.findViewById(R.id.btnRecherche);
	searchLabel = this.findViewById(R.id.searchLabel);
	layoutTraiteAZ = ((LinearLayout) this.findViewById(R.id.layoutTraiteAZ));
	// The touch listener is attached only when the current layout contains this view.
	if (layoutTraiteAZ != null) {
		// ACTION_DOWN turns the label yellow and sets a pressed background that depends on
		// orientation. ACTION_UP restores white and the normal background, and opens
		// TraiteAZActivity. Returning true for every event keeps the view receiving the rest of
		// the gesture after ACTION_DOWN. Without it, ACTION_UP would never arrive.
		layoutTraiteAZ.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				TextView txtRemove = findViewById(R.id.txtTraiteAZ);
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						txtRemove.setTextColor(Color.YELLOW);
						if (getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
							layoutTraiteAZ.setBackgroundResource(2131165272);
						} else {
							layoutTraiteAZ.setBackgroundResource(2131165279);
						}
						break;
					}

					case MotionEvent.ACTION_UP: {
						txtRemove.setTextColor(Color.WHITE);
						Intent intent = new Intent(getApplicationContext(), TraiteAZActivity.class);
						startActivity(intent);
						if (getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
							layoutTraiteAZ.setBackgroundResource(2131165271);
						} else {
							layoutTraiteAZ.setBackgroundResource(2131165278);
						}
						break;
					}
				}
				return true;
			}
		});
	}
	layoutDomaines = ((RelativeLayout) this.findViewById(R.id.layoutDomaines));
	// Same press and release pattern as the traite list tile, but the release opens
	// DomainesActivity.
	if (layoutDomaines != null) {
		layoutDomaines.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				TextView txtRemove = findViewById(R.id.txtDomaines);

				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						txtRemove.setTextColor(Color.YELLOW);
						if (getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
							layoutDomaines.setBackgroundResource(2131165270);
						} else {
							layoutDomaines.setBackgroundResource(2131165291);
						}
						break;
					}

					case MotionEvent.ACTION_UP: {
						txtRemove.setTextColor(Color.WHITE);
						Intent intent = new Intent(getApplicationContext(), DomainesActivity.class);
						startActivity(intent);
						if (getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
							layoutDomaines.setBackgroundResource(2131165269);
						} else {
							layoutDomaines.setBackgroundResource(2131165290);
						}
						break;
					}
				}
				return true;
			}
		});
	}

	// Checked shows one search hint and unchecked shows another. searchBar is assigned just below,
	// before any toggle can reach this listener.
	switchAbonnement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			if (isChecked) {
				searchBar.setHint(getResources().getString(2131755551));
			} else {
				searchBar.setHint(getResources().getString(2131755554));
			}
		}
	});

	searchBar = ((AutoCompleteTextView) this.findViewById(com.garvirio.corelib.R.id.search_bar));
	// Restores the last static search text when the screen is created.
	searchBar.setText(searchText);
	searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Any of these EditorInfo actions starts a home search. The "filtrage" extra carries the
			// current subscription switch state.
			if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_GO) || (actionId == EditorInfo.IME_ACTION_SEND) || (actionId == EditorInfo.IME_ACTION_UNSPECIFIED)) {
				AnalyticsTracker.getInstance().logScreen("/3.4.6/recherche");
				AnalyticsTracker.getInstance().logScreen("/3.4.6/recherche/" + searchText);

				String strRecherche = searchBar.getText().toString();

				Intent goTo = new Intent(getApplicationContext(), RechercherActivity.class);
				goTo.putExtra("rechercheDansTraiteID", "");
				goTo.putExtra("rechercheDansTraiteLibelle", "");
				goTo.putExtra("rechercherHome", strRecherche);
				goTo.putExtra("filtrage", switchAbonnement.isChecked());
				startActivity(goTo);
				return true;
			}
			return false;
		}
	});

	// A tap on the trailing drawable of the search bar starts the search
	searchBar.setOnTouchListener(new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				TextView nText = (TextView)v;
				// The tap counts only if its x falls inside the end compound padding. For example,
				// with width 600 and end padding 80, x of 520 or more starts the search. Returning
				// false otherwise leaves normal text editing touches untouched.
				if (event.getX() >= nText.getWidth() - nText.getCompoundPaddingEnd()) {
					AnalyticsTracker.getInstance().logScreen("/3.4.6/recherche");
					AnalyticsTracker.getInstance().logScreen("/3.4.6/recherche/" + searchText);

					String strRecherche = searchBar.getText().toString();

					Intent goTo = new Intent(getApplicationContext(), RechercherActivity.class);
					goTo.putExtra("rechercheDansTraiteID", "");
					goTo.putExtra("rechercheDansTraiteLibelle", "");
					goTo.putExtra("rechercherHome", strRecherche);
					goTo.putExtra("filtrage", switchAbonnement.isChecked());
					startActivity(goTo);
					return true;
				}
			}
			return false;
		}
	});

	layoutDecouvrir = this.findViewById(R.id.layout_decouvrir);
	textDecouvrir = this.findViewById(R.id.decouvrir);
	// Looks up the article id from AppUtils.getIDArticleGratuit, then opens FicheTraiteActivity on
	// that article with the traite id of its chapter. Each DAO is opened and closed around one
	// lookup. If the article is not found, nothing happens.
	layoutDecouvrir.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			AnalyticsTracker.getInstance().logScreen("/3.4.6/decouvrerEMC");
			ArticleDao articleDao = new ArticleDao(getApplicationContext());
			articleDao.open();
			Article article = articleDao.findById(AppUtils.getIDArticleGratuit());
			articleDao.close();
			if (article != null) {
				ChapitreDao chapitreDao = new ChapitreDao(getApplicationContext());
				chapitreDao.open();
				CategoryItem traite = chapitreDao.findById(article.idChapitre);
				chapitreDao.close();
				Intent goTo = new Intent(EMCTabletActivity.this, FicheTraiteActivity.class);
				goTo.putExtra("label", "" + traite.traiteId);
				goTo.putExtra("ecran", "fichearticle");
				goTo.putExtra("idArticle", article.id);
				goTo.putExtra("precedant", "EMCTabletActivity");
				startActivity(goTo);
			}
		}
	});


	// For Spanish, the separator keeps its space but is not drawn, because INVISIBLE still takes
	// part in layout.
	if (LanguageManager.getInstance().currentLanguage.equals(Language.ESPAGNOL.code)) {
		this.findViewById(R.id.separator_talk).setVisibility(View.INVISIBLE);
	}
	btnWebSite = (Button)this.findViewById(R.id.webEmc);
	// The action depends on the current language. French opens NavigateurWebEMC, or shows an alert
	// when there is no internet. Italian shows a full-screen popup. Spanish removes the button and
	// clears its label. Any other language does nothing.
	btnWebSite.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			Intent WebEMC;

			if (LanguageManager.getInstance().currentLanguage.equals(Language.FRENCH.code)) {
				// The alert has one button, and that button only dismisses it.
				if (!AppUtils.checkInternetConnection(getApplicationContext())) {
					final AlertDialog alertDialog1 = new AlertDialog.Builder(EMCTabletActivity.this).create();

					alertDialog1.setTitle(getApplicationContext().getString(2131755106));
					alertDialog1.setMessage(getApplicationContext().getString(2131755128));
					alertDialog1.setButton(getApplicationContext().getString(2131755107), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							alertDialog1.dismiss();
						}
					});
					alertDialog1.show();
				} else {
					WebEMC = new Intent(EMCTabletActivity.this, NavigateurWebEMC.class);
					WebEMC.putExtra("URL", "http://www.publisher.example");
					WebEMC.putExtra("URL2", "");
					startActivity(WebEMC);
				}
			} else if (LanguageManager.getInstance().currentLanguage.equals(Language.ITALIEN.code)) {

				// Any exception while building the popup is printed, and the popup is not shown.
				try {
					LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

					ViewGroup container = (ViewGroup)findViewById(R.id.deleteAboutLayout);

					View layout = inflater.inflate(2131493068, container);

					// The popup covers the screen.
					int width = ViewGroup.LayoutParams.MATCH_PARENT;
					int height = ViewGroup.LayoutParams.MATCH_PARENT;

					italianPopup = new AutoUpdatePopup(layout, width, height, true);

					View rootView = findViewById(R.id.emc_layout);
					// Auto update is off while the popup shows. dismissListener turns it back on
					// when the popup is dismissed.
					AppUtils.disableAutoUpdate(getApplicationContext());
					italianPopup.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, 0);
					// The popup handles its own dismissal and forwards it to dismissListener
					italianPopup.setOnDismissListener(italianPopup);
					italianPopup.dismissListener = new AutoUpdatePopup.DismissListener() {
						@Override
						public void onDismiss() {
							AppUtils.enableAutoUpdate(getApplicationContext());
						}
					};

					// Dismissing here fires the popup's dismiss handling, which turns auto update
					// back on.
					final Button btnClose = layout.findViewById(R.id.btnClose);
					btnClose.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							btnWebSite.setEnabled(true);
							italianPopup.dismiss();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (LanguageManager.getInstance().currentLanguage.equals(Language.ESPAGNOL.code)) {
				// The button is disabled and removed from layout, so this branch runs at most once
				// per screen.
				btnWebSite.setClickable(false);
				btnWebSite.setEnabled(false);
				btnWebSite.setVisibility(View.GONE);
				TextView tv = findViewById(R.id.lblwebEmc);
				tv.setText("");
			}
		}
	});
	this.btnTraiteAZ = ((Button)this.findViewById(R.id.btnTraiteAZ));
	this.btnDomaines = ((Button)this.findViewById(R.id.btnDomaines));
	this.btnMonEmc = ((Button)this.findViewById(R.id.btnMonEmc));
	this.btnSsoLogin = ((Button)this.findViewById(R.id.btnSsoLogin));
	this.btnInscription = ((Button)this.findViewById(R.id.btnInscription));
	this.imageUpdateIcon = ((ImageView)this.findViewById(R.id.imageUpdateEmcIcon));

	TextView textRecherche = this.findViewById(R.id.recherche);
	TextView textDomaines = this.findViewById(R.id.listedesdomaines);
	TextView textCombien = this.findViewById(R.id.combien);
	TextView textTraite = this.findViewById(R.id.textTraite);
	textUpdateStatus = ((TextView)this.findViewById(R.id.textMiseAjour));
	imageUpdateStatus = ((ImageView)this.findViewById(R.id.imageMiseAjour));
	layoutUpdate = ((ConstraintLayout)this.findViewById(R.id.layoutInternet));
	textDateUpdate = ((TextView)this.findViewById(R.id.dateBdd));
	layoutUpdateAlt = ((ConstraintLayout)this.findViewById(R.id.layoutUpdateAlt));

	// The update date label is filled from the stored value before either update tile can be
	// tapped.
	setDateUpdate(AppUtils.getDateUpdate(getApplicationContext()));

	// Both dialogs are created once here. ConnexionChecker reuses errorDialog, and the handler
	// shows loadingDialog.
	errorDialog = new AlertDialog.Builder(this).create();
	loadingDialog = new ProgressDialog(this);
	new AlertDialog.Builder(this);

	layoutUpdate.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			AnalyticsTracker.getInstance().logScreen("/3.4.6/verification_mise_a_jour");

			// The flag is held during the update and cleared in both
			// callbacks. Only a failure refreshes the date label.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			System.out.println("FLAG_KEEP_SCREEN_ON ACTIVATED");

			// The screen stays on for the whole update. Both callbacks clear the flag, so it never
			// stays set after the update ends.
			UpdateChecker.updateEmc(EMCTabletActivity.this, true, new UpdateChecker.UpdateCallback() {
				@Override
				public void onSuccess() {
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					System.out.println("FLAG_KEEP_SCREEN_ON DESACTIVATED");
				}

				@Override
				public void onFailure() {
					if (textDateUpdate != null) {
						setDateUpdate(AppUtils.getDateUpdate(getApplicationContext()));
					}
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					System.out.println("FLAG_KEEP_SCREEN_ON DESACTIVATED");
				}
			});
		}
	});

	// Same flow as layoutUpdate: keep the screen on, run updateEmc, and clear the flag in either
	// callback.
	layoutUpdateAlt.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			AnalyticsTracker.getInstance().logScreen("/3.4.6/verification_mise_a_jour");

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			System.out.println("FLAG_KEEP_SCREEN_ON ACTIVATED");

			UpdateChecker.updateEmc(EMCTabletActivity.this, true, new UpdateChecker.UpdateCallback() {
				@Override
				public void onSuccess() {
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					System.out.println("FLAG_KEEP_SCREEN_ON DESACTIVATED");
				}

				@Override
				public void onFailure() {
					if (textDateUpdate != null) {
						setDateUpdate(AppUtils.getDateUpdate(getApplicationContext()));
					}
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					System.out.println("FLAG_KEEP_SCREEN_ON DESACTIVATED");
				}
			});
		}
	});
	layoutUpdateAlt.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			AnalyticsTracker.getInstance().logScreen("/3.4.6/verification_mise_a_jour");

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			System.out.println("FLAG_KEEP_SCREEN_ON ACTIVATED");

			UpdateChecker.updateEmc(EMCTabletActivity.this, true, new UpdateChecker.UpdateCallback() {
				@Override
				public void onSuccess() {
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					System.out.println("FLAG_KEEP_SCREEN_ON DESACTIVATED");
				}

				@Override
				public void onFailure() {
					if (textDateUpdate != null) {
						setDateUpdate(AppUtils.getDateUpdate(getApplicationContext()));
					}
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					System.out.println("FLAG_KEEP_SCREEN_ON DESACTIVATED");
				}
			});
		}
	});
	imageMenuLeft = ((ImageView)this.findViewById(R.id.imageMenuLeft));
	// Captured once as final. The inscription ConnexionChecker receives this onCreate-time intent,
	// not one set later by onNewIntent.
	final Intent intent = getIntent();
	imageMenuLeft.setOnClickListener(new View.OnClickListener() {
		// When not connected, the tap starts SSO login. When connected, it shows the menu popup
		// anchored at the tapped view, with the handler so the menu can send messages back to this
		// activity.
		public void onClick(View v) {
			if (!AppUtils.getConnectedState(getApplicationContext())) {
				AuthHelper.ssoLogin(EMCTabletActivity.this);
			} else {
				final ArticleActionPopup aap = new ArticleActionPopup(getApplicationContext(), 17);

				aap.showTraiteMenu(EMCTabletActivity.class, EMCTabletActivity.this, null, null, handler, imageMenuLeft);

				aap.showAtAnchorPlain(v);
				menuOpened = true;
			}
		}
	});

	imageHelp = ((ImageView) this.findViewById(R.id.imageHelp));
	imageHelp.setOnClickListener(new View.OnClickListener() {
		// When AppUtils.getValueHelp is false, a small help menu popup is anchored to the icon.
		// When it is true, the full help overlay opens directly.
		public void onClick(View v) {
			if (!AppUtils.getValueHelp(getApplicationContext())) {
				final ArticleActionPopup aap = new ArticleActionPopup(getApplicationContext(), 17);

				aap.showHelpMenu(EMCTabletActivity.this, handler, imageHelp);
				aap.showAtAnchorPlain(v);
			} else {
				showHelpOverlay(EMCTabletActivity.this);
			}
		}
	});

	// When the help value is set, the help icon is clicked programmatically after 200 ms. The
	// click takes the overlay branch, so the overlay opens by itself once the screen is laid out.
	if (AppUtils.getValueHelp(this.getApplicationContext())) {
		this.imageHelp.postDelayed(new Runnable() {
			public void run() {
				imageHelp.performClick();
			}
		}, 200L);
	}

	AppUtils.getConnectedState(getApplicationContext());

	// Runs only when the screen was opened with the "fromsplash" extra. If AppUtils.Connecter is
	// false, a launch message check runs. Otherwise the connexion is checked. Purchases are synced
	// in both cases.
	if (this.getIntent().getStringExtra("fromsplash") != null) {
		if (!AppUtils.Connecter) {
				LaunchMessageChecker messageChecker = new LaunchMessageChecker(this);
				messageChecker.checkLaunchMessage();
		} else {
			ConnexionCheck co = new ConnexionCheck(getApplicationContext(), this,
					getIntent(),null, "", null, handler, false);
			co.checkConnexion();
		}
		// The extra is removed so that later reads of this intent no longer see it.
		this.getIntent().removeExtra("fromsplash");

		PurchaseSyncer purchaseSyncer = new PurchaseSyncer(this);
		purchaseSyncer.syncPurchases();
	}

	this.layoutOffline = ((ConstraintLayout) this.findViewById(R.id.layoutOffline));
	textMonEmc = ((TextView) this.findViewById(R.id.lblmonEmc));
	// The label opens MonEmcActivity with only "fromApp". The button below also adds "mestaites".
	textMonEmc.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			Intent moncompte = new Intent(EMCTabletActivity.this, MonEmcActivity.class);
			moncompte.putExtra("fromApp", "");
			startActivity(moncompte);
		}
	});
	this.layoutOnline = ((ConstraintLayout) this.findViewById(R.id.layoutOnline));
	btnTraiteAZ.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			Intent goTo = new Intent(getApplicationContext(), TraiteAZActivity.class);
			startActivity(goTo);
		}
	});
	btnDomaines.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			Intent goTo = new Intent(getApplicationContext(), DomainesActivity.class);
			startActivity(goTo);
		}
	});

	btnMonEmc.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			Intent goTo = new Intent(getApplicationContext(), MonEmcActivity.class);
			goTo.putExtra("fromApp", "");
			goTo.putExtra("mestaites", "");
			startActivity(goTo);
		}
	});
	// Opens the search screen with empty text, carrying the subscription switch state as
	// "filtrage".
	btnRecherche.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			Intent goTo = new Intent(getApplicationContext(), RechercherActivity.class);
			goTo.putExtra("rechercheDansTraiteID", "");
			goTo.putExtra("rechercheDansTraiteLibelle", "");
			goTo.putExtra("rechercherHome", "");
			goTo.putExtra("filtrage", switchAbonnement.isChecked());
			startActivity(goTo);
		}
	});

	btnSsoLogin.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			AuthHelper.ssoLogin(EMCTabletActivity.this);
		}
	});

	btnInscription.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			// The button is disabled first, so a second tap cannot open another popup while this
			// one is shown. Any exception is printed and the popup is not shown.
			try {
				AnalyticsTracker.getInstance().logScreen("/3.4.6/inscritpion");
				btnInscription.setEnabled(false);

				LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				ViewGroup container = (ViewGroup)findViewById(R.id.inscriptionLayout);

				View layout = inflater.inflate(2131492950, container);

				// The popup is sized to the full display in pixels and centred.
				int width = getResources().getDisplayMetrics().widthPixels;
				int height = getResources().getDisplayMetrics().heightPixels;

				// Auto update is disabled just before the popup is shown.
				inscriptionPopup = new AutoUpdatePopup(layout, width, height, true);

				View rootView = findViewById(R.id.emc_layout);
				AppUtils.disableAutoUpdate(getApplicationContext());
				inscriptionPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
				inscriptionPopup.setOnDismissListener(inscriptionPopup);
				inscriptionPopup.dismissListener = new AutoUpdatePopup.DismissListener() {
					@Override
					public void onDismiss() {
						AppUtils.enableAutoUpdate(getApplicationContext());
					}
				};
				final EditText edTxMail = layout.findViewById(R.id.editTxtEmail_inscription);
				final EditText edTxPsw = layout.findViewById(R.id.editTxtPassword_inscription);
				final EditText edTxPswVerify = layout.findViewById(R.id.editTxtpswVerify_inscription);
				// The checker gets errorDialog and the popup, along with the onCreate intent and
				// the handler.
				final ConnexionChecker co = new ConnexionChecker(getApplicationContext(), errorDialog,
						inscriptionPopup, EMCTabletActivity.this, intent,null, "", null, handler);
				final Button btnVerify = layout.findViewById(R.id.btnV);
				inscriptionPopup.setOnDismissListener(inscriptionPopup);
				// This replaces the dismissListener assigned above, so dismissing the popup runs
				// only this callback.
				inscriptionPopup.dismissListener = new AutoUpdatePopup.DismissListener() {
					@Override
					public void onDismiss() {
						AppUtils.setFullScreen(Boolean.valueOf(false), EMCTabletActivity.this);
						btnInscription.setEnabled(true);
					}
				};
				// The email, password and confirmation texts are passed in that order to
				// validateAndConnect, then the soft keyboard is hidden.
				btnVerify.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						co.validateAndConnect(edTxMail.getText().toString(),
								edTxPsw.getText().toString(),
								edTxPswVerify.getText().toString());
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(btnVerify.getWindowToken(), 0);
					}
				});
				// Cancel uses the shared dismissListener field. It re-enables the button,
				// dismisses the popup and clears inscriptionOpen.
				Button btnClose = layout.findViewById(R.id.btnCancel);
				btnClose.setOnClickListener(dismissListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	});

	// The initial layout follows the connected state. When connected, the list is loaded and the
	// online layout and its date items are shown. When offline, the offline layout, the alternate
	// update tile, the date label and the update icon are shown instead.
	boolean isConnected = AppUtils.getConnectedState(getApplicationContext());
	if (isConnected) {
		loadTraites();
		layoutOffline.setVisibility(View.INVISIBLE);
		layoutUpdateAlt.setVisibility(View.GONE);
		textDateUpdate.setVisibility(View.GONE);
		imageUpdateIcon.setVisibility(View.GONE);
		layoutOnline.setVisibility(View.VISIBLE);
	} else {
		layoutOffline.setVisibility(View.VISIBLE);
		layoutOnline.setVisibility(View.INVISIBLE);
		layoutUpdateAlt.setVisibility(View.VISIBLE);
		textDateUpdate.setVisibility(View.VISIBLE);
		imageUpdateIcon.setVisibility(View.VISIBLE);
	}
}

	/**
	 * A field initializer, so it exists before onCreate attaches it to the inscription cancel
	 * button.
	 */
	public View.OnClickListener dismissListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			btnInscription.setEnabled(true);
			inscriptionPopup.dismiss();
			inscriptionOpen = false;
		}
	};



@Override
public void onResume() {
	super.onResume();
	// Extra-large screens route push display to this class. Other screens route it to
	// MainSmartphone.
	boolean isXLarge = ScreenUtils.isXLargeScreen(PushFragmentActivity.activity);

	if (isXLarge) {
		PushManager.activityWhenShowPush = EMCTabletActivity.class;
	} else {
		PushManager.activityWhenShowPush = MainSmartphone.class;
	}
	boolean isConnected = AppUtils.getConnectedState(PushFragmentActivity.activity);
	if (isConnected) {
		switchAbonnement.setChecked(Boolean.valueOf(true));
		switchAbonnement.setVisibility(View.VISIBLE);
		textAbonnement.setVisibility(View.VISIBLE);
	} else {
		switchAbonnement.setChecked(Boolean.valueOf(false));
		switchAbonnement.setVisibility(View.GONE);
		textAbonnement.setVisibility(View.GONE);
	}

	// When fromOwnActivity is false, parameters are sent with AppUtils.usermail when connected, or
	// with null otherwise.
	if (!fromOwnActivity) {
		boolean isConnected2 = AppUtils.getConnectedState(getApplicationContext());
		if (isConnected2) {
			AppUtils.sendParamsToMobPlus(this.getApplicationContext(), AppUtils.usermail);
		} else {
			AppUtils.sendParamsToMobPlus(this.getApplicationContext(), null);
		}
	}

	// A connexion check runs only when a last user connexion is stored, fromOwnActivity is false
	// and there is no "wsdisplay" extra.
	if (!AppUtils.getLastUserConnexion(getApplicationContext()).equals("")) {
		if (!fromOwnActivity) {
			if (this.getIntent().getStringExtra("wsdisplay") == null) {
				ConnexionCheck co = new ConnexionCheck(getApplicationContext(), this,
						getIntent(),null, "", null, handler, false);
				co.checkConnexion();
			}
		}
	}


	boolean verif_login = PreferenceStore.getInstance().getBoolean(this, "verif_login");
	// When connected and the stored verif_login flag is set, the logout alert is shown with the
	// stored message. Otherwise, under the same fromOwnActivity and "wsdisplay" conditions as
	// above, auto update starts with empty callbacks.
	if ((AppUtils.Connecter) && (verif_login)) {
		String message = PreferenceStore.getInstance().getString(this, "verif_login_message");
		AppUtils.showAlertLogout(this, getString(2131755113), message);
	} else if ((!fromOwnActivity) &&
			(this.getIntent().getStringExtra("wsdisplay") == null)) {
		AutoUpdateScheduler.startAutoUpdate(this, false, new UpdateChecker.UpdateCallback() {
			@Override
			public void onSuccess() {}

			@Override
			public void onFailure() {}
		});
	}


	// The extras are removed only after the checks above have read them, so the next onResume with
	// this intent acts as a plain return.
	if (this.getIntent().getStringExtra("fromApp") != null) {
		this.getIntent().removeExtra("fromApp");
	}
	if (this.getIntent().getStringExtra("wsdisplay") != null) {
		this.getIntent().removeExtra("wsdisplay");
	}
	linearHome = new ArrayList();
	imageHome = new ArrayList();

	// When the configuration reports a keyboard available, the soft input is hidden from the decor
	// view's window.
	if (this.getResources().getConfiguration().keyboardHidden == Configuration.KEYBOARDHIDDEN_NO) {
		InputMethodManager mgr = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);

		mgr.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	boolean isConnected4 = AppUtils.getConnectedState(getApplicationContext());
	// The list is reloaded on each resume while connected, so favourites changed on other screens
	// show up.
	if (isConnected4) {
		loadTraites();
		traitesAdapter = new TraiteRecyclerAdapter(getApplication(), traites, 4);
		layoutOffline.setVisibility(View.INVISIBLE);
		layoutOnline.setVisibility(View.VISIBLE);
		textDateUpdate.setVisibility(View.GONE);
		imageUpdateIcon.setVisibility(View.GONE);
	} else {
		layoutOffline.setVisibility(View.VISIBLE);
		layoutOnline.setVisibility(View.INVISIBLE);
		textDateUpdate.setVisibility(View.VISIBLE);
		imageUpdateIcon.setVisibility(View.VISIBLE);
	}
	// The date label is refreshed on every resume.
	if (textDateUpdate != null) {
		setDateUpdate(AppUtils.getDateUpdate(getApplicationContext()));
	}
}
@Override
public void onPause()
{
	super.onPause();
	// The static lists are reset when the screen leaves the foreground.
	linearHome = new ArrayList();
	imageHome = new ArrayList();
}

@Override
public void onStop()
{
	super.onStop();
	// Only the field is cleared. The static searchText keeps its value and is restored on the next
	// onCreate.
	searchBar.setText("");
}

@Override
public void onDestroy()
{
	super.onDestroy();
	// A fontSize of 0 is treated as unset, and only a non-zero value is stored in preferences.
	if (AppUtils.fontSize != 0) {
		AppUtils.updatePreferenceValueFont(getApplicationContext(), AppUtils.fontSize);
	}
}

@Override
public void onBackPressed()
{
	// If the download of all traites is in progress, its resume flag is stored before the download
	// flag is turned off.
	if (AppUtils.isTelechargeAllTraite(getApplicationContext())) {
		AppUtils.setRepriseTelechargeAllTraite(getApplicationContext(), true);
	}
	AppUtils.disableTelechargeAllTraite(getApplicationContext());

	((KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("keyguard").reenableKeyguard();

	Process.killProcess(Process.myPid());
	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
		finishAffinity();
	} else {
		finishAndRemoveTask();
	}
}

@Override
public void onNewIntent(Intent intent)
{
	// setIntent makes later getIntent calls, including those in the onResume that follows, read
	// the new extras.
	super.onNewIntent(intent);
	setIntent(intent);
}

public static void settouchtraites(boolean aBoolean, int ligne) {}

@SuppressLint({"ResourceType"})
public void setDateUpdate(String text)
{
	// text must not be null, since equals is called on it. When it matches that specific string
	// resource, only the texts and the update icon change. Any other text also clears
	// layoutUpdate's background to colour 0, which is transparent, and sets the status colour and
	// status icon.
	if (text.equals(getString(2131755236))) {
		textDateUpdate.setText(text);
		textUpdateStatus.setText(text);
		imageUpdateIcon.setImageDrawable(getResources().getDrawable(2131166013));
	} else {
		textDateUpdate.setText(text);
		imageUpdateIcon.setImageDrawable(getResources().getDrawable(2131166005));
		layoutUpdate.setBackgroundColor(0);
		textUpdateStatus.setText(text);
		textUpdateStatus.setTextColor(getResources().getColorStateList(2131165977));
		imageUpdateStatus.setImageDrawable(getResources().getDrawable(2131166005));
	}
}

public void loadTraites() {
	// Both lists are replaced, not cleared, so an older adapter keeps its own list.
	traites = new ArrayList();
	traiteIds = new ArrayList();
	ArrayList<Favorite> favoris = ContentSync.getInstance().findNewItems(PushFragmentActivity.activity.getApplicationContext());
	for (int i = 0; i < favoris.size(); i++) {
		traiteIds.add(favoris.get(i).id);
	}
	TraiteDao2 traiteDao = new TraiteDao2(PushFragmentActivity.activity.getApplicationContext());
	traiteDao.open();
	traites = traiteDao.findByIds(traiteIds);
	// Sorting is skipped when the list is empty. Titles are compared with String.compareTo, which
	// is case-sensitive and throws on a null libelle. For example, "Zeta" sorts before "alpha"
	// because uppercase letters have lower code points.
	if (traites.size() > 0) {
		Collections.sort(traites, new Comparator()
		{
			public int compare(Object entry1, Object entry2) {
				return ((Traite)entry1).libelle.compareTo(((Traite)entry2).libelle);
			}
		});
	}
	traiteDao.close();
	traitesAdapter = new TraiteRecyclerAdapter(getApplication(), traites, 4);
	// Orientation 0 is horizontal, and the list is not reversed.
	layoutManager = new LinearLayoutManager(this, 0, false);
	recyclerTraites.setLayoutManager(layoutManager);
	recyclerTraites.setAdapter(traitesAdapter);
	// The listener reads the traites field at click time. It starts the activity from the
	// application context, which needs FLAG_ACTIVITY_NEW_TASK because that context is not an
	// activity.
	traitesAdapter.listener = new ItemClickCallback() {
		@Override
		public void onItemClick(View view, int position) {
			Intent goTo = new Intent(PushFragmentActivity.activity.getApplicationContext(), FicheTraiteActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			goTo.putExtra("label", traites.get(position).id);
			goTo.putExtra("ecran", "fichetraite");
			goTo.putExtra("precedant", "EMCTabletActivity");
			PushFragmentActivity.activity.getApplicationContext().startActivity(goTo);
		}
	};
}
/**
 * what 0 shows loadingDialog and what 10 opens the help overlay. Other values are ignored. Each
 * action is posted, so it runs after the current message.
 */
public Handler handler = new Handler()
{
	// Created in a field initializer, so this no-argument Handler binds to the looper of the
	// thread that constructs the activity, the main thread. The posted runnables therefore touch
	// views on that thread.
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 0:
				handler.post(new Runnable()
				{
					public void run()
					{
						loadingDialog.show();
					}
				});
				break;
			case 10:
				handler.post(new Runnable()
				{
					public void run() {
						EMCTabletActivity.showHelpOverlay(EMCTabletActivity.this);
					}
				});
		}
	}
};

public static void showHelpOverlay(EMCTabletActivity activity) {
	// imageHelp is disabled first, so a second overlay cannot be opened while this one is being
	// built or shown.
	activity.imageHelp.setEnabled(false);

	// Any exception while building the overlay is printed, and the overlay is left incomplete.
	try
	{
		LayoutInflater inflater = (LayoutInflater)activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup container = (ViewGroup)activity.findViewById(R.id.helpLayout);
		View layout = inflater.inflate(2131492941, container);
		// Sized to match its parent and focusable, and shown at the top-left of the root layout.
		activity.helpPopup = new AutoUpdatePopup(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		View rootView = activity.findViewById(R.id.emc_layout);

		activity.helpPopup.setAnimationStyle(2131820563);
		// Auto update is off while the overlay shows. The dismissListener set below handles the
		// dismissal.
		AppUtils.disableAutoUpdate(activity.getApplicationContext());
		activity.helpPopup.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, 0);
		// TabletDismissListener receives the activity and becomes the popup's dismissListener. The
		// popup is registered as its own dismiss listener so that it can forward the event.
		TabletDismissListener dismissCallback = new TabletDismissListener(activity);
		activity.helpPopup.setOnDismissListener(activity.helpPopup);
		activity.helpPopup.dismissListener = dismissCallback;
		ImageView img = (ImageView)layout.findViewById(R.id.help_image2);
		ImageView img1 = (ImageView)layout.findViewById(R.id.help_image3);
		ImageView img2 = (ImageView)layout.findViewById(R.id.help_image4);
		TextView text = (TextView)layout.findViewById(R.id.help_textslider);
		TextView textVersion = (TextView)layout.findViewById(R.id.lblVersion);
		// The version label is set from a fixed string.
		textVersion.setText("3.4.6");

		img.setBackgroundResource(2131165906);
		text.setText(activity.getApplicationContext().getString(2131755189));

		// The switcher receives the three indicator images and the caption text, then gets its
		// three pages below.
		RealViewSwitcher view = new RealViewSwitcher(activity.getApplicationContext(), img, img1, img2, text);

		ImageView img3 = new ImageView(activity.getApplicationContext());


		// Each page image is chosen by AppUtils from the current language code, so the help
		// pictures follow the app language.
		img3.setBackgroundResource(AppUtils.getHelpHomeDrawable(LanguageManager.getInstance().currentLanguage));
		LinearLayout lin4 = new LinearLayout(activity.getApplicationContext());
		// The three pages are added in order: home, navigate, search.
		lin4.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		lin4.setGravity(Gravity.CENTER);
		lin4.addView(img3);

		ImageView img4 = new ImageView(activity.getApplicationContext());

		img4.setBackgroundResource(AppUtils.getHelpNavigateDrawable(LanguageManager.getInstance().currentLanguage));
		LinearLayout lin5 = new LinearLayout(activity.getApplicationContext());
		lin5.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		lin5.setGravity(Gravity.CENTER);
		lin5.addView(img4);

		ImageView img5 = new ImageView(activity.getApplicationContext());

		img5.setBackgroundResource(AppUtils.getHelpSearchDrawable(LanguageManager.getInstance().currentLanguage));
		LinearLayout lin6 = new LinearLayout(activity.getApplicationContext());
		lin6.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		lin6.setGravity(Gravity.CENTER);
		lin6.addView(img5);

		view.addView(lin4);
		view.addView(lin5);
		view.addView(lin6);
		FrameLayout frame = (FrameLayout)layout.findViewById(R.id.helpAnimation);

		// The switcher is placed inside the overlay's animation frame.
		frame.addView(view);

		Button btnClose = (Button)layout.findViewById(R.id.buttonAu);
		// TabletCloseClickListener receives the activity and handles the close button.
		btnClose.setOnClickListener(new TabletCloseClickListener(activity));
	} catch (Exception e) {
		e.printStackTrace();
	}
}
}
