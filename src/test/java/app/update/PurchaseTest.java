/*
 * Covers in-app purchases. Opening the tablet home from the splash copies the account's purchases
 * from the server into MesAchats. UpdateManager.startUpdateCheck checks a purchase with the server
 * before its article is downloaded. setUp serves article 1000, creates the account and stores it
 * as the current user; tests grant or withhold the purchase on the server and may add a local
 * MesAchats row before the check.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.ProgressBar;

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
import com.emc.activity.EMCTabletActivity;
import stubserver.StubServer;

/** In-app purchases: the server's list is synced into the purchases table, and a purchase is checked before its article opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class PurchaseTest {

	private StubServer server;
	private Activity activity;
	private final List<Integer> messages = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		server = Servers.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Button favorite = new Button(activity);
		favorite.setId(com.emc.smartphone.R.id.favoriteButton);
		activity.setContentView(favorite);
		Content.install(activity);
		Servers.data(server, "articles/10/1000/article.html.Crypt.sec", "<html>chiffré</html>");
		server.addAccount(Content.USER, "secret1");
		AppUtils.setLastUserConnexion(activity, Content.USER);
		// The account is stored both as the last user and through updatePreferenceValueConnexion
		// before any home or check runs.
		AppUtils.updatePreferenceValueConnexion(activity, Content.USER);
		AppUtils.usedArticle = Content.article("1000");
		AppUtils.ArticleDownloadCourant = "";
	}

	@After
	public void tearDown() {
		AppUtils.usedArticle = null;
		server.stop();
	}

	@Test
	public void purchasesOfTheAccountAreSyncedWhenTheHomeOpens() throws Exception {
		// The server knows a purchase of article 1000 and the local table starts empty, so any row
		// seen below came from the sync.
		server.grantPurchase(Content.USER, "1000");
		Robolectric.buildActivity(EMCTabletActivity.class, new Intent(activity, EMCTabletActivity.class).putExtra("fromsplash", "true")).setup();
		// The wait ends at the first MesAchats row the home writes.
		Servers.waitFor(() -> !Content.rows(activity, true, "SELECT article FROM MesAchats").isEmpty());
		assertEquals("1000", Content.rows(activity, true, "SELECT article FROM MesAchats"));
	}

	private UpdateManager check() {
		UpdateManager manager = new UpdateManager(activity, new AlertDialog.Builder(activity).create());
		// Records the what code of each message the manager sends.
		manager.handler = new Handler(msg -> messages.add(msg.what));
		// Every test passes the same fixed payload and signature strings.
		manager.startUpdateCheck(Content.article("1000"), new ProgressBar(activity), activity, Content.traite(), "payload", "signature");
		return manager;
	}

	@Test
	public void aPurchaseTheServerKnowsOpensAndDownloadsItsArticle() throws Exception {
		server.grantPurchase(Content.USER, "1000");
		// Both check tests start from this same local row for article 1000; only the server's
		// grant differs between them.
		Content.userSql(activity, "INSERT INTO MesAchats (article, created) VALUES ('1000', '1')");
		check();
		Servers.waitFor(() -> new File(AppUtils.pathData() + "/EMCArticleGratuit_fr/1000/article.html.Crypt.sec").exists());
		// Once the article file exists, message code 11 has been sent and tmpArticleInapp holds
		// article 1000.
		assertTrue(messages.contains(11));
		assertEquals("1000", AppUtils.tmpArticleInapp.id);
	}

	@Test
	public void anUnpaidPurchaseIsRefusedAndCanBeDeleted() throws Exception {
		// There is no grantPurchase here, so the server does not know this purchase.
		Content.userSql(activity, "INSERT INTO MesAchats (article, created) VALUES ('1000', '1')");
		check();
		Servers.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("This purchase could not be verified.", shadowOf(refused).getMessage().toString());
		// Pressing the positive button deletes the local row, and no article folder is created.
		refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Servers.waitFor(() -> true);
		assertEquals("", Content.rows(activity, true, "SELECT article FROM MesAchats"));
		assertEquals(false, new File(AppUtils.pathData() + "/EMCArticleGratuit_fr/1000").exists());
	}
}
