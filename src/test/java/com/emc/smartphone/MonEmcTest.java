/*
 * Tests for the Mon espace tab of a user who is signed in with treatise 10. setUp installs the
 * content, starts the server and opens the main screen, and each test then signs in through
 * Phone.signIn, which sets monEmc. menu() taps a row of the signed-in menu: 0 my treatises, 1
 * favourites, 2 purchases, 3 downloads and 4 notes. confirm() presses OK on the newest alert.
 * broadcast() sends progress the way the redownload services report it, and the "finish" label
 * ends a run.
 */
package com.emc.smartphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import app.update.Content;
import app.update.Servers;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.database.FavorisDao;
import app.download.TraiteDownloader;
import app.language.AppUtils;
import com.emc.activity.DownloadServiceTraite;
import com.emc.webservice.ServiceRetelecharger;
import com.emc.webservice.ServiceRetelechargerAchats;

/** The phone's Mon espace tab of a signed-in user with treatise 10. */
@RunWith(RobolectricTestRunner.class)
public class MonEmcTest {

	private MonEMCActivity monEmc;

	@Before
	public void setUp() throws Exception {
		Phone.install();
		Phone.startServer();
		Phone.main();
	}

	@After
	public void tearDown() {
		Phone.server.stop();
	}

	void menu(int item) {
		// monEmc must already be set by signIn, or this throws a NullPointerException.
		Phone.click(monEmc.connexionListView, item);
	}

	static void confirm() {
		// The latest alert is the confirmation raised by the action just before.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.idle();
	}

	static void broadcast(String action, String label, int progress) {
		// Progress travels as a String extra. A label of "finish" tells the popup to close.
		Phone.app.sendBroadcast(new Intent(action).putExtra("label", label).putExtra("progress", "" + progress).putExtra("number", "1"));
		Phone.idle();
	}

	@Test
	public void loginFormAccountPanelAndMyTreatises() throws Exception {
		monEmc = Phone.signIn();
		assertEquals(View.VISIBLE, monEmc.findViewById(R.id.lay_zone_connexion).getVisibility());
		assertEquals(View.GONE, monEmc.connexionMessageView.getVisibility());
		assertEquals(Phone.USER, ((TextView) monEmc.findViewById(R.id.mailUserTitleTel)).getText().toString());

		menu(0);
		// The treatise list is flipper child 2, with the one subscribed treatise in it.
		assertEquals(2, monEmc.viewFlipper.getDisplayedChild());
		assertEquals(1, monEmc.traitesListView.getAdapter().getCount());
		assertEquals(View.VISIBLE, monEmc.findViewById(R.id.frameDownloadAll).getVisibility());
		monEmc.downloadAllButton.performClick();
		// This tap only raises an alert. The run itself starts in downloadAllOnWifi.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		Phone.click(monEmc.traitesListView, 0);
		assertEquals("10", shadowOf(Phone.app).getNextStartedActivity().getStringExtra("label"));

		// On Wi-Fi the run fetches the treatise's articles with its progress popup, its progress shown on the button too
		downloadAllOnWifi();
		// runStartedService runs the DownloadServiceTraite the button started, and the service
		// fetches both article files from the server.
		Servers.runStartedService(DownloadServiceTraite.class);
		assertTrue(TraiteDownloader.getInstance().titleText.getText().toString().contains("Cardiologie"));
		assertEquals(100, TraiteDownloader.getInstance().progressBar.getProgress());
		// Content.rows joins the rows with commas, so both saved articles read as "1000,1001".
		assertEquals("1000,1001", Content.rows(Phone.app, true, "SELECT article FROM MesDownloads ORDER BY article"));
		// folder ends in "1000/", so replacing "1000" with "1001" gives the folder of article
		// 1001.
		assertTrue(new File(Phone.folder.replace("1000", "1001"), "article.html.Crypt.sec").exists());
		assertFalse(TraiteDownloader.getInstance().progressPopup.isShowing());
		// The end of the run leaves an alert. Confirming it hides the download-all button and
		// clears the pending download-all flag.
		confirm();
		assertEquals(View.GONE, monEmc.findViewById(R.id.dl_all_btn_content).getVisibility());
		assertFalse(AppUtils.isTelechargeAllTraite(Phone.app));
	}

	private void downloadAllOnWifi() throws Exception {
		for (String id : new String[] { "1000", "1001" }) {
			// The server must hold both article files under articles/10/<id>/ before the run
			// starts.
			Servers.data(Phone.server, "articles/10/" + id + "/article.html.Crypt.sec", "<html>" + id + "</html>");
		}
		// The run starts its downloads only once the screen sees a Wi-Fi connection.
		Servers.wifi(monEmc);
		monEmc.downloadAllButton.performClick();
		Phone.idle();
		assertTrue(TraiteDownloader.getInstance().progressPopup.isShowing());
	}

	@Test
	public void aDownloadAllCutByTheEndOfTheAppIsResumedFromTheHome() throws Exception {
		monEmc = Phone.signIn();
		menu(0);
		downloadAllOnWifi();
		// The started service is dropped without running, which leaves the run unfinished. Calling
		// onCreate again then stands for a new app start.
		shadowOf(Phone.app).clearStartedServices();
		Phone.app.onCreate();

		Servers.wifi(Phone.main());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		AlertDialog resume = ShadowAlertDialog.getLatestAlertDialog();
		// A home on Wi-Fi finds the unfinished run and offers to resume it. Pressing OK starts the
		// service again.
		assertEquals(Phone.app.getString(2131755309), shadowOf(resume).getMessage().toString());
		resume.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.idle();
		assertTrue(TraiteDownloader.getInstance().progressPopup.isShowing());
		Servers.runStartedService(DownloadServiceTraite.class);
		assertEquals("1000,1001", Content.rows(Phone.app, true, "SELECT article FROM MesDownloads ORDER BY article"));
		assertFalse(TraiteDownloader.getInstance().progressPopup.isShowing());
	}

	@Test
	public void favouritesAndNotesAlsoAfterTheScreenIsResumed() throws Exception {
		monEmc = Phone.signIn();
		ActivityController<? extends Activity> screen = Phone.controller;
		// Favourites and a note made on the article screen (as its popups write them), then back
		Content.userSql(Phone.app, "INSERT INTO Favoris (created, article, flag) VALUES ('86400000', '1000', 3), ('86400000', '1001', 5)",
				"INSERT INTO Notes (created, modified, article, note) VALUES ('86400000', '', '1001', 'Relire')");
		// These flags make Mon espace reload its favourite and note lists when it resumes.
		AppUtils.favorisIsChanged = AppUtils.noteIsChanged = true;
		// This is the lifecycle an activity goes through when the user comes back to it from
		// another screen.
		screen.pause().stop().restart().start().resume();
		Phone.idle();
		menu(1);
		ListView favoris = monEmc.findViewById(R.id.listFavoris);
		assertEquals(2, favoris.getAdapter().getCount());
		// Of the two favourites, the first choice in the reduire list keeps one. waitFor polls
		// until the list has shrunk.
		monEmc.findViewById(R.id.reduire).performClick();
		Phone.click((ListView) Phone.shown(R.id.choices), 0);
		Servers.waitFor(() -> favoris.getAdapter().getCount() == 1);
		// The favourite and note rows must still open their article after every resume, so the
		// checks run twice.
		for (int pass = 0; pass < 2; pass++) {
			menu(1);
			Phone.click(favoris, 0);
			// The favourite left is 1001, and the article screen receives it as idArticle.
			assertEquals("1001", shadowOf(Phone.app).getNextStartedActivity().getStringExtra("idArticle"));
			monEmc.findViewById(R.id.retourFavoris).performClick();

			menu(4);
			ListView notes = monEmc.findViewById(R.id.downloadListTel);
			assertEquals(1, notes.getAdapter().getCount());
			Phone.click(notes, 0);
			assertEquals("1001", shadowOf(Phone.app).getNextStartedActivity().getStringExtra("idArticle"));
			monEmc.findViewById(R.id.retourNotes).performClick();
			// Back from the article, the screen is resumed
			screen.pause().stop().restart().start().resume();
			Phone.idle();
		}

		// Delete mode removes the note, and the empty page shows its text
		menu(4);
		ListView notes = monEmc.findViewById(R.id.downloadListTel);
		// In edit mode a row has to be selected before its own delete button is tapped, and the
		// delete takes effect only once confirmed.
		monEmc.notesEditButton.performClick();
		Phone.click(notes, 0);
		notes.getChildAt(0).findViewById(R.id.btn_supp_note).performClick();
		confirm();
		assertEquals("", Content.rows(Phone.app, true, "SELECT note FROM Notes"));
		assertEquals(View.GONE, notes.getVisibility());
		// Once the last note is gone, the list is hidden and the empty-page text takes its place.
		assertEquals(View.VISIBLE, monEmc.findViewById(R.id.y_w_L_text).getVisibility());
		monEmc.findViewById(R.id.retourNotes).performClick();

		// Delete mode removes a favourite
		menu(1);
		monEmc.favoritesEditButton.performClick();
		Phone.click(favoris, 0);
		favoris.getChildAt(0).findViewById(R.id.btDelete).performClick();
		confirm();
		FavorisDao dao = new FavorisDao(Phone.app);
		dao.open();
		// One of the two stored favourites was deleted, so one remains.
		assertEquals(1, dao.findAll().size());
	}

	@Test
	public void purchasesAndDownloadsAreRedownloadedWithProgressOrDeleted() throws Exception {
		// The purchase is granted before sign-in. The home on tab 0 then syncs it into MesAchats,
		// and waitFor polls until the row is there.
		Phone.server.grantPurchase(Phone.USER, "1100");
		Phone.signIn();
		MainSmartphone.changeSelectedTab(0);
		Phone.tab();
		Servers.waitFor(() -> !Content.rows(Phone.app, true, "SELECT article FROM MesAchats").isEmpty());
		// Article 1001's folder is created so the test can check that deleting the download
		// removes it.
		new File(Phone.folder.replace("1000", "1001")).mkdirs();
		Content.userSql(Phone.app, "INSERT INTO MesDownloads (article, created, hashKey, allTimeAccess, isPromo, email) VALUES"
				+ " ('1000', '86400000', '', 0, 0, '" + Phone.USER + "'), ('1001', '86400000', '', 0, 0, '" + Phone.USER + "')");
		MainSmartphone.changeSelectedTab(4);
		monEmc = Phone.tab();

		menu(2);
		ListView achats = monEmc.findViewById(R.id.listAchats);
		// The one purchase is article 1100.
		assertEquals(1, achats.getAdapter().getCount());
		monEmc.purchasesEditButton.performClick();
		Phone.click(achats, 0);
		monEmc.purchasesStartButton.performClick();
		confirm();
		assertEquals(ServiceRetelechargerAchats.class.getName(), shadowOf(Phone.app).getNextStartedService().getComponent().getClassName());
		assertTrue(monEmc.purchasePopup.isShowing());
		// Each broadcast sets the popup's label and bar, here to 40. "finish" closes the popup.
		broadcast("es.tempos21.sync.client.RetelechargerAchatReceiver", "\u00c9pilepsie cardiaque", 40);
		assertEquals(40, monEmc.purchaseProgressBar.getProgress());
		assertEquals("\u00c9pilepsie cardiaque", monEmc.purchaseLabelText.getText().toString());
		broadcast("es.tempos21.sync.client.RetelechargerAchatReceiver", "finish", 100);
		assertFalse(monEmc.purchasePopup.isShowing());
		monEmc.findViewById(R.id.retourAchats).performClick();

		menu(3);
		ListView downloads = monEmc.findViewById(R.id.listTelechargements);
		assertEquals(2, downloads.getAdapter().getCount());
		monEmc.searchEdit.setText("prol");
		// "prol" matches only Prolapsus mitral. The list filters without waiting for the screen,
		// so waitFor polls for the count.
		Servers.waitFor(() -> downloads.getAdapter().getCount() == 1);
		monEmc.searchEdit.setText("");
		Servers.waitFor(() -> downloads.getAdapter().getCount() == 2);

		monEmc.downloadsEditButton.performClick();
		Phone.click(downloads, 0);
		monEmc.downloadsDeleteButton.performClick();
		confirm();
		// The newest comes first
		assertEquals("1000", Content.rows(Phone.app, true, "SELECT article FROM MesDownloads"));
		// The delete removed the 1001 row and also its folder.
		assertFalse(new File(Phone.folder.replace("1000", "1001")).exists());

		monEmc.downloadsEditButton.performClick();
		Phone.click(downloads, 0);
		monEmc.downloadsStartButton.performClick();
		confirm();
		assertEquals(ServiceRetelecharger.class.getName(), shadowOf(Phone.app).getNextStartedService().getComponent().getClassName());
		// pathRetelecharger holds the ids chosen for the redownload. Here the only one left is
		// 1000.
		assertEquals("1000", AppUtils.pathRetelecharger[0]);
		assertTrue(monEmc.downloadPopup.isShowing());
		broadcast("es.tempos21.sync.client.RetelechargerReceiver", "Insuffisance cardiaque", 60);
		assertEquals(60, monEmc.articleProgress.getProgress());
		broadcast("es.tempos21.sync.client.RetelechargerReceiver", "finish", 100);
		assertFalse(monEmc.downloadPopup.isShowing());
	}
}
