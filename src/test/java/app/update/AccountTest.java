/*
 * Tests login, subscription sync, password reset and sign-up against a stub server that holds
 * accounts, product grants, an outbox and a clock offset. Each test starts signed out with one
 * known account. signIn and login are public helpers that other test classes use to reach a
 * signed-in state. LoginManager and ConnexionChecker are driven directly, and their results are
 * read from the dialogs they fill, from preferences through AppUtils, and from
 * TraiteDao.findActive, which counts only subscriptions still valid at the given date.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.database.TraiteDao;
import app.language.AppUtils;
import app.model.Favorite;
import com.emc.activity.MonEmcActivity;
import com.sun.net.httpserver.HttpServer;
import network.ApiClient;
import stubserver.StubServer;

/** The e-mail login from Mon espace and the subscription sync it runs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class AccountTest {

	static final String USER = Content.USER;
	/**
	 * One day in milliseconds; because it is a long, 30 * DAY = 2,592,000,000 stays exact instead
	 * of overflowing int.
	 */
	static final long DAY = 86400000L;

	private StubServer server;
	private Activity activity;
	/**
	 * Given to the managers as their error dialog, so tests read its message to see which check
	 * failed.
	 */
	private AlertDialog errorDialog;
	/**
	 * Collects the what code of each message that the managers' handlers receive.
	 */
	private final List<Integer> messages = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		server = Servers.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		errorDialog = new AlertDialog.Builder(activity).create();
		Content.install(activity);
		Content.sql(activity, "INSERT INTO Traite (id_traite, libelle) VALUES ('11', 'Neurologie')");
		server.addAccount(USER, "secret1");
		// Clears the connection preferences so each test begins signed out.
		AppUtils.updatePreferenceValueDeconnexion(activity);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Signs in through the app's sign-in, then with the e-mail as Mon espace does, and waits for the sync to end. */
	public static void signIn(Activity activity, String email, List<Integer> messages) throws Exception {
		// The sign-in must come first: an address typed on its own gets none of its products, as
		// the first test shows.
		Servers.ssoSignIn(activity, email, "secret1");
		login(activity, email, messages);
	}

	/** Logs in with an e-mail as Mon espace does, and waits for the login to end. */
	static void login(Activity activity, String email, List<Integer> messages) throws Exception {
		// The handler appends each message's what code to the caller's list.
		LoginManager manager = new LoginManager(activity.getApplicationContext(), new AlertDialog.Builder(activity), new AlertDialog.Builder(activity).create(),
				null, activity, null, null, "none", null, new Handler(msg -> messages.add(msg.what)));
		manager.submitEmail(email);
		// Waits until the progress dialog closes, which marks the end of the login and its sync.
		Servers.waitFor(() -> !manager.progressDialog.isShowing());
	}

	static List<Favorite> activeSubscriptions(Activity activity) {
		TraiteDao dao = new TraiteDao(activity);
		dao.open();
		// Only subscriptions still valid at this moment count as active.
		List<Favorite> active = dao.findActive(new Date());
		dao.close();
		return active;
	}

	@Test
	public void loginFromMonEmcStoresTheUserAndSyncsItsSubscriptions() throws Exception {
		server.grantProduct(USER, "10", new Date(System.currentTimeMillis() + 30 * DAY), false);
		MonEmcActivity monEmc = Robolectric.buildActivity(MonEmcActivity.class).setup().get();
		((EditText) monEmc.findViewById(2131297464)).setText(USER);
		// Typed without the account's sign-in, the address gets none of its products
		monEmc.findViewById(2131296590).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		Servers.waitFor(() -> !progress.isShowing());
		assertFalse(AppUtils.getConnectedState(activity));
		assertEquals(0, activeSubscriptions(activity).size());
		// After the sign-in (its own login syncs treatise 10), the form syncs what the account has since
		Servers.ssoSignIn(activity, USER, "secret1");
		server.grantProduct(USER, "11", new Date(System.currentTimeMillis() + 30 * DAY), false);
		monEmc.findViewById(2131296590).performClick();
		// A count of 2 can only come from this second tap, since treatise 11 was granted after the
		// sign-in.
		Servers.waitFor(() -> activeSubscriptions(activity).size() == 2);
		assertEquals(USER, AppUtils.getLastUserConnexion(activity));
	}

	@Test
	public void anExpiredSubscriptionGivesNoAccess() throws Exception {
		server.grantProduct(USER, "10", new Date(System.currentTimeMillis() + 30 * DAY), false);
		server.grantProduct(USER, "11", new Date(System.currentTimeMillis() - DAY), false);
		signIn(activity, USER, messages);
		// MesTraites keeps both rows, expired or not; findActive filters by date and leaves only
		// treatise 10.
		assertEquals("10,11", Content.rows(activity, true, "SELECT traite FROM MesTraites ORDER BY traite"));
		assertEquals(1, activeSubscriptions(activity).size());
		assertEquals("10", activeSubscriptions(activity).get(0).id);
	}

	@Test
	public void aServerClockADayOffRefusesTheLogin() throws Exception {
		Servers.ssoSignIn(activity, USER, "secret1");
		server.grantProduct(USER, "10", new Date(System.currentTimeMillis() + 30 * DAY), false);
		// Shifts the server clock by a day plus one minute, 86,460,000 ms; the login must then
		// sync nothing and show the access message.
		server.clockOffset = DAY + 60000;
		login(activity, USER, messages);
		assertEquals(0, activeSubscriptions(activity).size());
		assertEquals(activity.getString(com.emc.smartphone.R.string.site_allow_the_access_in), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aServerErrorEndsTheLoginWait() throws Exception {
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		failing.createContext("/", ex -> {
			// A length of -1 sends the 503 with no response body.
			ex.sendResponseHeaders(503, -1);
			ex.close();
		});
		failing.start();
		// The server address is read from a system property, and the client is held in
		// ApiClient.instance, so both are reset in finally so that later tests reach the stub
		// server again.
		String url = System.getProperty("emc.server.url");
		System.setProperty("emc.server.url", "http://127.0.0.1:" + failing.getAddress().getPort() + "/");
		ApiClient.instance = null;
		try {
			login(activity, USER, messages);
			// The login wait must end despite the failure, and auto-update is expected to be
			// switched on afterwards.
			assertTrue(AppUtils.getValueAutoUpdate(activity));
		} finally {
			System.setProperty("emc.server.url", url);
			ApiClient.instance = null;
			failing.stop(0);
		}
	}

	@Test
	public void aWrongAddressOrNoNetworkSendsNothing() throws Exception {
		LoginManager manager = new LoginManager(activity, null, errorDialog, null, activity, null, null, "", null, null);
		// An address without "@" is refused before any request is sent, with the e-mail error.
		manager.submitEmail("lea.example.fr");
		assertEquals(activity.getString(com.emc.smartphone.R.string.documents_popup_error_email), shadowOf(errorDialog).getMessage().toString());
		// With no active network, the same manager stops at the no-internet message and the user
		// stays signed out.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		manager.submitEmail(USER);
		assertEquals(activity.getString(com.emc.smartphone.R.string.alert_no_internet_context), shadowOf(errorDialog).getMessage().toString());
		assertFalse(AppUtils.getConnectedState(activity));
	}

	private void resetPassword(String email) throws Exception {
		new LoginManager(activity, null, errorDialog, null, activity, null, null, "", null, null).showPasswordResetDialog(activity, email);
		AlertDialog reset = ShadowAlertDialog.getLatestAlertDialog();
		reset.findViewById(com.emc.smartphone.R.id.reset_password_modal_admob_send_button).performClick();
		// Waits until a newer alert replaces the reset dialog: either the success message or the
		// server's error.
		Servers.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != reset);
	}

	@Test
	public void aPasswordResetMailIsSentToAKnownAccount() throws Exception {
		resetPassword(USER);
		// The outbox must hold exactly one mail, sent to the account's address.
		assertEquals("[" + USER + "]", server.outbox.toString());
		assertEquals(activity.getString(com.emc.smartphone.R.string.email_sent), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aPasswordResetForAnUnknownAccountShowsTheServerMessage() throws Exception {
		resetPassword("inconnu@example.fr");
		assertTrue(server.outbox.isEmpty());
		assertEquals("No account is known for this e-mail address.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	private ConnexionChecker signUpForm() {
		return new ConnexionChecker(activity, errorDialog, null, activity, activity.getIntent(), null, "", null, new Handler(msg -> messages.add(msg.what)));
	}

	@Test
	public void signUpCreatesTheAccountAndSignsIn() throws Exception {
		signUpForm().validateAndConnect("paul@example.fr", "secret2", "secret2");
		Servers.waitFor(() -> AppUtils.getConnectedState(activity));
		assertEquals("paul@example.fr", AppUtils.getLastUserConnexion(activity));
		// The stub server keeps accounts in accounts.properties as address=password lines.
		assertTrue(new String(Files.readAllBytes(new File(server.data, "accounts.properties").toPath()), "UTF-8").contains("paul@example.fr=secret2"));
	}

	@Test
	public void signUpChecksTheAddressAndBothPasswordsFirst() throws Exception {
		signUpForm().validateAndConnect("paul.example.fr", "secret2", "secret2");
		assertEquals(activity.getString(com.emc.smartphone.R.string.error_email), shadowOf(errorDialog).getMessage().toString());
		// "court" has five characters against secret2's seven, and is refused with error_pass even
		// though both entries match.
		signUpForm().validateAndConnect("paul@example.fr", "court", "court");
		assertEquals(activity.getString(com.emc.smartphone.R.string.error_pass), shadowOf(errorDialog).getMessage().toString());
		signUpForm().validateAndConnect("paul@example.fr", "secret2", "secret3");
		assertEquals(activity.getString(com.emc.smartphone.R.string.error_pass2), shadowOf(errorDialog).getMessage().toString());
		// The pause and the wait give any request a failed check might have sent time to reach the
		// server before checking that no accounts file was written.
		Thread.sleep(200);
		Servers.waitFor(() -> true);
		assertFalse(new File(server.data, "accounts.properties").exists());
	}
}
