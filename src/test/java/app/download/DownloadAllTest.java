/*
 * Drives the "download all" flow end to end against a stub server. setUp seeds three articles over
 * two treatises, serves their files, grants both products, signs in, and records every progress
 * label that DownloadServiceTraite broadcasts. Each test taps the button in MonEmcActivity and
 * then runs the started service by hand, twice; assertAllInstalled checks the files on disk and
 * the MesDownloads rows. The second test drops the queued service and runs the application's
 * onCreate again, then expects the tablet home to offer the cut run once more.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import app.language.AppUtils;
import app.update.AccountTest;
import app.update.Content;
import app.update.Servers;
import com.emc.activity.DownloadServiceTraite;
import com.emc.activity.EMCTabletActivity;
import com.emc.activity.MonEmcActivity;
import stubserver.StubServer;

/** Download every article of the subscribed treatises, with its progress, and resume a run that was cut. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class DownloadAllTest {

	/**
	 * Article 1000 is not inserted here and so comes with the content from Content.install. The
	 * first two characters pick the server folder, so 1002 is served under articles/10/1002/.
	 */
	static final String[] IDS = {"1000", "1002", "1100"};

	private StubServer server;
	private Activity activity;
	/**
	 * Labels of the progress broadcasts, filled by the receiver registered in setUp and checked by
	 * the first test.
	 */
	private final List<String> progress = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		server = Servers.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Content.install(activity);
		// Adds article 1002 to treatise 10, plus a second treatise 11 holding article 1100, so the
		// run spans two treatises.
		Content.sql(activity, "INSERT INTO Article (id_Article, codeProduit, titre, idChapitre, hasArchived, position) VALUES ('1002', '10', 'Péricardite', '100', 0, 2)",
				"INSERT INTO Traite (id_traite, libelle) VALUES ('11', 'Neurologie')",
				"INSERT INTO Article (id_Article, codeProduit, titre, idChapitre, hasArchived, position) VALUES ('1100', '11', 'Migraine', '110', 0, 1)");
		for (String id : IDS) {
			// The path is derived from the id, e.g. 1100 gives
			// articles/11/1100/article.html.Crypt.sec.
			Servers.data(server, "articles/" + id.substring(0, 2) + "/" + id + "/article.html.Crypt.sec", "<html>" + id + "</html>");
		}
		server.addAccount(Content.USER, "secret1");
		// Thirty days ahead is 30 * 86400000 = 2,592,000,000 ms, which is above the int maximum,
		// so the L suffix keeps the product in long.
		server.grantProduct(Content.USER, "10", new Date(System.currentTimeMillis() + 30 * 86400000L), false);
		server.grantProduct(Content.USER, "11", new Date(System.currentTimeMillis() + 30 * 86400000L), false);
		AccountTest.signIn(activity, Content.USER, new ArrayList<>());
		// Registered on the application context, so it keeps receiving across the activities built
		// later; each broadcast's "label" extra is appended to progress.
		activity.getApplicationContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				progress.add(intent.getStringExtra("label"));
			}
		}, new IntentFilter(DownloadServiceTraite.CUSTOM_ALL_TRAITES_INTENT));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Mon espace's "download all" button, as the user taps it. */
	private void downloadAllFromMonEmc() {
		// The looper is idled after setup, so work posted while the screen was built runs before
		// the button is pressed.
		MonEmcActivity monEmc = Servers.wifi(Robolectric.buildActivity(MonEmcActivity.class, new Intent(activity, MonEmcActivity.class).putExtra("fromApp", "")).setup().get());
		shadowOf(Looper.getMainLooper()).idle();
		monEmc.downloadFreeButton.performClick();
	}

	private void assertAllInstalled() {
		for (String id : IDS) {
			assertTrue(new File(AppUtils.pathData() + "/EMCArticleGratuit_fr/" + id + "/article.html.Crypt.sec").exists());
		}
		// MesDownloads must hold exactly the three ids, sorted and joined by commas by
		// Content.rows.
		assertEquals("1000,1002,1100", Content.rows(activity, true, "SELECT article FROM MesDownloads ORDER BY article"));
	}

	@Test
	public void everySubscribedArticleIsDownloadedWithProgress() throws Exception {
		downloadAllFromMonEmc();
		// The progress popup is already showing right after the tap, before any service has run.
		assertTrue(TraiteDownloader.getInstance().progressPopup.isShowing());
		// Started services are run by hand here; after two runs the test expects every article
		// installed and no further start pending.
		Servers.runStartedService(DownloadServiceTraite.class);
		Servers.runStartedService(DownloadServiceTraite.class);
		assertAllInstalled();
		// containsAll ignores order and extra labels, so it only requires the three titles and
		// "finish" to appear somewhere.
		assertTrue(progress.toString(), progress.containsAll(Arrays.asList("Insuffisance cardiaque", "Péricardite", "finish", "Migraine")));
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertFalse(TraiteDownloader.getInstance().progressPopup.isShowing());
	}

	@Test
	public void aRunCutByTheEndOfTheAppIsOfferedAgainAtTheNextStart() throws Exception {
		downloadAllFromMonEmc();
		// Clearing the queued service and running onCreate again stands for the app ending
		// mid-run, so only what the first tap persisted can bring the run back.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		RuntimeEnvironment.getApplication().onCreate();

		// The tablet home asks, and its popup anchors on the home's own views
		Servers.wifi(Robolectric.buildActivity(EMCTabletActivity.class).setup().get());
		// Advances the main looper by 500 ms so work the home posts with a delay runs, then waits
		// until an alert dialog is showing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Servers.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog resume = ShadowAlertDialog.getLatestAlertDialog();
		// The prompt's text is compared with a string resource given by its numeric id.
		assertEquals(activity.getString(2131755309), shadowOf(resume).getMessage().toString());
		// Accepting must show the progress popup again and queue the service, which the two manual
		// runs below then complete.
		resume.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Servers.waitFor(() -> true);
		assertTrue(TraiteDownloader.getInstance().progressPopup.isShowing());
		Servers.runStartedService(DownloadServiceTraite.class);
		Servers.runStartedService(DownloadServiceTraite.class);
		assertAllInstalled();
	}
}
