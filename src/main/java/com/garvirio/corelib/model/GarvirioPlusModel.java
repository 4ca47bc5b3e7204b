/*
 * Holds the SDK configuration: auth key, base URL, app version, three CLCoreWsHandler listeners,
 * and the Android Context and Application, built through the nested GarvirioPlusBuilder. The
 * builder collects values in its own fields, and build copies them into a new model in one call.
 * setServicesPriority, excludeActivities and addCustomSCallBack instead act on the
 * ForegroundManager at once and leave no trace in the built model. hasCFUService and hasWMService
 * report a service as enabled just when its listener is non-null.
 */
package com.garvirio.corelib.model;

import android.app.Application;
import android.content.Context;

import com.garvirio.corelib.controller.CLCoreWsHandler;
import com.garvirio.corelib.controller.CustomPushCallBack;
import com.garvirio.corelib.controller.MPLusServices;
import com.garvirio.corelib.forgroundManager.ForegroundManager;

/**
 * The class model holding the SDK configuration.
 *
 */
public class GarvirioPlusModel {

    public String mAuthKey;

    public String mBaseUrl;

    public String mAppVersion;

    public CLCoreWsHandler mCFUListener;

    public CLCoreWsHandler mWMListener;

    public CLCoreWsHandler mPushListener;

    public Context mAppContext;

    public Application mApplication;

    /**
     * Stores each argument unchanged; null listeners are allowed and make the matching
     * has...Service check return false.
     */
    public GarvirioPlusModel(String mAuthKey, String mBaseUrl, String mAppVersion, CLCoreWsHandler cfuListener, CLCoreWsHandler wmListener, CLCoreWsHandler pushListener, Context context, Application app) {
        this.mAuthKey = mAuthKey;
        this.mBaseUrl = mBaseUrl;
        this.mAppVersion = mAppVersion;
        this.mCFUListener = cfuListener;
        this.mWMListener = wmListener;
        this.mPushListener = pushListener;
        this.mAppContext = context;
        this.mApplication = app;
    }

    public Context getAppContext() {
        return mAppContext;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public Application getApplication() {
        return mApplication;
    }

    public String getAuthKey() {
        return mAuthKey;
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public CLCoreWsHandler getCFUListener() {
        return mCFUListener;
    }

    public CLCoreWsHandler getPushListener() {
        return mPushListener;
    }

    public CLCoreWsHandler getWMListener() {
        return mWMListener;
    }

    public boolean hasCFUService() {
        return mCFUListener != null;
    }

    public boolean hasWMService() {
        return mWMListener != null;
    }

    /**
     * SDK Builder.
     *
     */
    public static class GarvirioPlusBuilder {
        /**
         * These mirror the model fields and start null until a builder method assigns them; build
         * passes on whatever is present, nulls included.
         */
        public String mAuthKey;
        public String mBaseUrl;
        public String mAppVersion;
        public CLCoreWsHandler mCFUListener;
        public CLCoreWsHandler mWMListener;
        public CLCoreWsHandler mPushListener;
        public Context mAppContext;
        public Application mApplication;

        /**
         * Can be called repeatedly; each call makes a new model from the builder's current fields,
         * so later builder changes do not alter models already built.
         */
        public GarvirioPlusModel build() {
            return new GarvirioPlusModel(mAuthKey, mBaseUrl, mAppVersion, mCFUListener, mWMListener, mPushListener, mAppContext, mApplication);
        }

        public GarvirioPlusBuilder appVersion(String appVersion) {
            this.mAppVersion = appVersion;
            return this;
        }

        public GarvirioPlusBuilder authKey(String authKey) {
            this.mAuthKey = authKey;
            return this;
        }

        public GarvirioPlusBuilder baseUrl(String baseUrl) {
            this.mBaseUrl = baseUrl;
            return this;
        }

        public GarvirioPlusBuilder application(Application app) {
            this.mApplication = app;
            return this;
        }

        public GarvirioPlusBuilder appContext(Context mAppContext) {
            this.mAppContext = mAppContext;
            return this;
        }
        /**
         * Sets the listener of the check-for-update service.
         */
        public GarvirioPlusBuilder checkUpdateListener(CLCoreWsHandler cfuListener) {
            this.mCFUListener = cfuListener;
            return this;
        }

        /**
         * Sets the priorities of the services handled by the foreground manager.
         * The fourth priority is not used.
         */
        public GarvirioPlusBuilder setServicesPriority(MPLusServices.ServicePriority cfu, MPLusServices.ServicePriority wms, MPLusServices.ServicePriority push,
                                                       MPLusServices.ServicePriority other) {
            // Passes mApplication, so application or configure must run before this method; if
            // this runs first, null is passed.
            ForegroundManager.get(mApplication, true);
            // Only CFU and WM get MPLusServices entries here, and both are registered together in
            // one call.
            ForegroundManager.get().mplusServices(new MPLusServices(MPLusServices.ServiceType.CFU_Service, cfu), new MPLusServices(MPLusServices.ServiceType.WM_Service, wms));
            ForegroundManager.get().setPushPriority(push);
            return this;
        }

        /**
         * Excludes the given activities in the foreground manager.
         */
        public GarvirioPlusBuilder excludeActivities(String... activities) {
            // Uses the no-argument ForegroundManager.get, whereas setServicesPriority is the
            // builder step that passes the Application to it.
            ForegroundManager.get().excludeActivities(activities);
            return this;
        }

        /**
         * Adds a custom callback to the foreground manager.
         * @param callBack -{@link CustomPushCallBack}
         */
        public GarvirioPlusBuilder addCustomSCallBack(CustomPushCallBack callBack) {
            // Like excludeActivities, this registers the callback on the ForegroundManager right
            // away, and the builder keeps no reference to it.
            ForegroundManager.get().addCallBack(callBack);
            return this;
        }

        /**
         * Overwrites whatever authKey or baseUrl set earlier; as with every builder setter, the
         * last call wins.
         */
        public GarvirioPlusBuilder init(String authKey, String baseUrl) {
            this.mAuthKey = authKey;
            this.mBaseUrl = baseUrl;

            return this;
        }

        /**
         * Sets all the listeners at once.
         */
        public GarvirioPlusBuilder addListeners(CLCoreWsHandler cfuListener, CLCoreWsHandler wmListener, CLCoreWsHandler pushListener) {
            // Replaces all three listeners, so passing null for one clears a listener set earlier
            // by its single setter.
            this.mCFUListener = cfuListener;
            this.mWMListener = wmListener;
            this.mPushListener = pushListener;
            return this;
        }

        /**
         * Sets the welcome message listener {@link CLCoreWsHandler}.
         */
        public GarvirioPlusBuilder welcomeMsgListener(CLCoreWsHandler wmListener) {
            this.mWMListener = wmListener;
            return this;
        }

        /**
         * Sets the push notification listener {@link CLCoreWsHandler}.
         */
        public GarvirioPlusBuilder pushNotifListener(CLCoreWsHandler pushListener) {
            this.mPushListener = pushListener;
            return this;
        }

        /**
         * Sets the app version, the application and its context.
         */
        public GarvirioPlusBuilder configure(String appVersion, Application application) {
            this.mAppVersion = appVersion;
            // Takes the context from application.getApplicationContext(), so application must be
            // non-null or this throws NullPointerException; it also replaces any context set by
            // appContext.
            this.mAppContext = application.getApplicationContext();
            this.mApplication = application;
            return this;
        }
    }
}
