/*
 * Abstract base for handlers notified when device registration ends. On success it calls
 * checkCFUpdate with the stored delegate, but only when ForegroundManager's shouldManageMPlus
 * accepts the stored activity. Failure does nothing here.
 */
package com.garvirio.corelib.controller;

import android.app.Activity;

import com.garvirio.corelib.forgroundManager.ForegroundManager;

public abstract class CLCoreWsHandler implements CLRegisterDeviceDelegate {

    public Activity mActivity;
    public String mAppVersion;
    public CLCoreDelegate mDelegate;

    @Override
    public void onDeviceRegisterSuccess() {
        if (ForegroundManager.get().shouldManageMPlus(mActivity)) {
            this.checkCFUpdate(mDelegate);
        }
    }

    /**
     * Must run before registration succeeds, because onDeviceRegisterSuccess reads the activity
     * and delegate stored here.
     */
    public void init(Activity activity, String appVersion, CLCoreDelegate delegate) {
        mActivity = activity;
        mAppVersion = appVersion;
        mDelegate = delegate;
    }

    public abstract void checkCFUpdate(CLCoreDelegate delegate);

    public abstract void dismissCFUPopUp(boolean forRecreate);

    public abstract void checkBlockingCFU();

    public abstract void handlePushNotification(final Activity activity);

    public abstract void welcomeMsg(CLCoreDelegate delegate);

    @Override
    public void onDeviceRegisterFail() {
    }
}
