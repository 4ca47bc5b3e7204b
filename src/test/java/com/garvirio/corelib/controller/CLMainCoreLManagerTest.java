/*
 * Tests how the core manager registers the device with the stub push server and then keeps it in
 * sync. setUp resets the foreground manager and core singletons so each test runs a fresh init,
 * and tearDown restores the French locale the other tests assume. Each test starts the SDK with
 * the shared model, waits until a device id is saved, then reads the record the server keeps for
 * that device to check its region, action, push token or opened campaigns. Later syncs go through
 * clRegisterDevice, which the tests show sending an update for a device the server knows and a new
 * registration for one it has lost.
 */
package com.garvirio.corelib.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.emc.activity.R;
import com.garvirio.corelib.PushServer;
import com.garvirio.corelib.forgroundManager.ForegroundManager;
import com.garvirio.corelib.persistance.CLPersistModelManager;
import com.garvirio.corelib.util.CLDataSharedPreferencesManager;
import com.garvirio.push.FcmIntentService;
import com.google.firebase.messaging.RemoteMessage;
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

import java.util.Locale;
import java.util.Map;

import app.push.PushController;
import stubserver.StubServer;

/** The device's sync with the push server, from the SDK's start on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CLMainCoreLManagerTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = PushServer.start();
        // Without clearing these statics, getInstance would return a previous test's manager,
        // which already holds a device id.
        ForegroundManager.instance = null;
        CLMainCoreLManager.mCoreInstance = null;
    }

    @After
    public void tearDown() {
        server.stop();
        Locale.setDefault(Locale.FRANCE);
    }

    private String deviceId() {
        // Empty until the server has answered the first registration; the tests poll on this
        // value.
        return CLPersistModelManager.getMpDeviceIdentifier(app);
    }

    @Test
    public void startRegistersTheDeviceThenSendsWhatChanged() throws Exception {
        Locale.setDefault(Locale.FRANCE);
        CLMainCoreLManager.getInstance().initMPlusServices(PushServer.model(app));
        PushServer.waitFor(() -> !deviceId().isEmpty());
        // device is the live map the server keeps updating, so the later wait sees its region
        // change without looking it up again.
        Map<String, String> device = server.devices.get(deviceId());
        assertEquals("com.emc.activity", device.get("app_identifier"));
        assertEquals("FR", device.get("device_region"));

        // The region sent follows the default locale, so the server record moves from FR to DE and
        // records the update action.
        Locale.setDefault(Locale.GERMANY);
        CLMainCoreLManager.getInstance().clRegisterDevice(app);
        PushServer.waitFor(() -> "DE".equals(device.get("device_region")));
        assertEquals("mpUpdateDeviceInformation", device.get("action"));
    }

    @Test
    public void pushTokenAndOpenedNotificationReachTheServerAtTheNextSync() throws Exception {
        CLMainCoreLManager.getInstance().initMPlusServices(PushServer.model(app));
        PushServer.waitFor(() -> !deviceId().isEmpty());
        // The push controller is initialised before a screen opens, because opening the screen is
        // what fetches the token.
        PushController.getInstance().init(R.drawable.ic_launcher, PushActivity.class, "push");

        // a screen opens: the token is fetched, then sent by the sync of its onResume
        Robolectric.buildActivity(PushFragmentActivity.class, new Intent(app, PushFragmentActivity.class)).setup();
        PushServer.waitFor(() -> !CLDataSharedPreferencesManager.getInstance().getDataByKey(app, "mToken_push").isEmpty());
        CLMainCoreLManager.getInstance().clRegisterDevice(app);
        // Push info is saved only after a sync that carried the token, so once it is set the
        // server has received the token.
        PushServer.waitFor(() -> CLPersistModelManager.getPushInfo(app) != null);
        assertEquals(CLDataSharedPreferencesManager.getInstance().getDataByKey(app, "mToken_push"), server.devices.get(deviceId()).get("push_identifier"));

        Bundle push = new Bundle();
        push.putString("message", "m");
        push.putString("title", "t");
        push.putString("sound", "1");
        push.putString("campid", "77");
        // A push with campid 77 is recorded as received; the next sync reports that campaign as
        // opened to the server.
        Robolectric.setupService(FcmIntentService.class).onMessageReceived(new RemoteMessage(push));
        CLMainCoreLManager.getInstance().clRegisterDevice(app);
        PushServer.waitFor(() -> server.openedCampaigns.contains("77"));
    }

    @Test
    public void aDeviceTheServerForgotRegistersAgain() throws Exception {
        CLMainCoreLManager.getInstance().initMPlusServices(PushServer.model(app));
        PushServer.waitFor(() -> !deviceId().isEmpty());
        // Emptying the server's device map makes the saved device id unknown to the server.
        server.devices.clear();

        Locale.setDefault(Locale.GERMANY);
        CLMainCoreLManager.getInstance().clRegisterDevice(app);
        PushServer.waitFor(() -> server.devices.containsKey(deviceId()));
        assertEquals("mpRegisterDevice", server.devices.get(deviceId()).get("action"));
    }

    @Test
    public void aRegistrationLeftUnfinishedByAKilledProcessDoesNotBlockTheNext() throws Exception {
        // Leaves the "registration started" flag set, as a killed process would. The wait reads it
        // with a default of true, so it passes only once the flag is really cleared.
        CLDataSharedPreferencesManager.getInstance().setDataByKeyValue(app, CLMainCoreLManager.KEY_DID_START_REGISTER_DEVICE, true);
        CLMainCoreLManager.getInstance().initMPlusServices(PushServer.model(app));
        PushServer.waitFor(() -> !deviceId().isEmpty()
                && !CLDataSharedPreferencesManager.getInstance().getDataByKey(app, CLMainCoreLManager.KEY_DID_START_REGISTER_DEVICE, true));
        assertTrue(server.devices.containsKey(deviceId()));
    }
}
