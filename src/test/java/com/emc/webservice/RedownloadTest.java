/*
 * These Robolectric tests cover the two re-download services, ServiceRetelecharger for downloads
 * and ServiceRetelechargerAchats for purchases, against the stub content server with a signed-in
 * account. setUp serves the file of article 1000 but grants nothing, so each test picks the access
 * right it needs: a product grant, a single purchase, or none. Both helpers fill the statics the
 * services read, give each service a fresh AlertDialog, and run the started service until a
 * "finish" label arrives. Tests then check the article file, the labels or the alert's message.
 */
package com.emc.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.language.AppUtils;
import app.update.AccountTest;
import app.update.Content;
import app.update.Servers;
import stubserver.StubServer;

/** Mon espace downloads again the articles of "my downloads" and "my purchases". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class RedownloadTest {

	private StubServer server;
	private Activity activity;
	private final List<String> labels = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		server = Servers.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Content.install(activity);
		Servers.data(server, "articles/10/1000/article.html.Crypt.sec", "<html>1000</html>");
		server.addAccount(Content.USER, "secret1");
		AccountTest.signIn(activity, Content.USER, new ArrayList<>());
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				labels.add(intent.getStringExtra("label"));
			}
		};
		activity.registerReceiver(receiver, new IntentFilter(ServiceRetelecharger.CUSTOM_INTENT));
		activity.registerReceiver(receiver, new IntentFilter(ServiceRetelechargerAchats.CUSTOM_INTENT));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static File folder() {
		// This is the path of article 1000's re-downloaded file.
		return new File(AppUtils.pathData() + "/EMCArticleGratuit_fr/1000/article.html.Crypt.sec");
	}

	@Test
	public void myDownloadsComeBack() throws Exception {
		// Product 10 is granted for one day, with false as the last argument.
		server.grantProduct(Content.USER, "10", new Date(System.currentTimeMillis() + 86400000L), false);
		redownload("1000");
		assertTrue(folder().exists());
		// Only two labels are expected: the treatise title, then "finish".
		assertEquals("[Insuffisance cardiaque, finish]", labels.toString());
	}

	@Test
	public void myPurchasesComeBack() throws Exception {
		server.grantPurchase(Content.USER, "1000");
		redownloadPurchases("1000");
		assertTrue(folder().exists());
		assertEquals("finish", labels.get(labels.size() - 1));
	}

	/** Runs the purchases' download as Mon espace starts it. */
	private void redownloadPurchases(String... ids) throws Exception {
		AppUtils.pathRetelechargerAchats = ids;
		ServiceRetelechargerAchats.context = activity.getApplicationContext();
		ServiceRetelechargerAchats.activite = activity;
		// Each run gets a fresh dialog, so tests can read whether it shows and with which message.
		ServiceRetelechargerAchats.alert = new AlertDialog.Builder(activity).create();
		activity.startService(new Intent(activity, ServiceRetelechargerAchats.class));
		Servers.runStartedService(ServiceRetelechargerAchats.class, () -> labels.contains("finish"));
	}

	/** Runs the downloads' download as Mon espace starts it. */
	private void redownload(String... ids) throws Exception {
		AppUtils.pathRetelecharger = ids;
		ServiceRetelecharger.context = activity.getApplicationContext();
		ServiceRetelecharger.activite = activity;
		ServiceRetelecharger.alert = new AlertDialog.Builder(activity).create();
		activity.startService(new Intent(activity, ServiceRetelecharger.class));
		Servers.runStartedService(ServiceRetelecharger.class, () -> labels.contains("finish"));
	}

	@Test
	public void anArticleTheServerRefusesIsReportedAndNotInstalled() throws Exception {
		// With no grant, nothing is installed and the alert shows the refusal message.
		redownload("1000");
		assertFalse(folder().exists());
		assertTrue(ServiceRetelecharger.alert.isShowing());
		assertEquals("Your account gives no access to this article.", shadowOf(ServiceRetelecharger.alert).getMessage().toString());
	}

	@Test
	public void anArticleMissingFromTheContentIsReportedByBothRuns() throws Exception {
		// Article 9999 is not in the installed content.
		redownload("9999");
		assertTrue(ServiceRetelecharger.alert.isShowing());
		// Clearing the labels keeps the first run's "finish" from ending the second run's wait at
		// once.
		labels.clear();
		redownloadPurchases("9999");
		assertTrue(ServiceRetelechargerAchats.alert.isShowing());
	}
}
