/*
 * Tests for the treatise sheet that opens from the treatise list. Each test gets fresh content
 * from Phone.install, a running server and the main screen, and the server is stopped afterwards.
 * open() reaches the sheet by tapping the first treatise row. menu() taps a row of the sheet's
 * menu, and slide() lets timed animations finish. Each menu choice is checked through the
 * flipper's displayed child: 0 is the menu, 1 the latest update, 2 an article and 3 the archives.
 */
package com.emc.smartphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import app.update.Content;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.language.AppUtils;
import com.emc.activity.DownloadServiceTraite;
import com.emc.model.Article;

/** The phone's treatise sheet, opened from Traités A–Z. */
@RunWith(RobolectricTestRunner.class)
public class FicheTraiteTest {

	@Before
	public void setUp() throws Exception {
		// install comes first because main() builds its intent on the Phone.app that install sets,
		// and the screens read the database rows it writes.
		Phone.install();
		Phone.startServer();
		Phone.main();
	}

	@After
	public void tearDown() {
		// Every setUp starts its own server, so each test stops the one it started.
		Phone.server.stop();
	}

	/**
	 * Tab 1 is the treatise list, and row 0 is Cardiologie. The tap only records the start of the
	 * sheet, and next() checks that the recorded class is FicheTraiteSmart before running it.
	 */
	static FicheTraiteSmart open() {
		MainSmartphone.changeSelectedTab(1);
		TraiteActivity traites = Phone.tab();
		Phone.click(traites.listView, 0);
		return Phone.next(FicheTraiteSmart.class);
	}

	/**
	 * The tests use row 0 for the table of contents, row 1 for the latest update and row 3 for the
	 * archives.
	 */
	static void menu(FicheTraiteSmart fiche, int item) {
		Phone.click(fiche.menuList, item);
	}

	/** Lets the side panel's slide end. */
	static void slide() {
		// idleFor moves the paused main looper's clock forward a second and runs the messages the
		// slide posted with a delay. A plain idle() would only run the messages that are already
		// due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void chapterTreeWithCountsOpensAnArticle() {
		FicheTraiteSmart fiche = open();
		assertEquals("Cardiologie", fiche.titleLabel.getText().toString());
		// Two groups for the top-level chapters 100 and 101. Sub-chapter 102 is not a group of its
		// own because it has a parent.
		assertEquals(2, fiche.maxList.getExpandableListAdapter().getGroupCount());
		// Chapter 100 holds 1000 and the archived 1002 but counts 1, and 101 holds no article
		// directly, which gives [1, 0].
		assertEquals(Arrays.asList(1, 0), fiche.listDataHeader_nb);
		// Only 101 has children, and its one sub-chapter 102 holds 1001.
		assertEquals(Arrays.asList(Arrays.asList(), Arrays.asList(1)), fiche.listDataChild_nb);

		// The sheet shows its menu; the first item slides the table of contents in
		assertTrue(fiche.menuList.isShown());
		menu(fiche, 0);
		slide();
		assertTrue(fiche.maxList.isShown());

		// Group 0 is chapter 100. Its list shows only 1000, because 1002 is archived.
		Phone.click(fiche.maxList, 0);
		ListView articles = fiche.findViewById(R.id.article_list);
		assertEquals(1, articles.getAdapter().getCount());
		Phone.click(articles, 0);
		slide();
		// Child 2 is the article page, and ShowFicheArticle's single instance holds the article
		// that was opened.
		assertEquals(2, fiche.viewFlipper.getDisplayedChild());
		assertEquals("1000", ShowFicheArticle.getInstance().currentArticle.id);
		assertTrue(fiche.findViewById(R.id.webView2).isShown());
		assertFalse(fiche.findViewById(R.id.articlePortraitFlipper).isShown());
		// The summary button shows the menu page under the panel, X in the panel shuts it
		fiche.summaryButton.performClick();
		slide();
		assertTrue(fiche.findViewById(R.id.articlePortraitFlipper).isShown());
		fiche.closeSidebarButton.performClick();
		slide();
		assertTrue(fiche.menuList.isShown());

		// A sub-chapter lists its own articles
		Phone.click(fiche.maxList, 1);
		// Tapping row 1 expands chapter 101, which puts its sub-chapter 102 at row 2. Tapping that
		// row lists 1001.
		Phone.click(fiche.maxList, 2);
		assertEquals("Prolapsus mitral", ((Article) articles.getAdapter().getItem(0)).titre);
	}

	@Test
	public void latestUpdatePanel() {
		FicheTraiteSmart fiche = open();
		// No update yet: the panel opens empty
		menu(fiche, 1);
		// The Maj table is still empty, so the update list has no rows and numLabel stays blank.
		assertEquals(1, fiche.viewFlipper.getDisplayedChild());
		ListView list = fiche.findViewById(R.id.listMaj);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("", ((TextView) fiche.findViewById(R.id.numLabel)).getText().toString());

		// The Maj row and its MajArticles row share mk '3', which links article 1001 to update 12
		// of 2024 for treatise 10.
		Content.sql(Phone.app, "INSERT INTO Maj (id, mk, numero, annee, traite) VALUES (41, '3', '12', '2024', '10')",
				"INSERT INTO MajArticles (mk, article) VALUES ('3', '1001')");
		// The panel reads the tables again when it is reopened. idLabel shows mk 3 in Roman
		// numerals with the year, and numLabel shows the numero.
		menu(fiche, 1);
		assertEquals("III-2024", ((TextView) fiche.findViewById(R.id.idLabel)).getText().toString());
		assertEquals("N\u00b0 12", ((TextView) fiche.findViewById(R.id.numLabel)).getText().toString());
		assertEquals(1, list.getAdapter().getCount());
		Phone.click(list, 0);
		assertEquals("1001", ShowFicheArticle.getInstance().currentArticle.id);
	}

	@Test
	public void archivedArticlesComeFromTheServerOnce() throws Exception {
		// Fields shared by both archived entries. The copy used for 1000 gets the year 2024
		// through replace.
		String fields = "<key>annee</key><string>2001</string><key>auteurs</key><string>Roux</string><key>codeFascicule</key><string>11-A</string>"
				+ "<key>codeProduit</key><string>10</string><key>resumeHTML</key><string></string><key>indexedResume</key><string></string>"
				+ "<key>soustitre</key><string></string><key>hasIcono</key><false/><key>hasVideo</key><false/><key>hasComplement</key><false/>"
				+ "<key>isArchived</key><true/>";
		// The app fetches this file from the server's data folder, so its folder has to exist
		// before the write.
		File update = new File(Phone.server.data, "updates/1.plist");
		update.getParentFile().mkdirs();
		Phone.write(update.getPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict><key>codeProduit</key><string>10</string><key>articles</key><array>"
				+ "<dict><key>id</key><string>1003</string><key>titre</key><string>Cœur d'autrefois</string>" + fields + "</dict>"
				+ "<dict><key>id</key><string>1000</string><key>titre</key><string>Insuffisance cardiaque</string>" + fields.replace("2001", "2024") + "</dict>"
				+ "</array></dict></plist>").getBytes("UTF-8"));
		FicheTraiteSmart fiche = open();
		// Offline, the first visit can't fetch them
		ConnectivityManager network = Phone.app.getSystemService(ConnectivityManager.class);
		// The current network info is kept so that it can be put back once the offline case is
		// done.
		NetworkInfo online = network.getActiveNetworkInfo();
		// With no active network the app treats the device as offline. It then shows
		// noInternetBody instead of fetching.
		shadowOf(network).setActiveNetworkInfo(null);
		menu(fiche, 3);
		assertEquals(fiche.getString(R.string.noInternetBody), shadowOf(fiche.messageDialog).getMessage().toString());
		fiche.messageDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.idle();
		// Pressing OK leaves the flipper on the menu page.
		assertEquals(0, fiche.viewFlipper.getDisplayedChild());

		shadowOf(network).setActiveNetworkInfo(online);
		menu(fiche, 3);
		assertEquals(3, fiche.viewFlipper.getDisplayedChild());
		// A successful fetch marks treatise "10" as archived, and later visits rely on this flag.
		assertTrue(AppUtils.getArchivedState(Phone.app, "10"));
		ListView archives = fiche.findViewById(R.id.result_list);
		assertEquals(3, archives.getAdapter().getCount());
		Phone.click(archives, 0);
		assertEquals(2, fiche.viewFlipper.getDisplayedChild());
		// Row 0 opens on the article page, child 2.
		assertEquals(((Article) archives.getAdapter().getItem(0)).id, ShowFicheArticle.getInstance().currentArticle.id);

		// Later visits read them from the device
		Phone.server.stop();
		fiche = open();
		menu(fiche, 3);
		assertEquals(3, ((ListView) fiche.findViewById(R.id.result_list)).getAdapter().getCount());
	}

	@Test
	public void theSubscriptionDecidesWhatTheDownloadButtonOffers() throws Exception {
		FicheTraiteSmart fiche = open();
		// Without a subscription the button shows the treatise's description
		fiche.downloadButton.performClick();
		assertEquals(null, shadowOf(Phone.app).getNextStartedService());
		assertTrue(shadowOf((WebView) Phone.shown(R.id.reference_webview)).getLastLoadDataWithBaseURL().data.contains("Le traité du cœur"));

		// signIn grants treatise 10 for a month. The sheet is reopened so that it reads the new
		// subscription, which the static isMonTraiteActive flag then shows.
		Phone.signIn();
		fiche = open();
		assertTrue(FicheTraiteSmart.isMonTraiteActive);
		fiche.downloadButton.performClick();
		Intent service = shadowOf(Phone.app).getNextStartedService();
		assertEquals(DownloadServiceTraite.class.getName(), service.getComponent().getClassName());
		assertTrue(fiche.progressPopup.isShowing());
		// AppUtils.path lists the articles to fetch: 1000 and 1001, without the archived 1002.
		assertEquals(Arrays.asList("1000", "1001"), Arrays.asList(AppUtils.path));
	}
}
