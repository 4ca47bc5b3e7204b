/*
 * Opens the tablet home the way the splash does, with the fromsplash extra set to "true", and
 * checks that the text served as launch_message.txt appears in an alert dialog. The content is
 * installed on the application context, because no other activity exists before the home starts.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import com.emc.activity.EMCTabletActivity;
import stubserver.StubServer;

/** The launch message from the server is shown when the home opens after the splash. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class LaunchMessageCheckerTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = Servers.start();
		Content.install(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void launchMessageIsShown() throws Exception {
		// The Java literal holds a backslash followed by n, and the assertion below expects a real
		// line break, so the app turns that pair into a newline.
		Servers.data(server, "launch_message.txt", "Maintenance ce soir\\nde 22 h à 23 h");
		Intent fromSplash = new Intent(RuntimeEnvironment.getApplication(), EMCTabletActivity.class).putExtra("fromsplash", "true");
		Robolectric.buildActivity(EMCTabletActivity.class, fromSplash).setup();
		// This only waits for some dialog to exist; the assertion below tells whether it holds the
		// launch message.
		Servers.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Maintenance ce soir\nde 22 h à 23 h", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
