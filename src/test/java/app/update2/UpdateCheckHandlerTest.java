/*
 * These Robolectric tests cover UpdateCheckHandler's store-version check against a stub push
 * server that serves version.properties to the registered device "device-9". The handler is
 * initialised with app version 3.4.6 and a CLCoreDelegate proxy, so every delegate callback shows
 * up in events by method name, in call order. Each check() waits for a new event, and tests read
 * outcomes by index: available, canceled, or no update. The statics of UpdateDialogManager and
 * UpdateState are cleared before each test, so every test starts with no stored dialog or state.
 */
package app.update2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.garvirio.corelib.PushServer;
import com.garvirio.corelib.controller.CLCoreDelegate;
import com.garvirio.corelib.controller.MPLusServices;
import com.garvirio.corelib.forgroundManager.ForegroundManager;
import com.garvirio.corelib.persistance.CFUPersistence;
import com.garvirio.corelib.persistance.CLPersistModelManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import stubserver.StubServer;

/** The store-version check: a newer version in the store brings its update popup. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateCheckHandlerTest {

    private Application app;
    private StubServer server;
    private Activity activity;
    private final List<String> events = new ArrayList<>();
    /**
     * Any delegate method the handler calls only appends its name here.
     */
    private final CLCoreDelegate delegate = (CLCoreDelegate) Proxy.newProxyInstance(CLCoreDelegate.class.getClassLoader(),
            new Class<?>[]{CLCoreDelegate.class}, (proxy, method, args) -> events.add(method.getName()));
    private final UpdateCheckHandler handler = new UpdateCheckHandler();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = PushServer.start();
        server.devices.put("device-9", new HashMap<>());
        // The identifier stored for the app matches the device registered on the stub server.
        CLPersistModelManager.saveMpDeviceIdentifier(app, "device-9");
        UpdateDialogManager.instance = null;
        UpdateDialogManager.dialog = null;
        UpdateState.instance = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        handler.init(activity, "3.4.6", delegate);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void version(String willBlock) throws Exception {
        // 3.5.0 is newer than the 3.4.6 passed to init. display_launch=2 and display_every=0
        // decide when a put-off popup returns, and willBlock "1" makes the version blocking.
        PushServer.data(server, "version.properties", "last_version=3.5.0\nlast_version_url=market://details?id=com.emc.activity\n"
                + "last_version_will_block=" + willBlock + "\nversion_title=Mise à jour\nversion_description=La version 3.5.0 est disponible\n"
                + "accept_btn_text=Installer\ncancel_btn_text=Plus tard\ndisplay_launch=2\ndisplay_every=0\n");
    }

    private void check() throws InterruptedException {
        // The size is read before the call, so the wait ends only on an event produced by this
        // call.
        int before = events.size();
        handler.checkCFUpdate(delegate);
        PushServer.waitFor(() -> events.size() > before);
    }

    @Test
    public void newerVersionShowsItsPopupWhichTheUserMayPutOff() throws Exception {
        version("0");
        check();
        assertEquals("CFUVersionUpdateAvailable", events.get(0));
        assertTrue(UpdateDialogManager.dialog.isShowing());
        assertEquals("La version 3.5.0 est disponible", ((TextView) UpdateDialogManager.dialog.findViewById(ViewIds.cfu_content)).getText().toString());

        UpdateDialogManager.dialog.findViewById(ViewIds.cfu_negative_button).performClick();
        assertEquals("CFUVersionPopupCanceled", events.get(1));
        assertFalse(UpdateDialogManager.dialog.isShowing());

        // Right after being put off, the version reports no update. Once a launch count of 2 is
        // saved, equal to display_launch, the popup returns at index 3.
        check();
        assertEquals("CFUVersionNoUpdateAvailable", events.get(2));
        CFUPersistence.getInstance().saveLaunchCount(2, app);
        check();
        assertEquals("CFUVersionUpdateAvailable", events.get(3));
    }

    @Test
    public void blockingVersionOnlyOffersTheStoreAndStays() throws Exception {
        version("1");
        check();
        // A blocking version hides the put-off button.
        assertEquals(View.GONE, UpdateDialogManager.dialog.findViewById(ViewIds.cfu_negative_button).getVisibility());

        UpdateDialogManager.dialog.findViewById(ViewIds.cfu_positive_button).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.emc.activity", store.getDataString());
        // The positive button opens the version's store URL but leaves the blocking popup showing.
        assertTrue(UpdateDialogManager.dialog.isShowing());
    }

    @Test
    public void anOfflineLaunchKeepsTheStoredBlockingPopup() throws Exception {
        version("1");
        check();
        // With the in-memory state, the model and then the network cleared, the second check must
        // still report the version as available.
        UpdateState.instance = null;
        UpdateDialogManager.modelInfo = null;
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        check();
        assertEquals("CFUVersionUpdateAvailable", events.get(1));
        // Under this push priority, dismissing is expected to leave the blocking popup up. The
        // finally block resets the shared priority even if dismissCFUPopUp throws, so later tests
        // start without it.
        ForegroundManager.get(app).pushPriority = MPLusServices.ServicePriority.AP_Not_With_Blocking_CFU;
        try {
            handler.dismissCFUPopUp(true);
        } finally {
            ForegroundManager.get(app).pushPriority = null;
        }
        assertTrue(UpdateDialogManager.dialog.isShowing());
    }

    @Test
    public void upToDateAppGetsNoPopup() throws Exception {
        // The served version equals the one given to init, so no popup is offered.
        PushServer.data(server, "version.properties", "last_version=3.4.6\nlast_version_url=market://details?id=com.emc.activity\n");
        check();
        assertEquals("CFUVersionNoUpdateAvailable", events.get(0));
    }

    @Test
    public void aVersionPutOffYesterdayMorningReturnsThisAfternoonWhenDueEveryDay() throws Exception {
        PushServer.data(server, "version.properties", "last_version=3.5.0\nlast_version_url=market://details?id=com.emc.activity\n"
                + "last_version_will_block=0\nversion_title=Mise à jour\nversion_description=La version 3.5.0 est disponible\n"
                + "accept_btn_text=Installer\ncancel_btn_text=Plus tard\ndisplay_launch=5\ndisplay_every=1\n");
        check();
        UpdateDialogManager.dialog.findViewById(ViewIds.cfu_negative_button).performClick();
        // No launch count is saved in this test, so the return at index 2 comes from
        // display_every=1 and a last popup time of yesterday morning checked this afternoon.
        PushServer.yesterdayMorningThenThisAfternoon(last -> CFUPersistence.getInstance().saveLastLaunchPopup(last, app), this::check);
        assertEquals("CFUVersionUpdateAvailable", events.get(2));
    }
}
