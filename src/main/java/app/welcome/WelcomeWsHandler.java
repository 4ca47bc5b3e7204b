/*
 * Plugs the welcome-message flow into a CLCoreWsHandler subclass. welcomeMsg primes the shared
 * WelcomePopup state and starts a WelcomeCheckTask, and dismissCFUPopUp closes that popup under
 * one push-priority condition; the other overrides do nothing.
 */
package app.welcome;

import android.app.Activity;

import com.garvirio.corelib.controller.CLCoreDelegate;
import com.garvirio.corelib.controller.CLCoreWsHandler;
import com.garvirio.corelib.controller.MPLusServices;
import com.garvirio.corelib.forgroundManager.ForegroundManager;

public  class WelcomeWsHandler  extends CLCoreWsHandler
{

    @Override
    public void handlePushNotification (Activity act) {

    }

    @Override
    public void welcomeMsg (CLCoreDelegate del) {
        LocaleHelper.getInstance().delegate = del;
        LocaleHelper loc = LocaleHelper.getInstance();
        System.out.println("getDeviceLanguage()   :  "+ loc.getLocaleCode());
        WelcomePopup popup = WelcomePopup.getInstance();
        // These assignments must come before execute(), because the task reads language,
        // appVersion and _context while it runs.
        WelcomePopup._context = WelcomeWsHandler.this.mActivity;
        popup.language = loc.getLocaleCode();
        WelcomePopup.appVersion = mAppVersion;
        WelcomePopup.delegate = loc.delegate;
        new WelcomeCheckTask(WelcomePopup.getInstance(), WelcomeWsHandler.this.mActivity).execute();
    }

    @Override
    public void dismissCFUPopUp (boolean cpPopupDismissed) {
        // The popup closes only when the push priority equals AP_Not_With_Blocking_CFU and the
        // caller reports the CFU popup as dismissed; a null priority skips it.
        if(ForegroundManager.get().getPushPriority()!=null && ForegroundManager.get().getPushPriority().equals(MPLusServices.ServicePriority.AP_Not_With_Blocking_CFU)&&cpPopupDismissed)
        {
            // creates the shared popup instance if needed
            WelcomePopup.getInstance();
            try {
                if (WelcomePopup.dialog != null)
                    WelcomePopup.dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void checkBlockingCFU(){

    }

    @Override
    public void checkCFUpdate(CLCoreDelegate del){

    }

}
