/*
 * Sets up the shared test world and the helpers that drive the app's screens. install() resets the
 * app's static state and fills the content database, the search index and article 1000's files,
 * and every test calls it first. main() opens the home and tab() starts a tab's screen, while
 * next() and start() run the activity intents the app recorded. controller always points at the
 * screen started last, and tabs maps each tab index to its screen so that restarting a tab ends
 * the old one. click(), shown() and idle() tap rows, find views in any window and run pending
 * main-thread work.
 */
package com.emc.smartphone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.database.ArticleDao;
import app.language.AppUtils;
import app.model.lang.Language;
import app.search.ArticleIndexer;
import app.support.LanguageManager;
import app.support.PreferenceStore;
import app.update.Content;
import app.update.Servers;
import com.emc.activity.StartTest;
import com.emc.model.Article;
import stubserver.StubServer;

/**
 * The phone app on content the tests make: treatise 10 "Cardiologie" (chapters 100, and 101 with
 * its sub-chapter 102; articles 1000 and 1001, 1002 archived) in domain 2 under 1, treatise 11
 * "Neurologie" (article 1100) in domain 1, their search index, and article 1000 stored as the
 * server delivers it: encrypted text with links, a figure, a video, an encrypted PDF and a table. French is
 * the chosen language.
 */
public final class Phone {

	/**
	 * The same account name as in Content, so the database rows and the server account agree.
	 */
	static final String USER = Content.USER;
	static StubServer server;
	static Application app;
	static String folder;
	/** The controller of the screen started last. */
	static ActivityController<? extends Activity> controller;
	/**
	 * Maps a tab index to the controller of the screen last started for that tab.
	 */
	static final Map<Integer, ActivityController<? extends Activity>> tabs = new HashMap<>();

	static void install() throws Exception {
		app = RuntimeEnvironment.getApplication();
		StartTest.mountStorage();
		// AsyncTasks run on the calling thread, so their work has finished when the call that
		// started them returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A new process: the singletons and shared state start over
		ShowFicheArticle.instance = null;
		AppUtils.usedArticle = null;
		AppUtils.listfigShadow = null;
		AppUtils.fontSize = 0;
		AppUtils.favorisIsChanged = AppUtils.noteIsChanged = AppUtils.achatsIsChanged = AppUtils.mesTraitesIsChanged = AppUtils.telechargementIsChanged = false;
		MonEMCActivity.notadap = null;
		MonEMCActivity.downloadsAdapter = null;
		// Controllers left over from the previous test are dropped here so that tab() never
		// destroys them.
		tabs.clear();
		// French is saved as the chosen language and marked as already chosen.
		PreferenceStore.getInstance().saveString(app, "language", "fr");
		PreferenceStore.getInstance().saveBoolean(app, "language_choose", true);
		LanguageManager.getInstance().setLanguage(app, Language.FRENCH);
		ArticleDao dao = new ArticleDao(app);
		dao.open();
		// Treatise 10 is placed under domain 2 and treatise 11 under domain 1. Chapter 102 has 101
		// as its parent, and one plan entry links 1000 to #sec1.
		for (String sql : new String[] {
				"INSERT INTO Traite (id_traite, libelle, description) VALUES ('10', 'Cardiologie', '<p>Le traité du cœur</p>'), ('11', 'Neurologie', '')",
				"INSERT INTO Domaine VALUES (1, 0, 'Médecine', 1), (2, 1, 'Cardio-vasculaire', 1)",
				"INSERT INTO DomaineHasTraites (id_domaine, id_traite, position) VALUES (2, '10', 1), (1, '11', 1)",
				"INSERT INTO Chapitre VALUES ('100', '', '10', 'Bases'), ('101', '', '10', 'Pathologies'), ('102', '101', '10', 'Valves'), ('110', '', '11', 'Crises')",
				"INSERT INTO PlanArticle (id_plan, id_planParent, id_article, codeLien, titre) VALUES (1, 0, '1000', '#sec1', 'Introduction')" }) {
			dao.database.execSQL(sql);
		}
		ArrayList<Article> articles = new ArrayList<>();
		articles.add(article("1000", "10", "Insuffisance cardiaque", "Dupont", "100", 0));
		articles.add(article("1001", "10", "Prolapsus mitral", "Martin", "102", 0));
		articles.add(article("1002", "10", "Rhumatisme articulaire", "Durand", "100", 1));
		articles.add(article("1100", "11", "Épilepsie cardiaque", "Petit", "110", 0));
		for (Article a : articles) {
			// Every article gets the year 2024 and position 1. hasArchived is stored as 1 or 0.
			dao.database.execSQL("INSERT INTO Article (id_Article, codeProduit, titre, sousTitre, codeFascicule, annee, auteurs, resumeHTML, indexedResume, hasIcono, hasVideo, hasComplement, idChapitre, hasArchived, position)"
					+ " VALUES (?, ?, ?, '', '', '2024', ?, '', '', 0, 0, 0, ?, ?, 1)", new Object[] { a.id, a.codeProduit, a.titre, a.auteurs, a.idChapitre, a.hasArchived ? 1 : 0 });
		}
		// The search index is built from the same article list, so searches find exactly these
		// titles.
		new ArticleIndexer().indexArticles(articles, app, dao.database);
		dao.close();

		// folder ends with "/" so that plain file names can be added to it, and callers swap
		// "1000" for another id.
		folder = AppUtils.pathData() + "/EMCArticleGratuit_fr/1000/";
		new File(folder).mkdirs();
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The data is encrypted with the key from AppUtils.getKC5, the same key the app reads
		// with.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AppUtils.getKC5(app), "AES"), new IvParameterSpec(new byte[16]));
		// The body links to a figure, an outside site, a table and a PDF, which gives the article
		// screen one link of each kind.
		write(folder + "article.html.Crypt.sec", cipher.doFinal(("<p>Le c\u0153ur d\u00e9faillant</p><a href=\"#figure/figF1\">Figure 1</a>"
				+ "<a href=\"http://www.example.org/\">Site</a><a href=\"#tbl1\">Tableau</a><a href=\"doc.pdf\">PDF</a>").getBytes("UTF-8")));
		// One MMC entry for each linked item: the figure image, a video under the web-service URL
		// and the PDF.
		write(folder + "MMC.plist", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><array>"
				+ mmc("figF1", 1, "Figure 1", "ECG", "f1", "f1.png") + mmc("V1", 2, "Vidéo 1", "Auscultation", "v1", AppUtils.getWS_URL() + "videos/v1.mp4?id=v1")
				+ mmc("P1", 3, "Annexe", "Doses", "p1", "doc.pdf") + "</array></plist>").getBytes("UTF-8"));
		try (FileOutputStream out = new FileOutputStream(folder + "f1.png")) {
			// A 40×30 PNG saved under the file name that the figure entry's url gives.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		write(folder + "tbl1.html", "<table><tr><td>Doses</td></tr></table>".getBytes("UTF-8"));
		// doFinal resets the cipher to its initialised state, so the same cipher encrypts the PDF
		// as well.
		write(folder + "doc.pdf.Crypt.sec", cipher.doFinal("%PDF-1.4".getBytes("UTF-8")));
		new File(AppUtils.pathData(), "VideoProdEMC").mkdirs();
		write(AppUtils.pathData() + "/VideoProdEMC/v1.mp4", new byte[] { 0, 0, 0, 24 });
	}

	/**
	 * archived is 1 for an archived article and any other value for a live one.
	 */
	static Article article(String id, String traite, String titre, String auteurs, String chapitre, int archived) {
		Article a = new Article();
		a.id = id;
		a.codeProduit = traite;
		a.titre = titre;
		a.sousTitre = a.resumeHTML = "";
		a.auteurs = auteurs;
		a.idChapitre = chapitre;
		a.hasArchived = archived == 1;
		return a;
	}

	/**
	 * Builds one plist dict for a media item, with a single file entry and isDownloaded set to
	 * true.
	 */
	static String mmc(String code, int type, String titre, String description, String id, String url) {
		return "<dict><key>code</key><string>" + code + "</string><key>typeMMC</key><integer>" + type + "</integer><key>titre</key><string>" + titre
				+ "</string><key>description</key><string>" + description + "</string><key>isDownloaded</key><true/><key>MMCFiles</key><array>"
				+ "<dict><key>id</key><string>" + id + "</string><key>url</key><string>" + url + "</string></dict></array></dict>";
	}

	/**
	 * The parent folder must already exist. Files.write creates the file or overwrites it.
	 */
	static void write(String file, byte[] data) throws Exception {
		Files.write(new File(file).toPath(), data);
	}

	/** The stand-in server (shared with the account tests), with the test account. */
	static StubServer startServer() throws Exception {
		// The password given here is the one signIn uses.
		server = Servers.start();
		server.addAccount(USER, "secret1");
		return server;
	}

	/**
	 * Signs in through the app's sign-in, then from Mon espace's login form as the user does, with
	 * treatise 10 subscribed for a month in between (so that the form syncs it), and returns the
	 * Mon espace screen.
	 */
	static MonEMCActivity signIn() throws Exception {
		// ssoSignIn works on the screen main() opened, so main() has to run first.
		Servers.ssoSignIn(controller.get(), USER, "secret1");
		// 30 × 86,400,000 ms is 2,592,000,000, more than an int can hold, so the L suffix keeps
		// the product in long.
		server.grantProduct(USER, "10", new Date(System.currentTimeMillis() + 30 * 86400000L), false);
		MainSmartphone.changeSelectedTab(4);
		MonEMCActivity monEmc = tab();
		EditText email = monEmc.findViewById(R.id.email);
		email.setText(USER);
		shadowOf(monEmc).setCurrentFocus(email);
		monEmc.findViewById(R.id.btSeConnecter).performClick();
		// The newest dialog is the login progress, and waitFor polls until it closes once the sync
		// is done.
		Dialog progress = ShadowDialog.getLatestDialog();
		Servers.waitFor(() -> !progress.isShowing());
		return monEmc;
	}

	/** The phone's home as the splash screen opens it, with its first tab's screen. */
	static MainSmartphone main() {
		// The extra is the one the splash screen sends. setup() takes the activity through create,
		// start and resume.
		controller = Robolectric.buildActivity(MainSmartphone.class, new Intent(app, MainSmartphone.class).putExtra("fromsplash", "true")).setup();
		idle();
		return (MainSmartphone) controller.get();
	}

	/**
	 * Starts the current tab's screen with the tab's intent, as the tab host does (Robolectric's
	 * tab host records the tabs without running them).
	 */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T tab() {
		int tab = MainSmartphone.tabHost.getCurrentTab();
		if (tabs.containsKey(tab)) {
			// The tab's intent clears the top: its previous screen ends
			tabs.get(tab).pause().stop().destroy();
		}
		// The tab host records the tab specs, and the current spec's content intent is run as a
		// new screen.
		T screen = (T) start(shadowOf(shadowOf(MainSmartphone.tabHost).getCurrentTabSpec()).getContentAsIntent());
		// start() has just replaced controller with the new screen's controller, so that
		// controller is the one stored.
		tabs.put(tab, controller);
		return screen;
	}

	/** Starts the screen the app asked for last. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Class<T> type) {
		// Takes the newest recorded start off the record and fails if its class is not the one
		// expected.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return (T) start(intent);
	}

	static Activity start(Intent intent) {
		try {
			// A class that cannot be found becomes an AssertionError, which fails the test instead
			// of forcing every caller to catch the exception.
			controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
			idle();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps the row at a position of a list, laid out where the screen has it. */
	static void click(AbsListView list, int position) {
		// Fixed sizes of 480 by 2000 make the list create its row views, because an unmeasured
		// list has no child to click.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getLeft() + 480, list.getTop() + 2000);
		// Child views are indexed from the first visible row. For example, position 5 with the
		// first visible row at 3 is child 2.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		idle();
	}

	/** The shown view of that id in the newest window on the screen (screens, dialogs, popups) that has one. */
	@SuppressWarnings("unchecked")
	static <V extends View> V shown(int id) {
		View found = null;
		// getViews lists the windows in the order they were added, and the last match wins, so the
		// newest window that shows the id is chosen.
		for (View root : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			View v = root.findViewById(id);
			if (v != null && v.isShown()) {
				found = v;
			}
		}
		return (V) found;
	}

	static void idle() {
		// Runs only the tasks that are already due. The clock stays where it is, so delayed
		// messages need idleFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

}
