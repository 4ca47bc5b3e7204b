/*
 * Signs in a user whom the stub server, through cknow.properties, marks with the launch flag and
 * as migrated. Each test then opens FicheTraiteSmart the way the treatise list does and reads the
 * campaign message from ArticleBanner's static snackbar. Tests pick a treatise the user holds (10)
 * or doesn't hold (11), or sign out first, and check which message shows. The signed-in cases also
 * expect the sheet's actions to be disabled and the purchase button hidden. setUp clears the
 * static snackbar, since it outlives each sheet.
 */
package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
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
import com.emc.smartphone.FicheTraiteSmart;
import com.emc.smartphone.R;
import stubserver.StubServer;

/** The CK Now flags the server sends at sign-in, and the banner the phone's treatise sheet shows from them. */
@RunWith(RobolectricTestRunner.class)
public class ArticleBannerTest {

	/**
	 * Action buttons that must all be disabled while the banner applies.
	 */
	static final int[] ACTIONS = {R.id.RTBtnTV, R.id.EmailBtnTV, R.id.personalArchiveBtnTV, R.id.BbtnPrintTV};

	private StubServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		server = Servers.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Content.install(activity);
		Content.sql(activity, "INSERT INTO Traite (id_traite, libelle) VALUES ('11', 'Neurologie')");
		// The language is stored as "fr", and the link text checked below is the French one.
		PreferenceStore.getInstance().saveString(activity, "language", "fr");
		ArticleBanner.snackbar = null;
		server.addAccount(Content.USER, "secret1");
		server.grantProduct(Content.USER, "10", new Date(System.currentTimeMillis() + 86400000L), false);
		// Served to the app at sign-in: the launch flag, and the one address that counts as
		// migrated.
		Servers.data(server, "cknow.properties", "launch=true\nmigrated=" + Content.USER + "\n");
		AccountTest.signIn(activity, Content.USER, new ArrayList<>());
		// setUp waits until the launch flag reads true, so every test starts with the flags in
		// place.
		Servers.waitFor(() -> AppUtils.getCKNowLaunch(activity));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Opens the phone's treatise sheet as Traités A-Z does. */
	private FicheTraiteSmart sheet(String traiteId) throws Exception {
		// The extras imitate the treatise list's launch, including the "precedant" screen name.
		Intent intent = new Intent(activity, FicheTraiteSmart.class).putExtra("label", traiteId).putExtra("ecran", "fichetraite").putExtra("precedant", "TraiteAZActivity");
		FicheTraiteSmart sheet = Robolectric.buildActivity(FicheTraiteSmart.class, intent).setup().get();
		Servers.waitFor(() -> true);
		return sheet;
	}

	private static String banner() {
		// Reads the banner text from the static snackbar, which setUp sets to null and only a
		// shown sheet fills again.
		return ((TextView) ArticleBanner.snackbar.getView().findViewById(R.id.campaign_message)).getText().toString();
	}

	private static void assertActionsDisabled(Activity sheet) {
		assertEquals(View.INVISIBLE, sheet.findViewById(R.id.archivePurchaseBtn).getVisibility());
		for (int id : ACTIONS) {
			assertFalse(sheet.findViewById(id).isEnabled());
		}
	}

	@Test
	public void aMigratedUserIsSentToTheNewAppForATreatiseHeDoesNotHave() throws Exception {
		assertTrue(AppUtils.getUserCkNowMigrated(activity));
		FicheTraiteSmart sheet = sheet("11");
		assertEquals(activity.getString(R.string.py_TraiteNotSubscribed), banner());
		// its link is on the words that name the new app
		Spanned text = (Spanned) ((TextView) ArticleBanner.snackbar.getView().findViewById(R.id.campaign_message)).getText();
		ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
		assertEquals("la nouvelle app", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
		assertActionsDisabled(sheet);
	}

	@Test
	public void aMigratedSubscriberIsToldToReadHisTreatiseInTheNewApp() throws Exception {
		FicheTraiteSmart sheet = sheet("10");
		assertEquals(activity.getString(R.string.py_TraiteSubscribedMsg), banner());
		assertActionsDisabled(sheet);
	}

	@Test
	public void signedOutTheMigrationMessageShows() throws Exception {
		// Clears the signed-in state in preferences before the sheet opens.
		AppUtils.updatePreferenceValueDeconnexion(activity);
		sheet("10");
		assertEquals(activity.getString(R.string.py_AppMigrationMsg), banner());
	}
}
