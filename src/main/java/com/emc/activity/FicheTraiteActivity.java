/*
 * Opens on a treatise loaded by id, wires five tabs to five panels and fills the chapter tree from
 * the database. Choosing a chapter lists its articles; choosing an article starts a loader task
 * that reads its files off the UI thread and then fills the reader, outline and video list and
 * finds the previous and next articles. Downloads of the whole treatise and of videos run in
 * services whose broadcasts, received only between onResume and onPause, drive the progress bars.
 * The article being read lives in static fields such as LoadedArticle, mmcfiles and
 * str_htmlCurrentArticle, which the loader writes and the buttons, links and other screens read.
 */
package com.emc.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.database.ArticleDao;
import app.database.ChapitreDao;
import app.database.PlanArticleDao;
import app.database.TraiteDao;
import app.database.TraiteDao2;
import app.download.AutoUpdatePopup;
import app.download.TraiteDownloader;
import app.language.AesCipher;
import app.language.AppUtils;
import app.language.ArticleItemClickListener;
import app.language.ArticleLinkItemClickListener;
import app.language.ClearSearchClickListener;
import app.language.FicheAnimationListener;
import app.language.FicheDismissListener2;
import app.language.FicheFirstIndexListener;
import app.language.FicheIndexProgressListener;
import app.language.FicheLinkItemClickListener;
import app.language.FicheLockAnimationListener;
import app.language.HelpDismissListener;
import app.language.SearchTextWatcher;
import app.model.Article2;
import app.model.CategoryItem;
import app.model.Favorite;
import app.model.Score;
import app.support.LanguageManager;
import app.ui.ArticleActionPopup;
import app.ui.ArticleAdapter;
import app.ui.CategoryExpandableAdapter;
import app.ui.FontListAdapter;
import app.ui.MenuItem;
import app.ui.VideoListAdapter;

import com.emc.BaseActivityStatus;
import com.emc.model.Article;
import com.emc.model.Traite;
import com.emc.smartphone.FicheTraiteSmart;
import com.emc.smartphone.ShowFicheArticle;
import com.emc.webservice.ServiceRetelecharger;
import com.emc.webservice.ServiceRetelechargerAchats;

import ui.ArticleLoader;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Tablet treatise sheet (extra "label" = treatise id): the chapter tree, the articles of a
 * chapter, and the reader of one article with its outline and figures, one panel per tab. With
 * ecran "fichearticle" it opens on the article "idArticle", and with note "note" on its note.
 * The figure listeners and FullScreenArticleActivity share the current article through the
 * static fields.
 */
public class FicheTraiteActivity extends BaseActivityStatus {

	/**
	 * The article in the reader; set before its loader starts, and read by the favourite, note and
	 * outline buttons and by link handling.
	 */
	public static Article LoadedArticle;
	public static Article loadArticle;
	/**
	 * Set in onCreate from the "label" extra and again by loadArticle; being static, it holds the
	 * treatise of whichever sheet set it last.
	 */
	public static Traite traite;
	/**
	 * Written by the loader on its worker thread and shown by its onPostExecute.
	 */
	public static String str_htmlCurrentArticle;
	/** MMC.plist entries of the current article; dataimg keeps its figures (type 1). */
	public static List<Article2> mmcfiles;
	public static List<Article2> dataimg;
	/**
	 * Reset to null before each article load, in onCreate and in loadArticle.
	 */
	public static List<Bitmap> listfig;
	public static List<Bitmap> listfigShadow;
	public static List<Bitmap> listVerte;
	public static View layouticono;
	public static AutoUpdatePopup popup_icono;
	public static AutoUpdatePopup p_help;
	public static ImageView figureThumbnail;
	/** The figure of the popup, and the sub-image shown instead when subFigureSelected. */
	public static int selectedFigure;
	public static int selectedSubFigure;
	public static boolean subFigureSelected;
	public static LinearLayout subFigureList;
	public static LinearLayout subFigureListContainer;

	public ArticleAdapter articleAdapter;
	public ListView articleListView;
	public EditText searchEditText;
	public View clearSearchButton;
	public View helpButton;
	public View animatedView;
	public GridView figuresGrid;
	public ImageView iconoImage;
	public WebView contentWebView;
	public ListView outlineList;
	public TextView articleTitle;
	public Button downloadButton;
	public ProgressBar downloadProgress;
	public Button previousButton;
	public Button nextButton;
	public ImageButton noteButton;
	/** Tab buttons and their panels, in the same order: reader, outline, home, articles, figures. */
	public Button[] tabs;
	public View[] panels;
	/**
	 * Active articles one position before and after the current one in the same treatise, found
	 * after each load; null disables the matching button.
	 */
	public Article previousArticle;
	public Article nextArticle;
	public VideoListAdapter videoAdapter;
	public AutoUpdatePopup videoPopup;
	public ProgressBar videoProgress;

	/**
	 * Receives treatise download broadcasts: "label" names either an end state or, for any other
	 * value, a progress update carried in "progress".
	 */
	public final BroadcastReceiver progressReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String label = intent.getStringExtra("label");
			// Any of the three end labels hides the bar; the button comes back only after noMemory
			// or error, so it can be pressed again.
			if (label.equals("finish") || label.equals("noMemory") || label.equals("error")) {
				downloadProgress.setVisibility(View.GONE);
				downloadButton.setVisibility(label.equals("finish") ? View.GONE : View.VISIBLE);
				if (label.equals("noMemory")) {
					AppUtils.showAlertNoMemory(FicheTraiteActivity.this);
				} else if (label.equals("error")) {
					AppUtils.showAlertNoConnexion(FicheTraiteActivity.this, "", getString(R.string.telechargement_error));
				}
			} else {
				// The "progress" extra must hold an integer string, or parseInt throws a
				// NumberFormatException.
				downloadProgress.setProgress(Integer.parseInt(intent.getStringExtra("progress")));
			}
		}
	};

	/** Mirrors the video download service's progress into the video popup and the video list. */
	public final BroadcastReceiver videoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String progress = intent.getStringExtra("progressVideo");
			// Four values end the download: the popup closes and the list, once one exists, is
			// redrawn; any other value is the progress number.
			if (progress.equals("finish") || progress.equals("error") || progress.equals("errorhttp") || progress.equals("cancel")) {
				videoPopup.dismiss();
				if (videoAdapter != null)
					videoAdapter.notifyDataSetChanged();
			} else {
				videoProgress.setProgress(Integer.parseInt(progress));
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fiche_traite);
		// 0 means no size applied yet; it becomes 1, the normal text size in applyFontSize.
		if (AppUtils.fontSize == 0)
			AppUtils.fontSize = 1;

		TraiteDao2 traiteDao2 = new TraiteDao2(this);
		traiteDao2.open();
		// The "label" extra must hold the id of a stored treatise, since its libelle is read
		// straight away.
		traite = traiteDao2.findById(getIntent().getExtras().getString("label"));
		traiteDao2.close();
		((TextView) findViewById(R.id.titleTraite)).setText(traite.libelle);

		final RelativeLayout readerPanel = (RelativeLayout) findViewById(R.id.readerPanel);
		final LinearLayout outlinePanel = (LinearLayout) findViewById(R.id.outlinePanel);
		final RelativeLayout homePanel = (RelativeLayout) findViewById(R.id.homePanel);
		final LinearLayout articlesPanel = (LinearLayout) findViewById(R.id.articlesPanel);
		final LinearLayout figuresPanel = (LinearLayout) findViewById(R.id.figuresPanel);
		// Panels and tabs share one order, so showPanel can match tab i with panel i.
		panels = new View[] { readerPanel, outlinePanel, homePanel, articlesPanel, figuresPanel };
		tabs = new Button[] { (Button) findViewById(R.id.tabReader), (Button) findViewById(R.id.tabOutline),
				(Button) findViewById(R.id.tabHome), (Button) findViewById(R.id.tabArticles), (Button) findViewById(R.id.tabFigures) };
		// Only the first four tabs switch panels directly; the figures tab gets its own listener
		// below.
		for (int i = 0; i < 4; i++) {
			// Copied into a final local so each anonymous listener keeps its own index.
			final int tab = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPanel(tab);
				}
			});
		}
		tabs[4].setOnClickListener(new ShowFiguresClickListener(this, traite, tabs[4], tabs[0], tabs[1], tabs[2], tabs[3], this,
				readerPanel, outlinePanel, homePanel, articlesPanel, figuresPanel));
		animatedView = tabs[2];

		// Chapter tree with the count of active articles; a chapter lists its articles
		ChapitreDao chapitreDao = new ChapitreDao(this);
		chapitreDao.open();
		// Roots of this treatise come first, then one child list per root in the same order, so
		// group position i indexes both lists and both count lists.
		final List<CategoryItem> chapters = chapitreDao.findRootsByTraite(traite.id);
		final List<List<CategoryItem>> subChapters = new ArrayList<List<CategoryItem>>();
		for (int i = 0; i < chapters.size(); i++) {
			subChapters.add(chapitreDao.findByParent(chapters.get(i).id));
		}
		chapitreDao.close();
		ArticleDao articleDao = new ArticleDao(this);
		articleDao.open();
		List<Integer> counts = articleDao.countActiveByChapitres(chapters);
		List<List<Integer>> subCounts = articleDao.countActiveByChapitreGroups(subChapters);
		articleDao.close();
		ExpandableListView chapterList = (ExpandableListView) findViewById(R.id.chapterList);
		chapterList.setAdapter(new CategoryExpandableAdapter(this, subChapters, chapters, counts, subCounts));
		chapterList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// A chapter without sub-chapters lists its articles at once; returning false keeps
				// the default handling, which expands groups that have children.
				if (subChapters.get(groupPosition).isEmpty())
					showArticles(chapters.get(groupPosition));
				return false;
			}
		});
		chapterList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				showArticles(subChapters.get(groupPosition).get(childPosition));
				// Returning true marks the child click as handled.
				return true;
			}
		});

		articleListView = (ListView) findViewById(R.id.articleListView);
		searchEditText = (EditText) findViewById(R.id.searchEditText);
		searchEditText.addTextChangedListener(new SearchTextWatcher(this));
		clearSearchButton = findViewById(R.id.clearSearchButton);
		clearSearchButton.setOnClickListener(new ClearSearchClickListener(this));

		contentWebView = (WebView) findViewById(R.id.contentWebView);
		// JavaScript is enabled for the article pages loaded into this view.
		contentWebView.getSettings().setJavaScriptEnabled(true);
		// Applied before any article loads, so the first page already uses the current size.
		applyFontSize(AppUtils.fontSize);
		outlineList = (ListView) findViewById(R.id.outlineList);
		articleTitle = (TextView) findViewById(R.id.articleTitle);
		figuresGrid = (GridView) findViewById(R.id.gridview);
		layouticono = LayoutInflater.from(this).inflate(R.layout.fiche_icono_popup, null);
		popup_icono = new AutoUpdatePopup(layouticono, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		View videoLayout = LayoutInflater.from(this).inflate(R.layout.downloading_content_layout, null);
		videoProgress = (ProgressBar) videoLayout.findViewById(R.id.downloading_content_progress);
		// Cancel only stops the video download service; the popup closes when videoReceiver gets
		// an end value.
		videoLayout.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopService(new Intent(FicheTraiteActivity.this, ServiceDownloaderVideo.class));
			}
		});
		videoPopup = new AutoUpdatePopup(videoLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

		previousButton = (Button) findViewById(R.id.precedant);
		nextButton = (Button) findViewById(R.id.btn_suivant);
		noteButton = (ImageButton) findViewById(R.id.noteButton);
		final ImageButton favorisButton = (ImageButton) findViewById(R.id.favorisButton);
		final ImageButton fontButton = (ImageButton) findViewById(R.id.fontButton);
		final ImageButton planButton = (ImageButton) findViewById(R.id.planButton);
		// One listener serves all reader buttons, branching on the clicked view's id.
		View.OnClickListener readerListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.precedant:
					// Previous and next open in the reader tab; each is null when no such article
					// exists, and the loader then disabled its button.
					loadArticle(0, previousArticle, FicheTraiteActivity.this, traite);
					break;
				case R.id.btn_suivant:
					loadArticle(0, nextArticle, FicheTraiteActivity.this, traite);
					break;
				case R.id.fontButton:
					ArticleActionPopup sizePopup = new ArticleActionPopup(getApplicationContext(), ArticleActionPopup.HORIZONTAL);
					// Three items, one per size, with the one equal to the current size drawn as
					// selected; fontButton is passed along with them.
					sizePopup.addItems(sizeItem(1, R.drawable.selector_fontsize_selected_small, R.drawable.selector_fontsize_unselected_small),
							sizeItem(2, R.drawable.selector_fontsize_selected_medium, R.drawable.selector_fontsize_unselected_medium),
							sizeItem(3, R.drawable.selector_fontsize_selected_big, R.drawable.selector_fontsize_unselected_big), fontButton);
					sizePopup.selectionListener = new ArticleActionPopup.SelectionListener() {
						@Override
						public void onItemSelected(ArticleActionPopup source, int index, int size) {
							// The chosen size goes to the web view and to AppUtils.fontSize in one
							// step.
							applyFontSize(size);
						}
					};
					sizePopup.showAtAnchorAdjusted(v);
					break;
				case R.id.favorisButton:
					ArticleActionPopup ratingPopup = new ArticleActionPopup(getApplicationContext(), 7);
					// These three buttons read LoadedArticle and traite, so an article must have
					// been loaded first.
					ratingPopup.showFlagOrRating(FicheTraiteActivity.this, true, favorisButton, LoadedArticle.id, null, traite.libelle, LoadedArticle.titre);
					ratingPopup.showAtAnchorAdjusted(v);
					break;
				case R.id.noteButton:
					ArticleActionPopup notePopup = new ArticleActionPopup(getApplicationContext(), 3);
					notePopup.showNoteEditor(LoadedArticle.id, FicheTraiteActivity.this, noteButton, traite.libelle);
					notePopup.showAtAnchorAdjusted(v);
					break;
				case R.id.planButton:
					ArticleActionPopup sectionsPopup = new ArticleActionPopup(getApplicationContext(), 5);
					sectionsPopup.showArticleSections(LoadedArticle, getApplicationContext(), contentWebView, planButton);
					sectionsPopup.showAtAnchorAdjusted(v);
					break;
				case R.id.fullScreenButton:
					// Starts the full-screen reader with no extras.
					startActivity(new Intent(FicheTraiteActivity.this, FullScreenArticleActivity.class));
					break;
				}
			}
		};
		// The full-screen button is looked up only here and shares the same listener.
		for (View v : new View[] { previousButton, nextButton, fontButton, favorisButton, noteButton, planButton, findViewById(R.id.fullScreenButton) })
			v.setOnClickListener(readerListener);

		// Search in this treatise
		((EditText) findViewById(R.id.searchTraite)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// An empty query returns false, leaving the action unhandled.
				if (v.getText().toString().equals(""))
					return false;
				AppUtils.hide_keyboard_from(getApplicationContext(), v);
				// Opens the search screen limited to this treatise by id and label, with the query
				// text and filtering off.
				Intent search = new Intent(FicheTraiteActivity.this, RechercherActivity.class);
				search.putExtra("rechercheDansTraiteID", traite.id);
				search.putExtra("rechercheDansTraiteLibelle", traite.libelle);
				search.putExtra("rechercherHome", v.getText().toString());
				search.putExtra("filtrage", false);
				startActivity(search);
				return true;
			}
		});

		// The whole treatise can be downloaded only under an active, untampered subscription
		TraiteDao traiteDao = new TraiteDao(this);
		traiteDao.open();
		Favorite subscription = traiteDao.findByTraite(traite.id);
		traiteDao.close();
		// Subscribed only when a record exists, the hash of its id and subtitle equals its title
		// field, and isMonTraiteNoExpired accepts its url field for the present time.
		boolean subscribed = subscription != null && TraiteDao.generateHashKey(subscription.id, subscription.subtitle).equals(subscription.title)
				&& TraiteDao.isMonTraiteNoExpired(subscription.url, new Date());
		downloadButton = (Button) findViewById(R.id.downloadButton);
		downloadProgress = (ProgressBar) findViewById(R.id.downloadProgress);
		// Shown only when subscribed and TraiteDownloader returns at least one article for this
		// treatise.
		downloadButton.setVisibility(subscribed && !TraiteDownloader.getInstance().getArticles(traite, this).isEmpty() ? View.VISIBLE : View.GONE);
		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadTraite();
			}
		});

		helpButton = findViewById(R.id.helpButton);
		helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHelp();
			}
		});

		// With ecran "fichearticle" and an idArticle the reader opens on that article; otherwise
		// the home panel shows.
		String idArticle = getIntent().getExtras().getString("idArticle");
		if ("fichearticle".equals(getIntent().getExtras().getString("ecran")) && idArticle != null) {
			// The DAO from the count step is opened again for this lookup.
			articleDao.open();
			LoadedArticle = articleDao.findById(idArticle);
			articleDao.close();
			listfig = null;
			listfigShadow = null;
			// The loader is an inner class of ArticleIndexClient, so an instance of that client is
			// created first.
			new ArticleIndexClient().new ArticleIndexLoader(LoadedArticle).execute();
			showPanel(0);
			if ("note".equals(getIntent().getExtras().getString("note")))
				noteButton.post(new Runnable() {
					@Override
					public void run() {
						noteButton.performClick();
					}
				});
		} else {
			showPanel(2);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered only while resumed and unregistered in onPause, so the two pairs of calls
		// must stay matched.
		registerReceiver(progressReceiver, new IntentFilter(DownloadServiceTraite.CUSTOM_INTENT));
		registerReceiver(videoReceiver, new IntentFilter(ServiceDownloaderVideo.CUSTOM_INTENT));
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(progressReceiver);
		unregisterReceiver(videoReceiver);
	}

	/**
	 * Shows panel tab and hides the rest; the selected tab is made unclickable, and a value
	 * outside 0 to 4 hides every panel.
	 */
	public void showPanel(int tab) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == tab);
			tabs[i].setClickable(i != tab);
			panels[i].setVisibility(i == tab ? View.VISIBLE : View.GONE);
		}
	}

	public void showArticles(CategoryItem chapter) {
		ArticleDao articleDao = new ArticleDao(this);
		articleDao.open();
		// A new adapter per chapter holding the chapter's articles; the search field is then
		// cleared and the list switched to it.
		articleAdapter = new ArticleAdapter(this, articleDao.findByChapitre(chapter.id), true);
		articleDao.close();
		((TextView) findViewById(R.id.chapterTitle)).setText(chapter.label);
		searchEditText.setText("");
		articleListView.setAdapter(articleAdapter);
		// Item clicks go to ArticleItemClickListener with this activity and the treatise id.
		articleListView.setOnItemClickListener(new ArticleItemClickListener(this, this, traite.id));
		showPanel(3);
		// Slides the articles panel in from the right once it is visible.
		Animation slide = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
		slide.setAnimationListener(new FicheAnimationListener(this));
		panels[3].startAnimation(slide);
	}

	/** Opens the article in the reader (tab 0) or in the panel of the given tab. */
	public void loadArticle(int tab, Article article, Activity activity, Traite traite) {
		// The statics are set before the loader starts, because the task, the buttons and link
		// handling read them.
		LoadedArticle = article;
		FicheTraiteActivity.traite = traite;
		listfig = null;
		listfigShadow = null;
		// FicheIndexLoader differs from ArticleIndexLoader only in its progress and outline-click
		// listeners.
		new FicheIndexClient().new FicheIndexLoader(article).execute();
		showPanel(tab);
		Animation slide = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right);
		// The slide-in animation gets FicheLockAnimationListener, unlike the one in showArticles.
		slide.setAnimationListener(new FicheLockAnimationListener(this));
		panels[tab].startAnimation(slide);
	}

	public MenuItem sizeItem(int size, int selected, int unselected) {
		// Picks the selected drawable for the current size, e.g. with fontSize 2 only the medium
		// item is drawn as selected.
		return new MenuItem(size, "", getResources().getDrawable(size == AppUtils.fontSize ? selected : unselected), true);
	}

	public void applyFontSize(int size) {
		// 1 maps to NORMAL, 2 to LARGER and any other value to LARGEST; the size is then kept in
		// AppUtils.fontSize for later screens.
		contentWebView.getSettings().setTextSize(size == 1 ? WebSettings.TextSize.NORMAL : size == 2 ? WebSettings.TextSize.LARGER : WebSettings.TextSize.LARGEST);
		AppUtils.fontSize = size;
	}

	public void showHelp() {
		// Disabled while the help is up, so repeated taps cannot stack popups.
		helpButton.setEnabled(false);
		View helpLayout = LayoutInflater.from(this).inflate(R.layout.dialog_help_rotation, null);
		ImageView image = new ImageView(this);
		// The picture follows the current language, with French for any language other than
		// Italian and Spanish.
		image.setBackgroundResource(AppUtils.getHelpNavigateDrawable(LanguageManager.currentLanguage));
		((FrameLayout) helpLayout.findViewById(R.id.shs_frame)).addView(image);
		helpLayout.findViewById(R.id.reloadhelp).setOnClickListener(new HelpDismissListener(this));
		p_help = new AutoUpdatePopup(helpLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		// The popup is made its own dismiss listener, with dismissListener set next.
		p_help.setOnDismissListener(p_help);
		p_help.dismissListener = new FicheDismissListener2(this);
		p_help.showAtLocation(helpButton, Gravity.NO_GRAVITY, 0, 0);
	}

	public void downloadTraite() {
		if (!AppUtils.checkInternetConnection(this)) {
			// Three outcomes: no network shows an alert, any download already running shows
			// another, otherwise a new treatise download starts.
			AppUtils.showAlertNoConnexion(this, getString(R.string.noInternetTitle), getString(R.string.noInternetBody));
		} else if (AppUtils.TelechargerTraite || AppUtils.isTelechargeAllTraite(this) || !AppUtils.ArticleDownloadCourant.equals("")
				|| ServiceRetelecharger.isRunning || ServiceRetelechargerAchats.isRunning) {
			// A download counts as running if any of five flags or statics says so, including a
			// single-article download named in ArticleDownloadCourant.
			AppUtils.showAlertNoConnexion(this, "", getString(R.string.emc_telechargement_en_cours));
		} else {
			// The result is cast to ArrayList, so TraiteDownloader must return one.
			ArrayList<Article> articles = (ArrayList<Article>) TraiteDownloader.getInstance().getArticles(traite, this);
			String[] ids = new String[articles.size()];
			// Ids are copied in list order, so AppUtils.path[i] is the id of
			// AppUtils.paths.get(i); e.g. three articles give traiteNumberTotal 3 with the counter
			// starting at 0.
			for (int i = 0; i < ids.length; i++)
				ids[i] = articles.get(i).id;
			AppUtils.traiteNumberTotal = ids.length;
			AppUtils.traiteNumberCourant = 0;
			AppUtils.traiteCourant = traite;
			AppUtils.path = ids;
			AppUtils.paths = articles;
			// The service's static fields are filled before startService, so they are in place
			// when it starts.
			DownloadServiceTraite.context = getApplicationContext();
			DownloadServiceTraite.activite = this;
			DownloadServiceTraite.alert = new AlertDialog.Builder(this).create();
			// The button hides and the bar shows at once; progressReceiver reverses this at the
			// end.
			downloadButton.setVisibility(View.GONE);
			downloadProgress.setVisibility(View.VISIBLE);
			startService(new Intent(this, DownloadServiceTraite.class));
		}
	}

	public static boolean hasNext(View scrollView, View content) {
		// For a horizontal scroller, true while the visible right edge is short of the content
		// width, e.g. scrollX 100 plus width 300 is under 500; any other view gets the same test
		// vertically.
		return scrollView instanceof HorizontalScrollView ? scrollView.getScrollX() + scrollView.getWidth() < content.getWidth()
				: scrollView.getScrollY() + scrollView.getHeight() < content.getHeight();
	}

	public static boolean hasPrevious(View scrollView, View content) {
		// True once scrolled on either axis, whatever kind of view it is.
		return scrollView.getScrollX() > 0 || scrollView.getScrollY() > 0;
	}

	public static int getScale(int imageWidth, int imageHeight, int resizeWidth, int resizeHeight, Activity activity) {
		// Delegates to FullScreenArticleActivity, so both screens scale figures the same way.
		return FullScreenArticleActivity.getScale(imageWidth, imageHeight, resizeWidth, resizeHeight, activity);
	}

	public static Bitmap drawShadow(Bitmap bm) {
		return FicheTraiteSmart.drawShadow(bm);
	}

	public static void openPDF(String path, String titleMedia, Activity activity) {
		FicheTraiteSmart.openPDF(path, titleMedia, activity);
	}

	/** Position among the figures (type 1) of the entry whose code a "#figure/fig<code>" link names, or -1. */
	public static int indexOfFigure(List<Article2> entries, String link) {
		// Adding 8 skips "#figure/" only, so the code keeps its "fig" prefix: "x#figure/fig12"
		// gives "fig12", compared whole with entry.code.
		String code = link.substring(link.indexOf("#figure/fig") + 8);
		int index = 0;
		// index counts figures only, so other entry types do not shift positions; e.g. types 2, 1,
		// 1 with the match on the third entry give 1.
		for (Article2 entry : entries) {
			if (entry.type == 1) {
				if (code.equals(entry.code))
					return index;
				index++;
			}
		}
		// With no matching figure the caller opens nothing.
		return -1;
	}

	/**
	 * Loads an article off the UI thread: its MMC.plist entries, its outline and its HTML
	 * (article.html.Crypt.sec decrypted, else article.html), then shows it in the reader.
	 */
	public abstract class FicheSectionLoader extends AsyncTask<Void, Void, Void> {
		public final Article article;
		/**
		 * Outline rows read in the background and bound to outlineList in onPostExecute.
		 */
		public List<Score> links;

		public FicheSectionLoader(Article article) {
			this.article = article;
		}

		/**
		 * Subclasses pick the listener for decryption progress and the one for outline clicks;
		 * loading and display are shared.
		 */
		public abstract AesCipher.ProgressListener progressListener();

		public abstract AdapterView.OnItemClickListener linkListener();

		@Override
		public Void doInBackground(Void... params) {
			// Writes the static mmcfiles on the worker thread; onPostExecute reads it on the UI
			// thread after the task ends.
			mmcfiles = ArticleLoader.getInstance().loadArticles(article.id, getApplicationContext());
			PlanArticleDao planDao = new PlanArticleDao(getApplicationContext());
			planDao.open();
			links = planDao.findByArticle(article.id);
			planDao.close();
			// Article files live under pathData()/EMCArticleGratuit_<language>/<article id>/, so
			// the folder depends on the language at load time.
			String folder = AppUtils.pathData() + "/EMCArticleGratuit_" + LanguageManager.currentLanguage + "/" + article.id + "/";
			str_htmlCurrentArticle = ShowFicheArticle.articlePage(FicheTraiteActivity.this, folder, progressListener());
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			articleTitle.setText(article.titre);
			// A new client per load, holding this article's entries, so figure links resolve
			// against the article just loaded.
			contentWebView.setWebViewClient(new FigureWebViewClient(FicheTraiteActivity.this, mmcfiles));
			// The base URL is the article folder, so relative images and links in the HTML resolve
			// to files inside it.
			contentWebView.loadDataWithBaseURL("file:///" + AppUtils.pathData() + "/EMCArticleGratuit_" + LanguageManager.currentLanguage + "/" + article.id + "/",
					str_htmlCurrentArticle, "text/html", "UTF-8", "");
			outlineList.setAdapter(new FontListAdapter(getApplicationContext(), R.layout.summary_item, links));
			outlineList.setOnItemClickListener(linkListener());
			// Entries of type 2 are the videos, gathered for the video list.
			List<Article2> videos = new ArrayList<Article2>();
			for (Article2 item : mmcfiles)
				if (item.type == 2)
					videos.add(item);
			videoAdapter = new VideoListAdapter(new AlertDialog.Builder(FicheTraiteActivity.this).create(), article, R.layout.video_row, videos,
					videoPopup, FicheTraiteActivity.this, article.titre, traite.libelle);
			((ListView) findViewById(R.id.videoList)).setAdapter(videoAdapter);
			ArticleDao articleDao = new ArticleDao(getApplicationContext());
			articleDao.open();
			// Neighbours are the active articles at positon minus 1 and plus 1, e.g. an article at
			// 5 looks up 4 and 6; a null result disables its button.
			previousArticle = articleDao.findActiveByProductAndPosition(traite.id, article.positon - 1);
			nextArticle = articleDao.findActiveByProductAndPosition(traite.id, article.positon + 1);
			articleDao.close();
			previousButton.setEnabled(previousArticle != null);
			nextButton.setEnabled(nextArticle != null);
			// The reader, outline and figures tabs are enabled once the article is shown.
			for (int i : new int[] { 0, 1, 4 })
				tabs[i].setEnabled(true);
		}
	}

	/** Loads the articles opened from the sheet's lists and from previous/next. */
	public class FicheIndexClient {
		public final FicheTraiteActivity activity = FicheTraiteActivity.this;

		public class FicheIndexLoader extends FicheSectionLoader {
			public final FicheIndexClient owner = FicheIndexClient.this;

			public FicheIndexLoader(Article article) {
				super(article);
			}

			@Override
			public AesCipher.ProgressListener progressListener() {
				return new FicheIndexProgressListener(this);
			}

			@Override
			public AdapterView.OnItemClickListener linkListener() {
				return new FicheLinkItemClickListener(this);
			}
		}
	}

	/** Loads the article that the sheet was opened on ("idArticle"). */
	public class ArticleIndexClient {
		public final FicheTraiteActivity activity = FicheTraiteActivity.this;

		public class ArticleIndexLoader extends FicheSectionLoader {
			public final ArticleIndexClient owner = ArticleIndexClient.this;

			public ArticleIndexLoader(Article article) {
				super(article);
			}

			@Override
			public AesCipher.ProgressListener progressListener() {
				// Differs from FicheIndexLoader only in these two listeners, used for the article
				// the sheet opened on.
				return new FicheFirstIndexListener(this);
			}

			@Override
			public AdapterView.OnItemClickListener linkListener() {
				return new ArticleLinkItemClickListener(this);
			}
		}
	}

	/**
	 * Follows the links of the article and of the figure captions: mail, web pages and tables in
	 * NavigateurWebEMC, PDF files, and "#figure/fig<code>", which opens the figure popup on the
	 * figure whose code matches.
	 */
	public class FigureWebViewClient extends WebViewClient {
		public final FicheTraiteActivity fiche = FicheTraiteActivity.this;
		public final Activity activity;
		public final List<Article2> figures;
		public int figureIndex;

		public FigureWebViewClient(Activity activity, List<Article2> figures) {
			this.activity = activity;
			this.figures = figures;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A link may carry an "emc:" prefix; the text after the first "emc:" and before any
			// second one is the target, e.g. "emc:mailto:x" becomes "mailto:x".
			String link = url.contains("emc:") ? url.split("emc:")[1] : url;
			// Built from LoadedArticle at click time, not from the article this client was made
			// for.
			String folder = AppUtils.pathData() + "/EMCArticleGratuit_" + LanguageManager.currentLanguage + "/" + LoadedArticle.id + "/";
			// Tested in order, so a link matching several cases takes the first: mail, web, table,
			// figure, then PDF.
			if (link.startsWith("mailto:")) {
				activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(link)));
			} else if (link.startsWith("http")) {
				// Web pages need a connection; without one only an alert shows.
				if (AppUtils.checkInternetConnection(activity)) {
					Intent page = new Intent(activity, NavigateurWebEMC.class);
					page.putExtra("URL", link);
					page.putExtra("URL2", "");
					activity.startActivity(page);
				} else {
					AppUtils.showAlertNoConnexion(activity, getString(R.string.noInternetTitle), getString(R.string.noInternetBody));
				}
			} else if (link.contains("#tbl") || link.contains("#tab")) {
				// Reads the file named by the fragment after "#", e.g. "#tbl3" reads tbl3.html in
				// the article folder; if reading fails the screen opens without URL2.
				Intent table = new Intent(activity, NavigateurWebEMC.class);
				try {
					table.putExtra("URL2", FullScreenArticleActivity.convertStreamToString(new FileInputStream(folder + link.substring(link.indexOf("#") + 1) + ".html")));
				} catch (Exception e) {
					e.printStackTrace();
				}
				table.putExtra("URL", "");
				table.putExtra("isTable", "yes");
				activity.startActivity(table);
			} else if (link.contains("#figure/fig")) {
				// Keeps the figure position in figureIndex and starts IconoLoadTask with this
				// client.
				figureIndex = indexOfFigure(figures, link);
				if (figureIndex >= 0)
					new IconoLoadTask(this).execute();
			} else if (link.contains(".pdf")) {
				// The plain PDF is used when present, else its .pdf.Crypt.sec copy; if neither
				// exists nothing opens.
				String pdf = new File(folder + link).exists() ? link : link.replace(".pdf", ".pdf.Crypt.sec");
				if (new File(folder + pdf).exists())
					openPDF(folder + pdf, LoadedArticle.titre, activity);
			}
			// Always true, so the WebView never navigates by itself; every link is handled or
			// ignored above.
			return true;
		}
	}
}
