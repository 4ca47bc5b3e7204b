/*
 * These Robolectric tests cover DownloadServiceTraite and ServiceDownloaderVideo against the stub
 * content server, with a signed-in account that holds product 10 for one more day. The services
 * take their input from static fields of AppUtils and of the service classes, so each test sets
 * those fields before starting a service and lets Servers.runStartedService run it. Progress
 * broadcasts from both services are collected in received, which tests use to wait for "finish"
 * and to check the first and last labels. Results are checked on disk, in the content database and
 * through the started activities.
 */
package com.emc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.download.TraiteDownloader;
import app.language.AppUtils;
import app.update.AccountTest;
import app.update.Content;
import app.update.Servers;
import com.emc.model.Article;
import stubserver.StubServer;

/** The download services started from a treatise sheet (the whole treatise) and from a video row of the reader. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class DownloadServicesTest {

	private StubServer server;
	private Activity activity;
	private final List<String> received = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		server = Servers.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Content.install(activity);
		server.addAccount(Content.USER, "secret1");
		// 86400000 ms is 24 hours, so the grant expires one day after the test starts.
		server.grantProduct(Content.USER, "10", new Date(System.currentTimeMillis() + 86400000L), true);
		AccountTest.signIn(activity, Content.USER, new ArrayList<>());
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Intents with a label extra record that label and others record progressVideo, so
				// one list serves both services.
				received.add(intent.hasExtra("label") ? intent.getStringExtra("label") : intent.getStringExtra("progressVideo"));
			}
		};
		activity.registerReceiver(receiver, new IntentFilter(DownloadServiceTraite.CUSTOM_INTENT));
		activity.registerReceiver(receiver, new IntentFilter(ServiceDownloaderVideo.CUSTOM_INTENT));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void aTreatiseIsDownloadedFromItsSheet() throws Exception {
		Servers.data(server, "articles/10/1000/article.html.Crypt.sec", "<html>1000</html>");
		// The service reads the current treatise, the first article id and the full article list
		// from these statics, and its context from its own statics, so all of them must be set
		// before startService.
		ArrayList<Article> articles = (ArrayList<Article>) TraiteDownloader.getInstance().getArticles(Content.traite(), activity);
		AppUtils.traiteCourant = Content.traite();
		AppUtils.path = new String[] {articles.get(0).id};
		AppUtils.paths = articles;
		DownloadServiceTraite.context = activity.getApplicationContext();
		DownloadServiceTraite.activite = activity;
		activity.startService(new Intent(activity, DownloadServiceTraite.class));
		Servers.runStartedService(DownloadServiceTraite.class);
		// The article must be saved in its own folder and recorded with allTimeAccess 1. The first
		// broadcast must be the treatise title and the last "finish", and the TelechargerTraite
		// flag must be cleared.
		assertTrue(new File(AppUtils.pathData() + "/EMCArticleGratuit_fr/1000/article.html.Crypt.sec").exists());
		assertEquals("1", Content.rows(activity, true, "SELECT allTimeAccess FROM MesDownloads WHERE article = '1000'"));
		assertEquals("Insuffisance cardiaque", received.get(0));
		assertEquals("finish", received.get(received.size() - 1));
		assertFalse(AppUtils.TelechargerTraite);
	}

	@Test
	public void aVideoOfATabletArticleIsDownloadedThenPlayed() throws Exception {
		Servers.data(server, "videos/v1.mp4", "mp4 data");
		File folder = new File(AppUtils.pathData() + "/EMCArticleGratuit_fr/1000");
		folder.mkdirs();
		// The plist lists one video, V1, of type 2, with a single file v1 whose URL points at the
		// stub server.
		Files.write(new File(folder, "MMC.plist").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><array><dict>"
				+ "<key>code</key><string>V1</string><key>typeMMC</key><integer>2</integer><key>titre</key><string>Auscultation</string>"
				+ "<key>description</key><string></string><key>isDownloaded</key><true/><key>MMCFiles</key><array>"
				+ "<dict><key>id</key><string>v1</string><key>url</key><string>" + AppUtils.getWS_URL() + "videos/v1.mp4?id=v1</string></dict>"
				+ "</array></dict></array></plist>").getBytes("UTF-8"));
		FicheTraiteActivity fiche = Robolectric.buildActivity(FicheTraiteActivity.class, new Intent(activity, FicheTraiteActivity.class)
				.putExtra("label", "10").putExtra("ecran", "fichearticle").putExtra("idArticle", "1000")).setup().get();
		// The activity fills its video list asynchronously, so the test waits for the adapter
		// before looking for the row.
		Servers.waitFor(() -> fiche.videoAdapter != null);
		ListView videos = fiche.findViewById(R.id.videoList);
		videoButton(videos).performClick();
		assertTrue(fiche.videoPopup.isShowing());
		// The started video service runs until the receiver has seen "finish".
		Servers.runStartedService(ServiceDownloaderVideo.class, () -> received.contains("finish"));
		// The served bytes must end up in v1.mp4, with no tmp.mp4 left behind and the progress
		// popup closed.
		assertEquals("mp4 data", new String(Files.readAllBytes(new File(AppUtils.pathData() + "/VideoProdEMC/v1.mp4").toPath()), "UTF-8"));
		assertFalse(new File(AppUtils.pathData() + "/VideoProdEMC/tmp.mp4").exists());
		assertFalse(fiche.videoPopup.isShowing());

		// Once on the device, the video plays
		Button play = videoButton(videos);
		// Once the file exists, the row's button shows zoom_video, and pressing it must open
		// VideoActivity with filename "v1".
		assertEquals(activity.getString(R.string.zoom_video), play.getText().toString());
		play.performClick();
		Intent player = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("v1", player.getStringExtra("filename"));
	}

	@Test
	public void aVideoDownloadStoppedBeforeItEndsTurnsAutoUpdateBackOn() throws Exception {
		AppUtils.urlVideo = AppUtils.getWS_URL() + "videos/v1.mp4?id=v1";
		AppUtils.nameFileVideo = "v1";
		// Destroying the service right after create stops its download before it can end. The test
		// waits for the task to finish and expects auto-update to be on again.
		ServiceController<ServiceDownloaderVideo> service = Robolectric.buildService(ServiceDownloaderVideo.class).create();
		service.destroy();
		Servers.waitFor(() -> service.get().downloadTask.getStatus() == AsyncTask.Status.FINISHED);
		assertTrue(AppUtils.getValueAutoUpdate(activity));
	}

	private static Button videoButton(ListView videos) {
		// A ListView creates no child rows until it is measured and laid out, so the helper forces
		// an 800 x 400 layout before reading row 0's button.
		videos.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		videos.layout(0, 0, 800, 400);
		return videos.getChildAt(0).findViewById(R.id.videoButton);
	}
}
