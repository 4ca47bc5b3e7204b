package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** The launch message from the server is shown once the home screen starts. */
@RunWith(RobolectricTestRunner.class)
public class LaunchMessageCheckerTest {

	private StubServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		server = Servers.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void launchMessageIsShown() throws Exception {
		Servers.data(server, "launch_message.txt", "Maintenance ce soir\\nde 22 h à 23 h");
		new LaunchMessageChecker(activity).checkLaunchMessage();
		Servers.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Maintenance ce soir\nde 22 h à 23 h", org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
	}
}
