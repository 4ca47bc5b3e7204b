/*
 * Checks that AnalyticsTracker turns a screen name into an analytics event, read back from
 * Robolectric's captured log under the FirebaseAnalytics tag.
 */
package app.download;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** Each screen shown is logged as an "openScreen" event with its name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AnalyticsTrackerTest {

    @Test
    public void logScreenSendsAnOpenScreenEvent() {
        // Sets up the analytics instance from the application before getInstance() is used to log
        // the screen.
        AnalyticsTracker.getFirebaseAnalyticsInstance(RuntimeEnvironment.getApplication());
        AnalyticsTracker.getInstance().logScreen("/3.4.6/aide");
        // Only the first entry under the tag is read, so any earlier log line there would be the
        // one asserted on.
        String event = ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg;
        assertTrue(event, event.startsWith("openScreen") && event.contains("ScreenName=/3.4.6/aide"));
    }
}
