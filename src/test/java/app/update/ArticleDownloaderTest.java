/*
 * Runs ArticleDownloader against the stub server inside a Robolectric activity and checks three
 * outcomes of one article download. An account that holds the product gets the files written under
 * EMCArticleGratuit_fr/1000 and a row in MesDownloads. An account without the product gets the
 * server's refusal in the dialog and nothing on disk. Zero free storage stops the run with the
 * memory error. setUp installs the content and serves the article's two files; each test grants
 * rights or removes space, then calls download(), which waits on the shared AppUtils download
 * marker.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.widget.Button;
import android.widget.ProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Date;

import app.language.AppUtils;
import stubserver.StubServer;

/** One article downloaded from its sheet into the language folder, and recorded in the downloads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ArticleDownloaderTest {

	static final String USER = Content.USER;

	private StubServer server;
	private Activity activity;
	private AlertDialog dialog;
	private ProgressBar progress;

	@Before
	public void setUp() throws Exception {
		server = Servers.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The screen's only view is a button with the favoriteButton id, so a lookup of that id on
		// this activity finds a view.
		Button favorite = new Button(activity);
		favorite.setId(com.emc.smartphone.R.id.favoriteButton);
		activity.setContentView(favorite);
		progress = new ProgressBar(activity);
		dialog = new AlertDialog.Builder(activity).create();
		Content.install(activity);
		Servers.data(server, "articles/10/1000/article.html.Crypt.sec", "<html>chiffré</html>");
		Servers.data(server, "articles/10/1000/iconos/f1.jpg", "jpg");
		server.addAccount(USER, "secret1");
		AppUtils.setLastUserConnexion(activity, USER);
		// usedArticle is static state shared with the app, so tearDown clears it and the next test
		// does not inherit article 1000.
		AppUtils.usedArticle = Content.article("1000");
		AppUtils.ArticleDownloadCourant = "";
	}

	@After
	public void tearDown() {
		AppUtils.usedArticle = null;
		server.stop();
	}

	private void download() throws Exception {
		ArticleDownloader downloader = new ArticleDownloader(activity, dialog);
		// A Handler built on the test thread posts to the main looper, which Servers.waitFor
		// idles, so the downloader's messages are delivered during the wait.
		downloader.handler = new Handler();
		downloader.downloadArticle(Content.article("1000"), progress, activity, Content.traite());
		// The wait ends as soon as ArticleDownloadCourant is empty, which setUp already made it,
		// so it covers the download only while downloadArticle keeps that field set.
		Servers.waitFor(() -> AppUtils.ArticleDownloadCourant.equals(""));
	}

	@Test
	public void aSubscribedArticleIsInstalledAndRecorded() throws Exception {
		// The product runs out 30 days from now: 86400000 ms a day times 30.
		server.grantProduct(USER, "10", new Date(System.currentTimeMillis() + 86400000L * 30), false);
		download();
		File folder = new File(AppUtils.pathData() + "/EMCArticleGratuit_fr/1000");
		assertEquals("<html>chiffré</html>", new String(java.nio.file.Files.readAllBytes(new File(folder, "article.html.Crypt.sec").toPath()), "UTF-8"));
		assertTrue(new File(folder, "iconos/f1.jpg").exists());
		assertEquals(USER, Content.rows(activity, true, "SELECT email FROM MesDownloads WHERE article = '1000'"));
		// The download leaves no data.zip behind in the data folder.
		assertFalse(new File(AppUtils.pathData() + "/data.zip").exists());
	}

	@Test
	public void aRefusedArticleShowsTheServerMessageAndInstallsNothing() throws Exception {
		// No product was granted here, so the account has no right to article 1000.
		download();
		assertTrue(dialog.isShowing());
		assertEquals("Your account gives no access to this article.", shadowOf(dialog).getMessage().toString());
		assertFalse(new File(AppUtils.pathData() + "/EMCArticleGratuit_fr/1000").exists());
		assertEquals("", Content.rows(activity, true, "SELECT article FROM MesDownloads"));
	}

	@Test
	public void withoutSpaceNothingIsDownloaded() throws Exception {
		server.grantProduct(USER, "10", new Date(System.currentTimeMillis() + 86400000L * 30), false);
		// Zero free blocks on both storages, while the total size stays unchanged.
		Content.space(0);
		download();
		assertFalse(new File(AppUtils.pathData() + "/EMCArticleGratuit_fr/1000").exists());
		assertEquals(activity.getString(com.emc.smartphone.R.string.errorDeviceMemory),
				shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
