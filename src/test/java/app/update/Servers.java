/*
 * Helpers that every test in this package uses to start the stub server, write its data files, and
 * run the app's asynchronous work from the test thread. start resets the app's static clients and
 * waits for both ports before a new server runs over a fresh temp folder. waitFor is the loop the
 * other helpers rely on, idling the main looper between checks. next keeps the activity intents
 * the app started in the shared started list, so one call can take a later intent while earlier
 * ones stay for the next call. authorize and ssoSignIn chain these calls to play the browser and
 * the user through the sign-in redirect.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.auth.AuthConfig;
import app.auth.AuthManager;
import app.auth.AuthStateStore;
import app.language.AppUtils;
import app.support.AuthHelper;
import com.emc.activity.EMCTabletActivity;
import com.emc.appauth.LoginActivity;
import com.emc.smartphone.MainSmartphone;
import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.RedirectUriReceiverActivity;
import network.ApiClient;
import stubserver.StubServer;

/** The stand-in web services and sign-in on 127.0.0.1 for the update, download and account tests. */
public final class Servers {

	/** The activities the app started that the test has not taken yet (next). */
	static final List<Intent> started = new ArrayList<>();

	/**
	 * Starts the stand-in over a new data folder on its ports (waiting while another run holds
	 * them); the app's one server setting points at its https port (surefire's argLine). The app's
	 * clients start over, as in a new process.
	 */
	public static StubServer start() throws Exception {
		// The app's singletons are cleared so each test builds new clients and auth state against
		// the server started below.
		ApiClient.instance = null;
		AuthManager.instance = null;
		AuthStateStore.instanceRef.set(new WeakReference<>(null));
		AuthConfig.instanceRef = new WeakReference<>(null);
		// Intents left over from a previous test would otherwise match next().
		started.clear();
		// Up to 120 tries one second apart, about two minutes, waiting for both 8765 and 8766 to
		// be free; the server is started after that either way.
		for (int i = 0; i < 120 && !(free(8765) && free(8766)); i++) {
			Thread.sleep(1000);
		}
		return new StubServer(Files.createTempDirectory("ws").toFile()).start();
	}

	static boolean free(int port) {
		// The port is bound and closed right away through try-with-resources; if the bind throws,
		// the port is taken.
		try (ServerSocket s = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"))) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Writes a file of the server's data folder. */
	public static File data(StubServer server, String name, String content) throws Exception {
		File f = new File(server.data, name);
		// Subfolders such as articles/10/1000 are created so nested names can be written.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/** Runs the next service the app asked to start, as the system would, until it stops itself. */
	public static <S extends Service> S runStartedService(Class<S> type) throws Exception {
		return runStartedService(type, null);
	}

	/** The same, until it stops itself or the app stops it (a receiver of its last broadcast). */
	public static <S extends Service> S runStartedService(Class<S> type, BooleanSupplier stoppedByApp) throws Exception {
		// Takes the next start request the app made, and the assertion fails if it names another
		// service.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// onCreate and onStartCommand are run by hand, with flags 0 and start id 1.
		ServiceController<S> service = Robolectric.buildService(type, intent).create().startCommand(0, 1);
		// The wait ends when the service has called stopSelf, or when stoppedByApp is given and
		// holds.
		waitFor(() -> shadowOf(service.get()).isStoppedBySelf() || stoppedByApp != null && stoppedByApp.getAsBoolean());
		service.destroy();
		// One more looper pass lets work posted during destroy run before the service is returned.
		waitFor(() -> true);
		return service.get();
	}

	/** Runs the main looper until the condition holds (replies arrive on other threads). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 1000 passes with a 20 ms sleep each give about 20 seconds, plus the time spent idling.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			Thread.sleep(20);
		}
		// On timeout, every thread's stack is printed to show where the work is stuck, and then
		// the test fails.
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) { System.out.println("THREAD " + e.getKey().getName()); for (StackTraceElement el : e.getValue()) System.out.println("    " + el); }
		fail("timed out");
	}

	/** Puts the screen on Wi-Fi (a download-all run takes no other network). */
	public static <T extends Activity> T wifi(T screen) {
		// A connected Wi-Fi network, set both as the Wi-Fi entry and as the active network.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(screen.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(screen.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
		return screen;
	}

	/** A browser on the device, where the sign-in opens the stand-in's pages. */
	public static void installBrowser() {
		PackageInfo browser = new PackageInfo();
		browser.packageName = "org.example.browser";
		browser.signatures = new Signature[] { new Signature("00") };
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(browser);
		ComponentName main = new ComponentName(browser.packageName, "Browser");
		// A VIEW filter in the BROWSABLE category for http and https, so an implicit web intent
		// resolves to this activity.
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_BROWSABLE);
		web.addDataScheme("http");
		web.addDataScheme("https");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, web);
	}

	/**
	 * Signs in through the app's own sign-in, as its account buttons start it (the silent sign-in
	 * finds no browser session, then the user signs in on the stand-in's page), up to the end of
	 * the login it runs.
	 */
	public static void ssoSignIn(Activity from, String email, String password) throws Exception {
		installBrowser();
		AuthHelper.ssoLogin(from);
		// The first pass carries no credentials, so its page must not answer 200, because the form
		// post below encodes the email; the second pass signs in with the given account.
		authorize(null, null);
		authorize(email, password);
		// The login ends by starting the home that matches the device type, tablet or phone.
		next(AppUtils.isTablet ? EMCTabletActivity.class : MainSmartphone.class);
		// The login's end (or its purchases sync) switches the automatic update back on
		waitFor(() -> AppUtils.getValueAutoUpdate(RuntimeEnvironment.getApplication()));
	}

	/** Starts the next login screen and plays the browser and the user, up to the login screen's result. */
	public static LoginActivity authorize(String email, String password) throws Exception {
		// First the login screen the app started, then the management activity that the auth
		// library launches from it.
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, next(LoginActivity.class)).setup();
		Intent request = next(AuthorizationManagementActivity.class);
		ActivityController<AuthorizationManagementActivity> management = Robolectric.buildActivity(AuthorizationManagementActivity.class, request).setup();
		// The browser page is the next started intent that has no component.
		String page = next(null).getDataString();
		HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
		// Redirects are not followed, so the Location header pointing back to the app can be read.
		c.setInstanceFollowRedirects(false);
		// A 200 answer is the sign-in form; any other answer is used as it is, and its Location
		// header, if present, is the redirect.
		if (c.getResponseCode() == 200) {
			// The sign-in form, posted back with the page's own parameters.
			c = (HttpURLConnection) new URL(page).openConnection();
			c.setInstanceFollowRedirects(false);
			c.setDoOutput(true);
			c.getOutputStream().write(("email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + password).getBytes(StandardCharsets.UTF_8));
		}
		String redirect = c.getHeaderField("Location");
		// Pausing the management activity first plays the app leaving for the browser, so the
		// resume below is taken as the return.
		management.pause();
		if (redirect != null) {
			// Creating the receiver with the redirect makes the library start the management
			// activity again, and that intent is then delivered as a new intent.
			Robolectric.buildActivity(RedirectUriReceiverActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(redirect))).create();
			management.newIntent(next(AuthorizationManagementActivity.class));
		}
		// With no redirect, the management activity resumes without any answer from the browser.
		management.resume();
		// The management activity's result is handed to the login screen as if it had come back
		// from startActivityForResult.
		shadowOf(login.get()).receiveResult(request, shadowOf(management.get()).getResultCode(), shadowOf(management.get()).getResultIntent());
		return login.get();
	}

	/** The next activity the app starts of the given class, or the next page it opens in the browser (null). */
	public static Intent next(Class<?> type) throws Exception {
		// A one-element array holds the match, because the lambda cannot assign a local variable.
		Intent[] found = new Intent[1];
		waitFor(() -> {
			// Every intent started since the last call is moved into started, so nothing is lost
			// when it does not match.
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
				started.add(i);
			}
			for (Intent i : started) {
				// A null type matches an intent with no component, such as a browser page;
				// otherwise the class name must match.
				if (type == null ? i.getComponent() == null : i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
					// Only the matched intent is removed, and the others stay for later calls.
					started.remove(found[0] = i);
					return true;
				}
			}
			return false;
		});
		return found[0];
	}
}
