/*
 * These Robolectric tests cover WelcomeWsHandler against the stub push server, which serves
 * welcome message 5 to device "device-9". A CLCoreDelegate proxy records each callback name in
 * events, and ask() calls welcomeMsg and waits for one more event, so outcomes are read by index.
 * The tests cover the first showing, the silence that follows, and the message's return after
 * wm_display_launch launches or, with wm_display_every=1, on a later day.
 */
package app.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.garvirio.corelib.PushServer;
import com.garvirio.corelib.controller.CLCoreDelegate;
import com.garvirio.corelib.persistance.CLPersistModelManager;
import com.garvirio.corelib.persistance.WMPersistance;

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

/** The welcome message from the server, shown as a popup when its display rules allow it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WelcomeWsHandlerTest {

    private Application app;
    private StubServer server;
    private Activity activity;
    private final List<String> events = new ArrayList<>();
    private final CLCoreDelegate delegate = (CLCoreDelegate) Proxy.newProxyInstance(CLCoreDelegate.class.getClassLoader(),
            new Class<?>[]{CLCoreDelegate.class}, (proxy, method, args) -> events.add(method.getName()));
    private final WelcomeWsHandler handler = new WelcomeWsHandler();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = PushServer.start();
        server.devices.put("device-9", new HashMap<>());
        CLPersistModelManager.saveMpDeviceIdentifier(app, "device-9");
        // With wm_display_launch=3 and wm_display_every=0, a seen message comes back by launch
        // count and not by day.
        PushServer.data(server, "welcome.properties", "wm_id=5\nwm_title=Bienvenue\nwm_message=Nouveautés de la version\n"
                + "dismiss_btn_text=Continuer\nwm_display_launch=3\nwm_display_every=0\n");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        handler.init(activity, "3.4.6", delegate);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void ask() throws InterruptedException {
        int before = events.size();
        handler.welcomeMsg(delegate);
        // The size is read before the call, so only an event from this call ends the wait.
        PushServer.waitFor(() -> events.size() > before);
    }

    @Test
    public void newWelcomeMessageShowsItsPopupUntilDismissed() throws Exception {
        ask();
        assertEquals("WMPopupShown", events.get(0));
        assertTrue(WelcomePopup.dialog.isShowing());
        assertEquals("Nouveautés de la version", ((TextView) WelcomePopup.dialog.findViewById(PopupViewIds.wm_content)).getText().toString());

        // The dismiss button reports WMPopupDismissed as the second event.
        WelcomePopup.dialog.findViewById(PopupViewIds.wm_positive_button).performClick();
        assertEquals("WMPopupDismissed", events.get(1));
    }

    @Test
    public void aMessageAlreadySeenReturnsAfterItsNumberOfLaunches() throws Exception {
        ask();
        ask();
        // With no launch counted since the first showing, the second ask reports no message.
        assertEquals("WMNoWMAvailable", events.get(1));

        // Saving a launch count of 3, equal to wm_display_launch, brings the message back at index
        // 2.
        WMPersistance.saveLunshcount(3, app);
        ask();
        assertEquals("WMPopupShown", events.get(2));
    }

    @Test
    public void aMessageShownYesterdayMorningReturnsThisAfternoonWhenDueEveryDay() throws Exception {
        PushServer.data(server, "welcome.properties", "wm_id=5\nwm_title=Bienvenue\nwm_message=Nouveautés de la version\n"
                + "dismiss_btn_text=Continuer\nwm_display_launch=3\nwm_display_every=1\n");
        ask();
        // Event 0 is the first showing, and event 1 must be a second showing once the last popup
        // time is set to yesterday morning and the ask runs this afternoon.
        PushServer.yesterdayMorningThenThisAfternoon(last -> WMPersistance.saveLastLunshPopup(last, app), this::ask);
        assertEquals("WMPopupShown", events.get(1));
    }
}
