/*
 * Builds AuthConfig from the Robolectric application and checks three things: it reports no init
 * error, its redirect URI is the app's custom-scheme address, and its discovery URI uses https.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The sign-in configuration ships with the app and passes AuthConfig's checks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AuthConfigTest {

	@Test
	public void shippedConfigHasItsRedirectHandledByTheApp() {
		AuthConfig config = new AuthConfig(RuntimeEnvironment.getApplication());
		// This is checked first, so a failed setup is reported as such before the URI fields are
		// read.
		assertNull(config.initError);
		assertEquals("com.emc.activity:/oauth2redirect", config.redirectUri.toString());
		assertEquals("https", config.discoveryUri.getScheme());
	}
}
