/*
 * Runs the app's OpenID Connect sign-in end to end under Robolectric against a local StubServer
 * that setUp starts with one account and fresh content. Tests click through the home screens, then
 * step each browser round trip with Servers.authorize and each launched activity with
 * Servers.next. signIn is the shared path from the tablet home's SSO button back to that home.
 * After login, refresh or logout, tests check that the connected flag, the AuthStateStore's
 * AuthState and the access token copied into PreferenceStore agree. tearDown stops the server
 * after every test.
 */
package com.emc.appauth;

import static app.update.Servers.authorize;
import static app.update.Servers.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import app.auth.AuthManager;
import app.auth.AuthStateStore;
import app.language.AppUtils;
import app.support.PreferenceStore;
import app.update.Content;
import app.update.Servers;

import com.emc.activity.EMCTabletActivity;
import com.emc.activity.R;
import com.emc.smartphone.HomeActivity;
import com.emc.smartphone.MainSmartphone;

import net.openid.appauth.AuthState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import stubserver.StubServer;

/** Sign-in through the stand-in OIDC server: login from the tablet home, logout, token refresh. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class LoginActivityTest {

	/**
	 * The account that setUp creates on the server; every sign-in and product grant uses it.
	 */
	static final String USER = Content.USER;

	private StubServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	/** A new process with the content installed, a browser on the device and the user's account. */
	@Before
	public void setUp() throws Exception {
		server = Servers.start();
		server.addAccount(USER, "secret1");
		Content.install(app);
		// A static flag that sends the app down its tablet screens; thePhoneHomeSignsInAndOut sets
		// it to false for its own run.
		AppUtils.isTablet = true;
		Servers.installBrowser();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void loginFromTheHomeSignsInAndSyncsTheSubscription() throws Exception {
		// The subscription ends 30 days ahead: 30 × 86,400,000 ms = 2,592,000,000 ms. The L
		// suffixes keep this in long, because as an int it would pass 2,147,483,647 and overflow.
		server.grantProduct(USER, "10", new Date(System.currentTimeMillis() + 30L * 86400000L), false);
		Intent back = signIn();
		// The login's end switches the automatic update back on; meanwhile the stand-in (one
		// request at a time) holds the purchases sync, which would do it too.
		synchronized (server) {
			Servers.waitFor(() -> AppUtils.getValueAutoUpdate(app));
		}
		// Leaving the lock lets the held purchases sync go on. The checks below hold whether or
		// not it has finished.
		assertTrue(AppUtils.getConnectedState(app));
		assertEquals(USER, AppUtils.usermail);
		// The access token is copied into PreferenceStore, so the copy must equal the AuthState's
		// own token.
		assertEquals(AuthStateStore.getInstance(app).getAuthState().getAccessToken(), PreferenceStore.getInstance().getString(app, "access_token"));
		// The login sync runs on after the home is back.
		Servers.waitFor(() -> Content.rows(app, true, "SELECT traite FROM MesTraites").equals("10"));
		// Building the home from the intent signIn returned shows the online layout.
		Activity home = Robolectric.buildActivity(EMCTabletActivity.class, back).setup().get();
		assertEquals(View.VISIBLE, home.findViewById(R.id.layoutOnline).getVisibility());
	}

	@Test
	public void logoutFromTheHomeMenuClearsTheTokensAndShowsTheUserSignedOut() throws Exception {
		Activity home = Robolectric.buildActivity(EMCTabletActivity.class, signIn()).setup().get();
		logout(home);
		// Logout goes through a LoginActivity, and the checks below need it built from the intent
		// the app started.
		Robolectric.buildActivity(LoginActivity.class, next(LoginActivity.class)).setup();
		assertTrue(home.isFinishing());
		assertFalse(AppUtils.getConnectedState(app));
		assertEquals("", PreferenceStore.getInstance().getString(app, "access_token"));
		AuthState state = AuthStateStore.getInstance(app).getAuthState();
		assertNull(state.getAccessToken());
		// Logout clears the token but keeps the server configuration in the AuthState.
		assertNotNull(state.getAuthorizationServiceConfiguration());
		// The browser ends the server's session, which sends it back to the app.
		Uri logout = next(null).getData();
		assertEquals("/ext/ae-logout", logout.getPath());
		// The browser's logout request names the app's own URI as return_to.
		assertEquals("com.emc.activity:/logout", logout.getQueryParameter("return_to"));
		home = Robolectric.buildActivity(EMCTabletActivity.class, next(EMCTabletActivity.class)).setup().get();
		assertEquals(View.VISIBLE, home.findViewById(R.id.layoutOffline).getVisibility());
	}

	@Test
	public void logoutWithoutNetworkKeepsTheUserSignedIn() throws Exception {
		Activity home = Robolectric.buildActivity(EMCTabletActivity.class, signIn()).setup().get();
		// With no active network, the logout below meets an offline device.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		logout(home);
		// Running the main looper lets the posted dialog appear before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.message_update), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(home.isFinishing());
		assertTrue(AppUtils.getConnectedState(app));
		assertEquals(AuthStateStore.getInstance(app).getAuthState().getAccessToken(), PreferenceStore.getInstance().getString(app, "access_token"));
	}

	/** Logs out from the tablet home's menu, confirming in its dialog. */
	void logout(Activity home) {
		// Opens the left menu, then picks deconnexion in the popup it shows.
		home.findViewById(R.id.imageMenuLeft).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.deconnexion).performClick();
		// On the tablet the confirming button is the dialog's negative one; the phone test
		// confirms with the positive one.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
	}

	@Test
	@Config(qualifiers = "normal-port")
	public void thePhoneHomeSignsInAndOut() throws Exception {
		// Paired with the normal-port qualifiers, this sends the app to its phone screens.
		AppUtils.isTablet = false;
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.connectButton).performClick();
		authorize(null, null);
		authorize(USER, "secret1");
		// After a phone login the app goes on to MainSmartphone, which next asserts.
		next(MainSmartphone.class);
		assertTrue(AppUtils.getConnectedState(app));
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.logoutLabel).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Robolectric.buildActivity(LoginActivity.class, next(LoginActivity.class)).setup();
		assertFalse(AppUtils.getConnectedState(app));
		assertEquals("", PreferenceStore.getInstance().getString(app, "access_token"));
		// The logout ends back on the phone home.
		next(HomeActivity.class);
	}

	@Test
	public void anExpiredTokenIsRefreshedWhenTheAppStartsAgain() throws Exception {
		// The server now issues access tokens that last 4 seconds, so the first one expires while
		// the test waits.
		server.tokenSeconds = 4;
		signIn();
		String expired = PreferenceStore.getInstance().getString(app, "access_token");
		// Waits for both the server to reject the old token (401) and the stored ExpiresAt to
		// pass, so that the restarted app also sees the token as expired.
		Servers.waitFor(() -> userInfo(expired) == 401 && app.getSharedPreferences("PreferenceMACHAHIR", 0).getLong("ExpiresAt", 0) < System.currentTimeMillis());
		// The token issued by the refresh lasts 3600 seconds.
		server.tokenSeconds = 3600;
		// A new process starts the app
		AuthManager.instance = null;
		// Empties the WeakReference that AuthStateStore caches its instance in, alongside
		// AuthManager.instance above.
		AuthStateStore.instanceRef.set(new WeakReference<>(null));
		// Runs the application's start-up again, as a new process would.
		app.onCreate();
		Robolectric.buildActivity(LoginActivity.class, next(LoginActivity.class)).setup();
		// The refresh has happened once the stored access token differs from the expired one.
		Servers.waitFor(() -> !expired.equals(PreferenceStore.getInstance().getString(app, "access_token")));
		String fresh = PreferenceStore.getInstance().getString(app, "access_token");
		assertEquals(fresh, AuthStateStore.getInstance(app).getAuthState().getAccessToken());
		// Only the refresh stores the refresh token it sent
		assertEquals(AuthStateStore.getInstance(app).getAuthState().getRefreshToken(), PreferenceStore.getInstance().getString(app, "refresh_token"));
		assertEquals(200, userInfo(fresh));
		// With 3600-second tokens the new expiry is about an hour away. Checking only for more
		// than 3,000,000 ms (50 minutes) leaves slack for time spent in the test.
		assertTrue(app.getSharedPreferences("PreferenceMACHAHIR", 0).getLong("ExpiresAt", 0) > System.currentTimeMillis() + 3000000L);
	}

	@Test
	public void aWrongPasswordLeavesTheUserSignedOut() throws Exception {
		Robolectric.buildActivity(EMCTabletActivity.class).setup().get().findViewById(R.id.btnSsoLogin).performClick();
		authorize(null, null);
		// The sign-in page says the password is wrong; the user leaves the browser.
		LoginActivity login = authorize(USER, "wrong");
		// After the failed sign-in the app returns to the tablet home.
		next(EMCTabletActivity.class);
		assertTrue(login.isFinishing());
		assertFalse(AppUtils.getConnectedState(app));
		assertEquals("", PreferenceStore.getInstance().getString(app, "access_token"));
	}

	/** The status of the server's userinfo reply to an access token. */
	static int userInfo(String token) {
		try {
			// Calls the userinfo endpoint directly, with the token in a Bearer header.
			HttpURLConnection c = (HttpURLConnection) new URL("https://127.0.0.1:8766/userinfo").openConnection();
			c.setRequestProperty("Authorization", "Bearer " + token);
			// getResponseCode returns error statuses such as 401 rather than throwing, so the
			// caller can compare the status.
			return c.getResponseCode();
		} catch (Exception e) {
			// Any failure becomes an AssertionError. That lets waitFor lambdas call this without
			// handling checked exceptions.
			throw new AssertionError(e);
		}
	}

	/** Signs the user in from the tablet home's button and returns the home the app goes back to. */
	Intent signIn() throws Exception {
		Activity home = Robolectric.buildActivity(EMCTabletActivity.class).setup().get();
		home.findViewById(R.id.btnSsoLogin).performClick();
		// The silent sign-in finds no browser session: the visitor is anonymous, so the login asks again.
		LoginActivity silent = authorize(null, null);
		// The second authorization signs in with the password; both LoginActivity instances must
		// then have finished.
		LoginActivity login = authorize(USER, "secret1");
		// The intent that returns to the tablet home, which callers use to build that home.
		Intent back = next(EMCTabletActivity.class);
		assertTrue(silent.isFinishing());
		assertTrue(login.isFinishing());
		return back;
	}
}
