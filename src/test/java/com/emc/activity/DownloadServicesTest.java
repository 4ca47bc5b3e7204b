package com.emc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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

/** The download services started from a treatise sheet (the whole treatise) and from a video row. */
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
		server.grantProduct(Content.USER, "10", new Date(System.currentTimeMillis() + 86400000L), true);
		AccountTest.signIn(activity, Content.USER, new ArrayList<>());
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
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
		ArrayList<Article> articles = (ArrayList<Article>) TraiteDownloader.getInstance().getArticles(Content.traite(), activity);
		AppUtils.traiteCourant = Content.traite();
		AppUtils.path = new String[] {articles.get(0).id};
		AppUtils.paths = articles;
		DownloadServiceTraite.context = activity.getApplicationContext();
		DownloadServiceTraite.activite = activity;
		activity.startService(new Intent(activity, DownloadServiceTraite.class));
		Servers.runStartedService(DownloadServiceTraite.class);
		assertTrue(new File(AppUtils.pathData() + "/EMCArticleGratuit_fr/1000/article.html.Crypt.sec").exists());
		assertEquals("1", Content.rows(activity, true, "SELECT allTimeAccess FROM MesDownloads WHERE article = '1000'"));
		assertEquals("Insuffisance cardiaque", received.get(0));
		assertEquals("finish", received.get(received.size() - 1));
		assertFalse(AppUtils.TelechargerTraite);
	}

	@Test
	public void aVideoIsSavedUnderItsName() throws Exception {
		Servers.data(server, "videos/v1.mp4", "mp4 data");
		AppUtils.urlVideo = AppUtils.getWS_URL() + "videos/v1.mp4?id=v1&" + AppUtils.getCk() + "=hash&" + AppUtils.getFile();
		AppUtils.nameFileVideo = "v1";
		activity.startService(new Intent(activity, ServiceDownloaderVideo.class));
		Servers.runStartedService(ServiceDownloaderVideo.class, () -> received.contains("finish"));
		assertEquals("mp4 data", new String(Files.readAllBytes(new File(AppUtils.pathData() + "/VideoProdEMC/v1.mp4").toPath()), "UTF-8"));
		assertFalse(new File(AppUtils.pathData() + "/VideoProdEMC/tmp.mp4").exists());
	}
}
