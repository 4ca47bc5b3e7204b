/*
 * Tests turning a push's link code into a URL through the server's urls file, both when the
 * notification is built and when an open screen receives the push as a new intent. setUp serves
 * one known code, saves a device id both on the server and locally so the SDK can look codes up
 * without registering first, puts the model directly on the core manager and sets the push screen
 * class. An unknown code must end in an error alert, even when its lookup finishes after the
 * screen has been paused and stopped.
 */
package com.garvirio.corelib.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.emc.activity.R;
import com.garvirio.corelib.PushServer;
import com.garvirio.corelib.controller.CLMainCoreLManager;
import com.garvirio.corelib.forgroundManager.ForegroundManager;
import com.garvirio.corelib.persistance.CLPersistModelManager;
import com.garvirio.push.FcmIntentService;
import com.google.firebase.messaging.RemoteMessage;
import com.melvirex.activity.PushActivity;
import com.melvirex.activity.PushFragmentActivity;
import com.melvirex.activity.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.push.PushController;
import app.push.PushManager;
import stubserver.StubServer;

/** A push whose link is a code ("av" without http) opens the URL the server gives for it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CLGetURLTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = PushServer.start();
        // Only "promo" is mapped; any other code, such as "unknown" below, has no URL on the
        // server.
        PushServer.data(server, "urls.properties", "promo=https://example.org/promo\n");
        // With the device already known to the server, a lookup is answered without a registration
        // round first.
        server.devices.put("device-9", new HashMap<>());
        CLPersistModelManager.saveMpDeviceIdentifier(app, "device-9");
        ForegroundManager.instance = null;
        // Setting the model directly rather than calling initMPlusServices skips registration, so
        // no other request runs alongside the lookup.
        CLMainCoreLManager.getInstance().mGarvirioPModel = PushServer.model(app);
        PushController.getInstance().init(R.drawable.ic_launcher, PushActivity.class, "push");
        PushManager.activityWhenShowPush = PushActivity.class;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void notificationCarriesTheResolvedUrl() {
        Bundle push = new Bundle();
        push.putString("message", "Promo");
        push.putString("title", "Actualités");
        push.putString("sound", "1");
        push.putString("at", "l");
        push.putString("av", "promo");
        // The lookup completes before the notification is posted: the saved intent already carries
        // the resolved URL in av instead of the code.
        Robolectric.setupService(FcmIntentService.class).onMessageReceived(new RemoteMessage(push));

        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("https://example.org/promo", shadowOf(posted.contentIntent).getSavedIntent().getStringExtra("av"));
    }

    @Test
    public void openedOnAScreenTheCodeOpensItsPageOrAnErrorAlert() throws Exception {
        ActivityController<PushFragmentActivity> screen = Robolectric.buildActivity(PushFragmentActivity.class, new Intent(app, PushFragmentActivity.class)).setup();
        // Extras shared by both pushes; each newIntent copies them and adds its own av code.
        Intent push = new Intent().putExtra("message", "Promo").putExtra("title", "Actualités").putExtra("at", "l").putExtra("tv", "w");

        screen.newIntent(new Intent(push).putExtra("av", "promo"));
        // The URL comes back on another thread, so the wait pumps the main looper until the web
        // screen has been started.
        PushServer.waitFor(() -> shadowOf(screen.get()).peekNextStartedActivity() != null);
        Intent web = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.org/promo", web.getStringExtra("av"));

        screen.newIntent(new Intent(push).putExtra("av", "unknown"));
        PushServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNotNull(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void aCodeThatFailsAfterTheScreenWasLeftStillEndsInTheErrorAlert() throws Exception {
        List<Runnable> lookups = new ArrayList<>();
        // Queued tasks are captured instead of run, so the lookup can be held back until the
        // screen has been stopped.
        ShadowPausedAsyncTask.overrideExecutor(lookups::add);
        ActivityController<PushFragmentActivity> screen = Robolectric.buildActivity(PushFragmentActivity.class, new Intent(app, PushFragmentActivity.class)).setup();
        screen.newIntent(new Intent().putExtra("message", "Promo").putExtra("title", "Actualités").putExtra("at", "l").putExtra("tv", "w").putExtra("av", "unknown"));
        // Pausing, saving state and stopping puts the screen in the background before any lookup
        // has run.
        screen.pause().saveInstanceState(new Bundle()).stop();

        // A copy of the captured tasks runs on a separate thread, and join makes sure every lookup
        // has finished before the wait for the alert.
        Thread lookup = new Thread(() -> new ArrayList<>(lookups).forEach(Runnable::run));
        lookup.start();
        lookup.join();
        PushServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNotNull(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
