/*
 * These Robolectric tests drive the content update end to end against a stub server. Each test
 * starts the server, installs the test content, and serves MAJ as update 42 and TDM as the table
 * of contents of product 10. A test then starts the update, either from a home screen or through
 * UpdateChecker.updateEmc, and confirms the dialog. It waits until the callback or the window
 * flags show that the run is over, then checks the rows left in the content database and the files
 * on disk. Each failure test changes one input and expects a reported failure without the update's
 * rows being kept.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.language.AppUtils;
import app.language.UpdateChecker;
import com.emc.activity.EMCTabletActivity;
import com.emc.smartphone.HomeActivity;
import stubserver.StubServer;

/** A content update: check, confirm, download data.zip and import it into the content database and the index. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ContentUpdateTest {

	/**
	 * Update 42 of product 10 marks article 1000 as archived. It brings article 1001 as a live
	 * article with its metadata and a one-entry plan titled "Introduction".
	 */
	public static final String MAJ = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
			+ "<key>MK</key><string>MK42</string><key>id</key><string>42</string><key>codeProduit</key><string>10</string>"
			+ "<key>numero</key><string>3</string><key>annee</key><string>2025</string><key>articles</key><array>"
			+ "<dict><key>id</key><string>1000</string><key>isArchived</key><string>true</string><key>codeProduit</key><string>10</string></dict>"
			+ "<dict><key>id</key><string>1001</string><key>isArchived</key><string>false</string><key>annee</key><string>2025</string>"
			+ "<key>auteurs</key><string>Durand</string><key>codeFascicule</key><string>F1</string><key>codeProduit</key><string>10</string>"
			+ "<key>resumeHTML</key><string>Resume</string><key>indexedResume</key><string>Resume</string><key>soustitre</key><string>Mise au point</string>"
			+ "<key>titre</key><string>Endocardite infectieuse</string><key>hasIcono</key><string>false</string><key>hasVideo</key><string>false</string>"
			+ "<key>hasComplement</key><string>false</string><key>plan</key><array><dict><key>codeLien</key><string>s1</string>"
			+ "<key>grandTitre</key><string>Introduction</string></dict></array></dict>"
			+ "</array></dict></plist>";
	/**
	 * One chapter, 100, lists article 1001 before 1000. The tablet test expects 1001 to get
	 * position 1 from this order.
	 */
	static final String TDM = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><array>"
			+ "<dict><key>id</key><string>100</string><key>libelle</key><string>Bases</string><key>articles</key><array>"
			+ "<dict><key>id</key><string>1001</string></dict><dict><key>id</key><string>1000</string></dict></array></dict>"
			+ "</array></plist>";

	private StubServer server;
	private Activity activity;
	/**
	 * The callback fills this with "success" or "failure". Tests wait for it to become non-empty
	 * and read its first entry as the run's outcome.
	 */
	private final List<String> results = new ArrayList<>();
	private final UpdateChecker.UpdateCallback callback = new UpdateChecker.UpdateCallback() {
		@Override
		public void onSuccess() {
			results.add("success");
		}

		@Override
		public void onFailure() {
			results.add("failure");
		}
	};

	@Before
	public void setUp() throws Exception {
		server = Servers.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Content.install(activity);
		// Tests that need another version of these files overwrite or delete them under the
		// server's data folder after setUp.
		Servers.data(server, "updates/42.plist", MAJ);
		Servers.data(server, "tdm/10.plist", TDM);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Starts the update and presses the confirm dialog's button. */
	private void updateAndConfirm() throws Exception {
		UpdateChecker.updateEmc(activity, true, callback);
		// The confirm dialog appears asynchronously, so the helper polls until the latest
		// AlertDialog is showing before reading its message.
		Servers.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(com.emc.smartphone.R.string.update_message), shadowOf(confirm).getMessage().toString());
		// The positive button accepts the update. The helper then waits for either callback, so
		// callers can read results.get(0) right away.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Servers.waitFor(() -> !results.isEmpty());
	}

	@Test
	public void anUpdateFromTheTabletHomeImportsNewAndArchivedArticles() throws Exception {
		EMCTabletActivity home = Robolectric.buildActivity(EMCTabletActivity.class).setup().get();
		home.findViewById(com.emc.smartphone.R.id.layoutInternet).performClick();
		Servers.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The home screen gives the test no callback, so the test treats the clearing of
		// FLAG_KEEP_SCREEN_ON on the home window as the end of the run.
		Servers.waitFor(() -> (home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0);
		// After the import, 1001 is the only live article and is placed first in its chapter, 1000
		// is archived, Maj holds 41 plus the imported 42, and 1001's plan is stored.
		assertEquals("1001", Content.rows(activity, false, "SELECT id_Article FROM Article WHERE hasArchived = 0"));
		assertEquals("1", Content.rows(activity, false, "SELECT position FROM Article WHERE id_Article = '1001'"));
		assertEquals("1000", Content.rows(activity, false, "SELECT id_Article FROM Article WHERE hasArchived = 1"));
		assertEquals("41,42", Content.rows(activity, false, "SELECT id FROM Maj ORDER BY id"));
		assertEquals("Introduction", Content.rows(activity, false, "SELECT titre FROM PlanArticle WHERE id_article = '1001'"));
		// The downloaded archive must be gone once it has been imported.
		assertFalse(new File(AppUtils.pathData() + "/data.zip").exists());
		assertTrue(AppUtils.getDateUpdate(activity).startsWith(activity.getString(com.emc.smartphone.R.string.mise_jour)));
	}

	@Test
	@Config(qualifiers = "normal-port")
	public void anUpdateFromThePhoneHomeIsImportedToo() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// This is the same flow on the phone layout, entered through HomeActivity's update row.
		// Only the recorded update ids are checked.
		home.findViewById(com.emc.smartphone.R.id.updateLayout).performClick();
		Servers.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Servers.waitFor(() -> (home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0);
		assertEquals("41,42", Content.rows(activity, false, "SELECT id FROM Maj ORDER BY id"));
	}

	@Test
	public void withoutNetworkNothingIsAsked() throws Exception {
		// With no active network, the failure is asserted without any wait, so it is reported
		// during the call. The no-internet dialog is shown instead of the confirm dialog.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		UpdateChecker.updateEmc(activity, true, callback);
		assertEquals("[failure]", results.toString());
		assertEquals(activity.getString(com.emc.smartphone.R.string.noInternetBody), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aNetworkLostBeforeTheCheckOffersTheOfflineDialogWhoseButtonTurnsAutoUpdateBackOn() throws Exception {
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		AlertDialog offline = new AlertDialog.Builder(activity).create();
		List<Integer> messages = new ArrayList<>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(msg.what);
			}
		};
		// The fully qualified name is needed because the import of app.language.UpdateChecker
		// already holds the simple name. This constructor receives the offline dialog and the
		// handler that the checker reports to.
		new app.update.UpdateChecker(activity, new AlertDialog.Builder(activity), offline, handler, true).startUpdate(41);
		Servers.waitFor(() -> !messages.isEmpty());
		// Without a network, exactly one message, with what equal to 1, reaches the handler.
		assertEquals("[1]", messages.toString());
		offline.show();
		// The offline dialog's positive button is expected to switch auto-update back on.
		offline.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Servers.waitFor(() -> true);
		assertTrue(AppUtils.getValueAutoUpdate(activity));
	}

	@Test
	public void withoutSpaceTheDownloadIsDroppedAndReported() throws Exception {
		// With Content.space set to 0, the confirmed download must fail without importing article
		// 1001 or leaving data.zip on disk.
		Content.space(0);
		updateAndConfirm();
		assertEquals("failure", results.get(0));
		assertEquals("", Content.rows(activity, false, "SELECT id_Article FROM Article WHERE id_Article = '1001'"));
		assertFalse(new File(AppUtils.pathData() + "/data.zip").exists());
	}

	@Test
	public void aServerErrorOnTheDownloadIsReported() throws Exception {
		// Update 43 is served as text that is not a plist. The run must fail, and Maj must stay at
		// 41, so update 42 is not recorded either.
		Servers.data(server, "updates/43.plist", "not a plist");
		updateAndConfirm();
		assertEquals("failure", results.get(0));
		assertEquals("41", Content.rows(activity, false, "SELECT id FROM Maj"));
	}

	@Test
	public void anUpdateWithoutItsTableOfContentsKeepsTheChapters() throws Exception {
		// With the table of contents removed, the run must fail and chapter 100 of treatise 10
		// must remain.
		new File(server.data, "tdm/10.plist").delete();
		updateAndConfirm();
		assertEquals("failure", results.get(0));
		assertEquals("100", Content.rows(activity, false, "SELECT id_chapitre FROM Chapitre WHERE id_traite = '10'"));
	}

	@Test
	public void anUpdateThatDoesNotFitIsRolledBack() throws Exception {
		// String.replace changes every occurrence, so the update and both of its articles claim
		// product 99 instead of 10. The run must then fail, Maj must stay at 41 and article 1000
		// must stay unarchived.
		Servers.data(server, "updates/42.plist", MAJ.replace("<key>codeProduit</key><string>10</string>", "<key>codeProduit</key><string>99</string>"));
		updateAndConfirm();
		assertEquals("failure", results.get(0));
		assertEquals("41", Content.rows(activity, false, "SELECT id FROM Maj"));
		assertEquals("1000", Content.rows(activity, false, "SELECT id_Article FROM Article WHERE hasArchived = 0"));
	}
}
