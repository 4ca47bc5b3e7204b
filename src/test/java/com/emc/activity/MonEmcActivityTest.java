/*
 * Tests the Mon espace screen's downloads, purchases and notes pages against a local server, for a
 * signed-in reader. Each test seeds rows in the user database, then opens the screen with page,
 * which clicks one row of its side menu. It then drives the page's buttons and confirms the
 * dialogs with confirm. Finally it checks the rows left, the article files on disk and what the
 * page shows. setUp makes AsyncTask work run inline on the calling thread, so clicks finish their
 * work before the asserts. The one exception is the test that swaps in a real background thread.
 */
package com.emc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.language.AppUtils;
import app.update.AccountTest;
import app.update.Content;
import app.update.Servers;
import com.emc.webservice.ServiceRetelecharger;
import com.emc.webservice.ServiceRetelechargerAchats;
import stubserver.StubServer;

/** Mon espace's downloads, purchases and notes pages, for a signed-in reader of treatise 10 (articles 1000 and 1001). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class MonEmcActivityTest {

	/**
	 * A new server per test: setUp starts it and tearDown stops it, so accounts and grants never
	 * leak between tests.
	 */
	private StubServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// Runs every AsyncTask on the calling thread, so a click's background work has finished
		// when performClick returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		server = Servers.start();
		// A plain Activity, used only as the Context for installing content, seeding SQL and
		// signing in.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Content.install(activity);
		// Adds article 1001 at position 2 of chapter 100 in product 10, so the downloads page has
		// two articles to list.
		Content.sql(activity, "INSERT INTO Article (id_Article, codeProduit, titre, idChapitre, hasArchived, position) VALUES ('1001', '10', 'Valvulopathies', '100', 0, 2)");
		// The server holds article 1000's encrypted file, which is what the re-download tests
		// expect to find written under article("1000").
		Servers.data(server, "articles/10/1000/article.html.Crypt.sec", "<html>1000</html>");
		server.addAccount(Content.USER, "secret1");
		// 86400000 ms is 24 hours, so the product-10 grant stays valid through the test.
		server.grantProduct(Content.USER, "10", new Date(System.currentTimeMillis() + 86400000L), false);
		AccountTest.signIn(activity, Content.USER, new ArrayList<>());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Opens the screen and picks a menu row: 2 is purchases, 3 downloads and 4 notes. The first
	 * idle lays out the menu list; without it getChildAt(position) would return null before the
	 * click.
	 */
	private MonEmcActivity page(int position) {
		MonEmcActivity monEmc = Robolectric.buildActivity(MonEmcActivity.class, new Intent(activity, MonEmcActivity.class).putExtra("fromApp", "")).setup().get();
		idle();
		monEmc.menuList.performItemClick(monEmc.menuList.getChildAt(position), position, position);
		// Lets the page switch and its list adapters load before the caller reads the lists.
		idle();
		return monEmc;
	}

	/**
	 * Runs every task queued on the paused main looper, as the device would between frames.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Precondition: a dialog was just shown, or getLatestAlertDialog returns null and this throws.
	 * The idle lets the confirmed action's posted work complete.
	 */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * The folder an article's files live in, for the French free-article tree under
	 * AppUtils.pathData().
	 */
	private static File article(String id) {
		return new File(AppUtils.pathData() + "/EMCArticleGratuit_fr/" + id);
	}

	@Test
	public void downloadsAreSelectedDeletedAndDownloadedAgain() throws Exception {
		// Both rows share one created value and an empty hashKey. The asserts below rely on row 0
		// being 1001.
		Content.userSql(activity, "INSERT INTO MesDownloads (article, created, hashKey, allTimeAccess, isPromo, email) VALUES ('1000', '1700000000000', '', 0, 0, '" + Content.USER
				+ "'), ('1001', '1700000000000', '', 0, 0, '" + Content.USER + "')");
		// Only 1001 gets a folder, so the delete step has real files to remove and the assertFalse
		// proves they went.
		article("1001").mkdirs();
		MonEmcActivity monEmc = page(3);
		ListView downloads = monEmc.telechargementsList;
		assertEquals(2, downloads.getAdapter().getCount());

		// Newest first: 1001 is the first row
		monEmc.telechargerButton.performClick();
		downloads.performItemClick(null, 0, 0);
		monEmc.deleteSelectionButton.performClick();
		confirm();
		assertEquals(1, downloads.getAdapter().getCount());
		// Only 1000 is left in MesDownloads after the delete.
		assertEquals("1000", Content.rows(activity, true, "SELECT article FROM MesDownloads"));
		assertFalse(article("1001").exists());

		monEmc.telechargerButton.performClick();
		downloads.performItemClick(null, 0, 0);
		monEmc.downloadSelectionButton.performClick();
		// Confirming starts the re-download, but the popup stays open until the service has run.
		confirm();
		assertTrue(monEmc.telechargementsPopup.isShowing());
		// Runs the started ServiceRetelecharger until the progress popup closes, which marks the
		// end of the re-download.
		Servers.runStartedService(ServiceRetelecharger.class, () -> !monEmc.telechargementsPopup.isShowing());
		assertTrue(new File(article("1000"), "article.html.Crypt.sec").exists());
		assertEquals("Insuffisance cardiaque", monEmc.traiteProgressLabel.getText().toString());
		// The selection mode is over and the page's download button is back.
		assertEquals(View.VISIBLE, monEmc.telechargerButton.getVisibility());
	}

	@Test
	public void aDownloadWhoseFilesAreGoneIsDeletedAndTheDeletionEnds() throws Exception {
		// No folder is made for 1000, so the deletion meets an article whose files are already
		// gone.
		Content.userSql(activity, "INSERT INTO MesDownloads (article, created, hashKey, allTimeAccess, isPromo, email) VALUES ('1000', '1700000000000', '', 0, 0, '" + Content.USER + "')");
		MonEmcActivity monEmc = page(3);
		ExecutorService background = Executors.newSingleThreadExecutor();
		// Swapped in after page() has loaded the lists. Only the delete's AsyncTask runs on the
		// background thread, as it would on a device.
		ShadowPausedAsyncTask.overrideExecutor(background);
		monEmc.telechargerButton.performClick();
		monEmc.telechargementsList.performItemClick(null, 0, 0);
		monEmc.deleteSelectionButton.performClick();
		confirm();
		background.shutdown();
		// Waits up to 20 seconds for the delete task to finish; false would mean it never ended.
		assertTrue(background.awaitTermination(20, TimeUnit.SECONDS));
		assertEquals("", Content.rows(activity, true, "SELECT article FROM MesDownloads"));
	}

	@Test
	public void aPurchaseOpensItsArticleAndIsDownloadedAgain() throws Exception {
		// The server records the purchase, so its re-download is allowed.
		server.grantPurchase(Content.USER, "1000");
		Content.userSql(activity, "INSERT INTO MesAchats (article, created, hashKey, signature, payload) VALUES ('1000', '1700000000000', '', '', '')");
		MonEmcActivity monEmc = page(2);
		ListView purchases = monEmc.achatsList;
		assertEquals(1, purchases.getAdapter().getCount());
		purchases.performItemClick(null, 0, 0);
		// A plain click on a purchase opens its article, passing the id as idArticle.
		assertEquals("1000", shadowOf(monEmc).getNextStartedActivity().getStringExtra("idArticle"));

		// Download mode, then the row is selected and Download all is confirmed. The popup stays
		// until ServiceRetelechargerAchats has run.
		monEmc.achatsDownloadButton.performClick();
		purchases.performItemClick(null, 0, 0);
		monEmc.achatsDownloadAllButton.performClick();
		confirm();
		assertTrue(monEmc.achatsPopup.isShowing());
		Servers.runStartedService(ServiceRetelechargerAchats.class, () -> !monEmc.achatsPopup.isShowing());
		assertTrue(new File(article("1000"), "article.html.Crypt.sec").exists());
		assertEquals(View.VISIBLE, monEmc.achatsDownloadButton.getVisibility());
	}

	@Test
	public void aNoteOpensItsArticleAndIsDeleted() {
		// The note is on article 1000 and has an empty modified value.
		Content.userSql(activity, "INSERT INTO Notes (created, modified, article, note) VALUES ('1700000000000', '', '1000', 'À revoir')");
		MonEmcActivity monEmc = page(4);
		ListView notes = monEmc.notesList;
		assertEquals(1, notes.getAdapter().getCount());
		notes.performItemClick(null, 0, 0);
		Intent note = shadowOf(monEmc).getNextStartedActivity();
		assertEquals("1000", note.getStringExtra("idArticle"));
		// The opened screen is told with the "note" extra that it came from a note.
		assertEquals("note", note.getStringExtra("note"));

		monEmc.notesActionButton.performClick();
		// The idle lets the rows redraw with their btn_supp_note delete buttons, which
		// getChildAt(0) then reaches.
		idle();
		monEmc.notesList.getChildAt(0).findViewById(R.id.btn_supp_note).performClick();
		confirm();
		assertEquals("", Content.rows(activity, true, "SELECT note FROM Notes"));
		// With the last note gone the list is hidden and the empty_notes text shows in its place.
		assertEquals(View.GONE, monEmc.notesList.getVisibility());
		assertEquals(View.VISIBLE, monEmc.emptyNotesText.getVisibility());
		assertEquals(monEmc.getString(R.string.empty_notes), monEmc.emptyNotesText.getText().toString());
	}
}
