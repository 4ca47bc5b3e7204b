/*
 * Drives ConnexionCheck.checkConnexion for a signed-in account and checks the rights in
 * MesTraites, the last-check time and the connected state. setUp signs in with product 10 only,
 * then grants product 11 on the server, so 11 reaches the local table only when a real check runs.
 * Each test moves the stored last-check time back and calls check(), which waits for the run to
 * end or for a dialog to appear. Warning and sign-out dialogs are answered by pressing their
 * positive button.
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.language.AppUtils;
import stubserver.StubServer;

/** The daily subscription check of a signed-in user, its offline grace, and the CK Now flags it fetches. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class LicenceCheckTest {

	/**
	 * One hour and one day, in milliseconds.
	 */
	static final long HOUR = 3600000L, DAY = 24 * HOUR;

	private StubServer server;
	private Activity activity;
	private final List<Integer> messages = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		server = Servers.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Content.install(activity);
		Content.sql(activity, "INSERT INTO Traite (id_traite, libelle) VALUES ('11', 'Neurologie')");
		server.addAccount(Content.USER, "secret1");
		// Sign-in happens after this grant and before the grant of 11, so subscriptions() reads
		// "10" until a check fetches the rights again.
		server.grantProduct(Content.USER, "10", new Date(System.currentTimeMillis() + 30 * DAY), false);
		AccountTest.signIn(activity, Content.USER, new ArrayList<>());
		// check() ends its wait when this flag is false, so the flag is reset here after the
		// sign-in.
		AppUtils.setDisplayWsExecuted(activity, false);
		server.grantProduct(Content.USER, "11", new Date(System.currentTimeMillis() + 30 * DAY), false);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Makes the last good check date back by the given time. */
	private void lastCheck(long ago) {
		// lastTimeConnexion in the AppUtils preferences is moved back by the given amount, as if
		// the last good check had happened that long ago.
		activity.getSharedPreferences("AppUtils", 0).edit().putLong("lastTimeConnexion", System.currentTimeMillis() - ago).commit();
	}

	/** Runs the check as the screens do on their return, and waits for its end or its dialog. */
	private void check() throws Exception {
		// Counting the dialogs shown before the run lets the wait notice a new one even when an
		// older dialog is still the latest.
		int shown = ShadowAlertDialog.getShownDialogs().size();
		// The Handler records each message's what code, so tests can look for a given code.
		new ConnexionCheck(activity, activity, null, null, "", null, new Handler(msg -> messages.add(msg.what)), false).checkConnexion();
		Servers.waitFor(() -> !AppUtils.isDisplayWsExecuted(activity) || ShadowAlertDialog.getShownDialogs().size() > shown);
	}

	private String subscriptions() {
		return Content.rows(activity, true, "SELECT traite FROM MesTraites ORDER BY traite");
	}

	@Test
	public void theSubscriptionsAreCheckedAtMostOnceADay() throws Exception {
		Servers.data(server, "cknow.properties", "launch=true\n");
		// 23 hours is under a day, so no check runs and product 11 is not fetched.
		lastCheck(23 * HOUR);
		check();
		assertEquals("10", subscriptions());

		// 25 hours is over a day, so the check runs, brings in product 11, sends message code 9
		// and moves the last-check time to within the last hour.
		lastCheck(25 * HOUR);
		check();
		assertEquals("10,11", subscriptions());
		assertTrue(messages.contains(9));
		assertTrue(System.currentTimeMillis() - AppUtils.getLastTimeConnexion(activity) < HOUR);
		// The served cknow.properties sets launch=true, and the check stores it as the CK Now
		// launch flag.
		Servers.waitFor(() -> AppUtils.getCKNowLaunch(activity));
	}

	@Test
	public void aServerClockADayOffSignsOut() throws Exception {
		// The server's clock runs 25 hours behind the device, which is more than a day off.
		server.clockOffset = -DAY - HOUR;
		lastCheck(25 * HOUR);
		check();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(com.emc.smartphone.R.string.connexion_nouvelle_version), shadowOf(dialog).getMessage().toString());
		// The rights are unchanged before the dialog is answered.
		assertEquals("10", subscriptions());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// waitFor(() -> true) idles the main looper once, so the work of the click runs.
		Servers.waitFor(() -> true);
		assertFalse(AppUtils.getConnectedState(activity));
	}

	@Test
	public void offlineForThreeWeeksWarnsAndAfterFourSignsOut() throws Exception {
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		// After 22 days offline the check warns but keeps the account connected; after 29 days,
		// further down, it signs out.
		lastCheck(22 * DAY);
		check();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(com.emc.smartphone.R.string.connexion_periode_hors_ligne), shadowOf(warning).getMessage().toString());
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Servers.waitFor(() -> true);
		assertTrue(AppUtils.getConnectedState(activity));

		lastCheck(29 * DAY);
		check();
		AlertDialog signOut = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(com.emc.smartphone.R.string.connexion_periode_ik), shadowOf(signOut).getMessage().toString());
		signOut.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Servers.waitFor(() -> true);
		assertFalse(AppUtils.getConnectedState(activity));
	}

	@Test
	public void anUnreachableServerChangesNoRight() throws Exception {
		// The server is stopped so the check cannot reach it, and it is started again at the end
		// because tearDown stops it.
		server.stop();
		lastCheck(25 * HOUR);
		check();
		assertEquals("10", subscriptions());
		assertTrue(AppUtils.getConnectedState(activity));
		server = Servers.start();
	}
}
