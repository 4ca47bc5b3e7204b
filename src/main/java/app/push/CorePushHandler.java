/*
 * Plugs into the core library's handler with empty update, blocking-check and welcome hooks; only
 * handlePushNotification acts, passing the activity to the shared PushController so any stored
 * alert is shown there.
 */
package app.push;

import android.app.Activity;

import com.garvirio.corelib.controller.CLCoreDelegate;
import com.garvirio.corelib.controller.CLCoreWsHandler;

public class CorePushHandler extends CLCoreWsHandler {

    @Override
    public void checkCFUpdate(CLCoreDelegate delegate) {}

    @Override
    public void checkBlockingCFU() {
    }

    @Override
    public void welcomeMsg(CLCoreDelegate controller) {
    }
    @Override
    public void dismissCFUPopUp(boolean pDismiss) {

    }

    @Override
    public void handlePushNotification(Activity activity) {
        PushController.getInstance().handleAlert(activity);
    }

}
