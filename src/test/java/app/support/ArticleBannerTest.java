package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;

import app.language.AppUtils;
import app.update.AccountTest;
import app.update.Content;
import app.update.Servers;
import com.emc.model.Traite;
import com.emc.smartphone.R;
import stubserver.StubServer;

/** The CK Now flags the server sends at sign-in, and the banner a treatise sheet shows from them. */
@RunWith(RobolectricTestRunner.class)
public class ArticleBannerTest {

	static final int[] ACTIONS = {R.id.RTBtnTV, R.id.EmailBtnTV, R.id.personalArchiveBtnTV, R.id.BbtnPrintTV};

	private StubServer server;
	private Activity activity;
	private Button archive;

	@Before
	public void setUp() throws Exception {
		server = Servers.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout group = new FrameLayout(activity);
		group.setId(R.id.userTraiteGroup);
		archive = new Button(activity);
		archive.setId(R.id.archivePurchaseBtn);
		group.addView(archive);
		for (int id : ACTIONS) {
			TextView action = new TextView(activity);
			action.setId(id);
			group.addView(action);
		}
		activity.setContentView(group);
		Content.install(activity);
		Content.sql(activity, "INSERT INTO Traite (id_traite, libelle) VALUES ('11', 'Neurologie')");
		PreferenceStore.getInstance().saveString(activity, "language", "fr");
		ArticleBanner.snackbar = null;
		server.addAccount(Content.USER, "secret1");
		server.grantProduct(Content.USER, "10", new Date(System.currentTimeMillis() + 86400000L), false);
		Servers.data(server, "cknow.properties", "launch=true\nmigrated=" + Content.USER + "\n");
		AccountTest.signIn(activity, Content.USER, new ArrayList<>());
		Servers.waitFor(() -> AppUtils.getCKNowLaunch(activity));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String banner(String traiteId) throws Exception {
		Traite traite = new Traite();
		traite.id = traiteId;
		ArticleBanner.getInstance().showArticleBanner(null, activity, traite, false);
		Servers.waitFor(() -> true);
		return ((TextView) ArticleBanner.snackbar.getView().findViewById(R.id.campaign_message)).getText().toString();
	}

	@Test
	public void aMigratedUserIsSentToTheNewAppForATreatiseHeDoesNotHave() throws Exception {
		assertTrue(AppUtils.getUserCkNowMigrated(activity));
		assertEquals(activity.getString(R.string.py_TraiteNotSubscribed), banner("11"));
		assertEquals(View.INVISIBLE, archive.getVisibility());
		for (int id : ACTIONS) {
			assertFalse(activity.findViewById(id).isEnabled());
		}
	}

	@Test
	public void signedOutTheMigrationMessageShows() throws Exception {
		AppUtils.updatePreferenceValueDeconnexion(activity);
		assertEquals(activity.getString(R.string.py_AppMigrationMsg), banner("10"));
	}
}
