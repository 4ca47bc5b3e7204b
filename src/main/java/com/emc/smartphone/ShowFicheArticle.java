/*
 * Fills the article page of a FicheTraiteSmart host for one article. showArticle stores its
 * arguments in fields, loads the article's media items and outline, fills the video, complement
 * and outline lists, wires the five tabs, then starts FileDecryptTask to load the text off the UI
 * thread. One shared instance keeps the last host and article, so refrechView can run showArticle
 * again and the download receiver updates the latest video popup. bind registers that receiver and
 * release unregisters it, each at most once.
 */
package com.emc.smartphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.adapter.ArticleListAdapter;
import app.adapter.VideoListAdapter;
import app.database.PlanArticleDao;
import app.download.AnalyticsTracker;
import app.download.AutoUpdatePopup;
import app.language.AesCipher;
import app.language.AppUtils;
import app.model.Article2;
import app.model.Score;
import app.support.LanguageManager;
import app.ui.FontListAdapter;

import com.emc.activity.AppData;
import com.emc.activity.ServiceDownloaderVideo;
import com.emc.model.Article;
import com.emc.model.Traite;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import ui.ArticleCallbackG;
import ui.ArticleLoader;

/**
 * The phone's article display: shows an article in the article page of the traité sheet
 * (FicheTraiteSmart, flipper child 2), with five tabs over the page's own flipper: text (the
 * decrypted article in webView2), figures (FiguresButtonListener), videos (MMC items of type 2),
 * complements (the other MMC files, PDF) and the article outline. One instance serves the screen.
 */
public class ShowFicheArticle {

	/**
	 * Created on first getInstance and then reused; it keeps a reference to the last host
	 * activity.
	 */
	public static ShowFicheArticle instance;

	/**
	 * These fields keep the last showArticle arguments so refrechView can repeat the call with
	 * them.
	 */
	public Activity hostActivity;
	public Article currentArticle;
	public Traite traite;
	public boolean bookmarked;
	public int position;
	public int selectedIndex;
	public String traiteId;
	public List<Article2> figures;
	public List<Article2> displayFigures;
	public float density;
	public boolean receiverRegistered;
	public VideoListAdapter videoAdapter;
	public AutoUpdatePopup videoPopup;
	public ProgressBar videoProgress;

	/** Mirrors the video download service's progress into the video popup and the video list. */
	public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The extra is either one of the end words below or a progress number as text.
			String progress = intent.getStringExtra("progressVideo");
			// Broadcasts that arrive before the first showArticle, or without the extra, are
			// ignored.
			if (progress == null || videoPopup == null) {
				return;
			}
			if (progress.equals("finish") || progress.equals("error") || progress.equals("errorhttp")
					|| progress.equals("cancel")) {
				videoPopup.dismiss();
				videoAdapter.notifyDataSetChanged();
			} else {
				// Any other value is parsed as an integer progress for the bar.
				videoProgress.setProgress(Integer.parseInt(progress));
			}
		}
	};

	public static ShowFicheArticle getInstance() {
		if (instance == null) {
			instance = new ShowFicheArticle();
		}
		return instance;
	}

	public void showFiche(Article article, Activity activity, boolean bookmarked, int position, int selectedIndex,
			String traiteId, Traite traite) {
		showArticle(article, activity, bookmarked, position, selectedIndex, traiteId, traite);
	}

	public void showArticle(Article article, final Activity activity, boolean bookmarked, int position,
			int selectedIndex, String traiteId, final Traite traite) {
		hostActivity = activity;
		currentArticle = article;
		this.traite = traite;
		this.bookmarked = bookmarked;
		this.position = position;
		this.selectedIndex = selectedIndex;
		this.traiteId = traiteId;
		// Kept for getScale callers, which give sizes in dp.
		density = activity.getResources().getDisplayMetrics().density;
		figures = ArticleLoader.getInstance().loadArticles(article.id, activity);
		// Drops the figure lists of the previous article so the figures tab builds them again.
		displayFigures = null;
		AppUtils.listfigShadow = null;
		AppUtils.usedArticle = article;
		// A failed analytics call does not stop the article from being shown.
		try {
			AnalyticsTracker.getInstance().logScreen("/3.4.6/" + traite.libelle + "/" + article.titre + "/article");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The host must be a FicheTraiteSmart, or this cast throws.
		FicheTraiteSmart fiche = (FicheTraiteSmart) activity;
		fiche.currentArticle = article;
		fiche.initArticleButtons();
		WebView webView = (WebView) activity.findViewById(R.id.webView2);
		// The client gets the article's items so that links in the text can open them.
		webView.setWebViewClient(fiche.new ArticleWebViewClient(activity, figures));

		List<Article2> videos = new ArrayList<>();
		List<Article2> complements = new ArrayList<>();
		// Items are sorted by type: 2 goes to videos, 1 is a figure left to the figures tab, and
		// every other type is a complement; for types 1, 2, 5 the video list has the 2 and the
		// complement list the 5.
		for (Article2 item : figures) {
			if (item.type == 2) {
				videos.add(item);
			} else if (item.type != 1) {
				complements.add(item);
			}
		}
		// A new popup and progress bar are built for each article; the download receiver drives
		// whichever one is current.
		View videoLayout = LayoutInflater.from(activity).inflate(R.layout.progress_download_video_dialog,
				(ViewGroup) activity.findViewById(R.id.video_dialog));
		videoProgress = (ProgressBar) videoLayout.findViewById(R.id.progressBar);
		videoPopup = new AutoUpdatePopup(videoLayout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		videoAdapter = new VideoListAdapter(new AlertDialog.Builder(activity).create(), article,
				R.layout.item_list_video_details, videos, videoPopup, activity, article.titre, traite.libelle);
		((ListView) activity.findViewById(R.id.videoList)).setAdapter(videoAdapter);
		((ListView) activity.findViewById(R.id.complementList)).setAdapter(new ArticleListAdapter(activity,
				R.layout.item_list_magazine_article_details, complements, article, article.titre, traite.libelle));
		// The outline is read at once on the UI thread, opening and closing the DAO around the
		// single query.
		PlanArticleDao planDao = new PlanArticleDao(activity);
		planDao.open();
		final List<Score> outline = planDao.findByArticle(article.id);
		planDao.close();
		ListView outlineList = (ListView) activity.findViewById(R.id.outlineList);
		outlineList.setAdapter(new FontListAdapter(activity, R.layout.summary_item, outline));

		final ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.articleTabsFlipper);
		final TextView[] tabs = { (TextView) activity.findViewById(R.id.tabText),
				(TextView) activity.findViewById(R.id.tabFigures), (TextView) activity.findViewById(R.id.tabVideos),
				(TextView) activity.findViewById(R.id.tabComplements), (TextView) activity.findViewById(R.id.tabOutline) };
		// A section of the outline scrolls the text tab to it, as the outline popup does
		final WebView textView = webView;
		outlineList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				showTab(flipper, tabs, 0);
				// The first character of codeLien is dropped; a codeLien of "#sec2" would call
				// goToByScroll('sec2'), which scrolls to the element with that name.
				textView.loadUrl("javascript:goToByScroll('" + outline.get(index).codeLien.substring(1) + "')");
			}
		});
		// The figures tab is enabled only when at least one item has type 1.
		boolean hasFigures = false;
		for (Article2 item : figures) {
			hasFigures |= item.type == 1;
		}
		// A disabled tab keeps its colour, since showTab only recolours enabled tabs that are not
		// selected.
		tabs[1].setEnabled(hasFigures);
		tabs[2].setEnabled(!videos.isEmpty());
		tabs[3].setEnabled(!complements.isEmpty());
		// Every tab first gets a plain switch; the figures tab's listener is replaced just after,
		// so this order matters.
		for (int i = 0; i < tabs.length; i++) {
			final int tab = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(flipper, tabs, tab);
				}
			});
		}
		tabs[1].setOnClickListener(new FiguresButtonListener(this, traite, flipper, activity, tabs[1], tabs[2], tabs[3],
				tabs[4], tabs[0]));
		// Opens on the text tab, which also lets the screen turn with the device.
		showTab(flipper, tabs, 0);
		// Runs on the thread pool, so the text loads without waiting behind other AsyncTasks that
		// use the serial executor.
		new FileDecryptTask(article, webView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Shows the tab's page. The text tab may turn with the device (FicheTraiteSmart then shows the
	 * article full screen); the other tabs keep portrait.
	 */
	public void showTab(ViewFlipper flipper, TextView[] tabs, int tab) {
		flipper.setDisplayedChild(tab);
		for (int i = 0; i < tabs.length; i++) {
			if (i == tab) {
				// The chosen tab is coloured as selected even when it is disabled.
				tabs[i].setTextColor(hostActivity.getResources().getColor(R.color.tab_text_selected));
			} else if (tabs[i].isEnabled()) {
				tabs[i].setTextColor(hostActivity.getResources().getColor(R.color.tab_text_unselected));
			}
		}
		// Only the text tab sets the landscape flag and sensor orientation; every other tab locks
		// portrait.
		AppUtils.isLandscape = tab == 0;
		hostActivity.setRequestedOrientation(tab == 0 ? ActivityInfo.SCREEN_ORIENTATION_SENSOR
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/** Shows the current article again, after it was downloaded or bought. */
	public void refrechView() {
		// Does nothing before the first showArticle.
		if (hostActivity != null && currentArticle != null) {
			showArticle(currentArticle, hostActivity, bookmarked, position, selectedIndex, traiteId, traite);
		}
	}

	public void bind(Context context) {
		// The flag keeps the receiver from being registered twice.
		if (!receiverRegistered) {
			context.registerReceiver(downloadReceiver, new IntentFilter(ServiceDownloaderVideo.CUSTOM_INTENT));
			receiverRegistered = true;
		}
	}

	public void release(Context context) {
		if (receiverRegistered) {
			// Unregistering a receiver that is not registered throws, hence the flag; the context
			// should be the one that was given to bind.
			context.unregisterReceiver(downloadReceiver);
			receiverRegistered = false;
		}
	}

	// Sample factor that fits an image into maxWidth x maxHeight dp at the given density
	public static int getScale(int width, int height, int maxWidth, int maxHeight, float density) {
		// Converts the dp limits to pixels before delegating; for example, 100 x 150 dp at density
		// 2 becomes 200 x 300 px.
		return FicheTraiteSmart.getScale(width, height, Math.round(maxWidth * density), Math.round(maxHeight * density));
	}

	public static Bitmap drawShadow(Bitmap bm) {
		return FicheTraiteSmart.drawShadow(bm);
	}

	/**
	 * The page of the article in folder (article.html.Crypt.sec decrypted, else article.html),
	 * with the fonts, scripts and stylesheet of the readers; links get the emc: prefix.
	 */
	public static String articlePage(Context context, String folder, AesCipher.ProgressListener listener) {
		// If reading fails the body stays empty, and the page is returned with an empty body.
		String body = "";
		try {
			File crypted = new File(folder + "article.html.Crypt.sec");
			// An encrypted file wins over the plain one when both are there.
			if (crypted.exists()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				AppData.bouncyCastleProvider_aes_cbc.decryptStream(new FileInputStream(crypted), out, listener);
				// The decrypted bytes are read as UTF-8 text.
				body = out.toString("UTF-8");
			} else {
				body = FicheTraiteSmart.convertStreamToString(new FileInputStream(folder + "article.html"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The French labels in the HTML are replaced with the app's localized strings.
		body = body.replace("Voir les affiliations", context.getString(R.string.affiliation_view));
		body = body.replace("Masquer les affiliations", context.getString(R.string.affiliation_hide));
		body = body.replace("R\u00e9sum\u00e9", context.getString(R.string.abstract_));
		// Every link gets the emc: scheme; for example, href="fig1.jpg" becomes
		// href="emc:fig1.jpg", which lets the web view client tell article links from others.
		body = body.replace("href=\"", "href=\"emc:");
		// The wrapper loads the asset font, jQuery for goToByScroll (used by the outline list),
		// testEcho, which passes a div's inner HTML to window.JSInterface.doEchoTest, the
		// stylesheet, and a meta tag that keeps phone numbers from being turned into links.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><html><head><style type='text/css'>"
				+ "@font-face {font-family: 'NexusSansPro';src: url('file:///android_asset/font/NexusSansPro/NexusSansProRegular.otf')}"
				+ "body {font-family: 'NexusSansPro';}</style>"
				+ "<script type='text/javascript' src='file:///android_asset/webfile/jquery.txt'></script>"
				+ "<script>function goToByScroll(id){ var newId = document.getElementsByName(id); "
				+ "  $('html,body').animate({scrollTop: $(newId).offset().top},'slow');}</script>"
				+ "<script>function testEcho(id){  valueOfDiv = document.getElementById(id).innerHTML; "
				+ "window.JSInterface.doEchoTest(valueOfDiv);}</script>"
				+ "<meta name='format-detection' content='telephone=no'>"
				+ "<LINK rel='stylesheet' type='text/css' href='file:///android_asset/webfile/article-offline.css'>"
				+ "</head><body>" + body + "</body></html>";
	}

	/**
	 * Reads the article off the UI thread (article.html.Crypt.sec decrypted, else article.html) and
	 * shows it in the text tab, with the links that FicheTraiteSmart's ArticleWebViewClient follows.
	 */
	public class FileDecryptTask extends AsyncTask<Void, Void, String> {
		public final Article article;
		public final WebView webView;
		public final String folder;

		public FileDecryptTask(Article article, WebView webView) {
			this.article = article;
			this.webView = webView;
			// The folder is per language and per article id and ends with "/", so articlePage
			// appends file names directly.
			folder = AppUtils.pathData() + "/EMCArticleGratuit_" + LanguageManager.currentLanguage + "/" + article.id + "/";
		}

		@Override
		public String doInBackground(Void... params) {
			// Runs on a worker thread; the ArticleCallbackG listener receives the decryption
			// progress.
			return articlePage(hostActivity, folder, new ArticleCallbackG(this));
		}

		@Override
		public void onPostExecute(String html) {
			// Uses the article folder as the base URL, so relative images and links in the HTML
			// resolve to the files in it.
			webView.loadDataWithBaseURL("file:///" + folder, html, "text/html", "UTF-8", "");
		}
	}
}
