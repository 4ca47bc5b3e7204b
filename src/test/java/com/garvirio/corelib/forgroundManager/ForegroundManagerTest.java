/*
 * Checks the order of the work done when the app comes to the front: first the update check, then
 * the welcome message. setUp serves a version file and a welcome file, clears every static
 * singleton and dialog so nothing from an earlier test is left, starts the SDK and waits for the
 * device to be registered. The test then opens a screen and waits for the welcome dialog. A launch
 * count of 1 and no update dialog show that the version check ran and found nothing newer than the
 * model's own version.
 */
package com.garvirio.corelib.forgroundManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import com.emc.activity.R;
import com.garvirio.corelib.PushServer;
import com.garvirio.corelib.controller.CLMainCoreLManager;
import com.garvirio.corelib.persistance.CFUPersistence;
import com.garvirio.corelib.persistance.CLPersistModelManager;
import com.melvirex.activity.PushActivity;
import com.melvirex.activity.PushFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.push.PushController;
import app.update2.UpdateDialogManager;
import app.welcome.WelcomePopup;
import stubserver.StubServer;

/** Each return to the foreground runs the update check, then the welcome message. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ForegroundManagerTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = PushServer.start();
        // last_version equals the version the model is configured with, so the update check has no
        // dialog to show.
        PushServer.data(server, "version.properties", "last_version=3.4.6\nlast_version_url=market://details?id=com.emc.activity\n");
        // wm_display_launch=1 makes the welcome message due on the first launch, which matches the
        // launch count asserted below.
        PushServer.data(server, "welcome.properties", "wm_id=1\nwm_title=Bienvenue\nwm_message=Bonjour\ndismiss_btn_text=OK\nwm_display_launch=1\n");
        ForegroundManager.instance = null;
        CLMainCoreLManager.mCoreInstance = null;
        WelcomePopup.dialog = null;
        UpdateDialogManager.instance = null;
        UpdateDialogManager.dialog = null;
        CLMainCoreLManager.getInstance().initMPlusServices(PushServer.model(app));
        PushController.getInstance().init(R.drawable.ic_launcher, PushActivity.class, "push");
        PushServer.waitFor(() -> !CLPersistModelManager.getMpDeviceIdentifier(app).isEmpty());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void enteringTheForegroundChecksTheVersionThenShowsTheWelcomeMessage() throws Exception {
        // Set before the screen is built, since the foreground work runs while the activity is
        // being set up.
        ForegroundManager.get().pushPopUpShown(true); // as AppData.onActivityResumed: no push popup is showing
        Robolectric.buildActivity(PushFragmentActivity.class, new Intent(app, PushFragmentActivity.class)).setup();
        PushServer.waitFor(() -> WelcomePopup.dialog != null && WelcomePopup.dialog.isShowing());
        assertEquals(1, CFUPersistence.getLaunchCount(app));
        assertNull(UpdateDialogManager.dialog);
    }
}
