/*
 * Application class that builds process-wide state at startup and reports push-dialog state on
 * each activity resume. onCreate stores the static instance and pins font scale. It then
 * initialises core services, the PushController, download flags, the shared AES cipher and
 * analytics, and refreshes an expired access token. Only after all that does it register itself
 * for activity lifecycle callbacks. onConfigurationChanged keeps the saved language in step with
 * the system unless the user picked one. The public statics are filled in onCreate and are null
 * before it runs.
 */
package com.emc.activity;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.multidex.MultiDexApplication;

import app.download.AnalyticsTracker;
import app.language.AesCipher;
import app.language.AppUtils;
import app.push.CorePushHandler;
import app.push.PushController;
import app.push.PushManager;
import app.support.AuthHelper;
import app.support.LanguageManager;
import app.support.PreferenceStore;
import app.update2.UpdateCheckHandler;
import app.welcome.WelcomeWsHandler;

import com.emc.smartphone.MainSmartphone;
import com.garvirio.corelib.controller.CLMainCoreLManager;
import com.garvirio.corelib.controller.MPLusServices;
import com.garvirio.corelib.forgroundManager.ForegroundManager;
import com.garvirio.corelib.model.GarvirioPlusModel;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Locale;

import javax.crypto.NoSuchPaddingException;

public class AppData extends MultiDexApplication implements ComponentCallbacks2, Application.ActivityLifecycleCallbacks {
    public static final String TAG = AppData.class.getSimpleName();
    public static Context mContext;
    public static AppData instance;
    public static AesCipher bouncyCastleProvider_aes_cbc;
    public static boolean mobPlusWasChecked = false;

    public static Context getContext() {
        // Returns the same object as getInstance, typed as a Context.
        return instance;
    }

    public static synchronized AppData getInstance() {
        return instance;
    }

    public final Class getHomeActivityClass() {
        // boolean resource telling whether the tablet layout is used
        return getResources().getBoolean(2130968578) ? EMCTabletActivity.class : MainSmartphone.class;
    }

    /**
     * Built from AppUtils' key and URL, with four service priorities in the order given. The
     * splash screen is excluded, and update, welcome and push handlers are added as listeners.
     */
    public final GarvirioPlusModel createGarvirioPlusModel() {
        GarvirioPlusModel.GarvirioPlusBuilder garvirioPlusBuilder = new GarvirioPlusModel.GarvirioPlusBuilder();
        GarvirioPlusModel garvirioPlusModel = garvirioPlusBuilder.init(AppUtils.getMobPlusKey(), AppUtils.getUrlMobPlus())
                .configure("3.4.6", this)
                .setServicesPriority(MPLusServices.ServicePriority.Absolute_Priority, MPLusServices.ServicePriority.After_CFU, MPLusServices.ServicePriority.AP_Not_With_Blocking_CFU, MPLusServices.ServicePriority.After_WM)
                .excludeActivities(SplashScreen.class.getName())
                .addListeners(new UpdateCheckHandler(), new WelcomeWsHandler(), new CorePushHandler())
                .build();
        return garvirioPlusModel;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Runs for every activity in the process and reports true exactly when
        // PushManager.dialogPushLibShowing is 0.
        ForegroundManager.get().pushPopUpShown(PushManager.dialogPushLibShowing == 0);
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Unless "language_choose" is set, a system locale change overwrites the saved "language"
        // with the system code; either way the saved code is then applied.
        if (!PreferenceStore.getInstance().getBoolean(this, "language_choose")) {
            PreferenceStore.getInstance().saveString(getApplicationContext(), "language", LanguageManager.getInstance().getSystemLanguageCode());
        }
        LanguageManager.getInstance().setLanguage(getApplicationContext(), LanguageManager.getInstance().languageFromCode(PreferenceStore.getInstance().getString(getApplicationContext(), "language")));
    }

    @Override
    public void onCreate() {
        // Assigned before anything else runs, so getInstance(), getContext() and
        // AppUtils.pathData() work for the rest of startup.
        instance = this;
        AppUtils.context = this;
        super.onCreate();
        final Configuration configuration = getResources().getConfiguration();
        // Forcing fontScale to 1.0 and scaledDensity to the plain density makes sp sizes ignore
        // the user's font setting: at density 2.0, 14sp is 28px at any system scale.
        configuration.fontScale = 1.0f;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);

        mobPlusWasChecked = false;
        CLMainCoreLManager.getInstance().initMPlusServices(createGarvirioPlusModel());
        // Initialize the PushController
        PushController.getInstance()
                .init(2131165653, getHomeActivityClass(), getString(2131755229));


        AppUtils.getConnectedState(getApplicationContext());

        // When isTelechargeAllTraite is true, the resume flag is set before
        // disableTelechargeAllTraite runs, so that state carries over as something to resume.
        if (AppUtils.isTelechargeAllTraite(getApplicationContext())) {
            AppUtils.setRepriseTelechargeAllTraite(getApplicationContext(), true);
        }
        AppUtils.disableTelechargeAllTraite(getApplicationContext());
        AppData.mContext = getApplicationContext();
        AppUtils.setDisplayWsExecuted(getApplicationContext(), false);

        // Keyed with AppUtils.getKC5. Any initCiphers exception is only printed, and startup
        // continues with the cipher object still assigned.
        bouncyCastleProvider_aes_cbc = new AesCipher(AppUtils.getKC5(getApplicationContext()));
        try {
            bouncyCastleProvider_aes_cbc.initCiphers();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }

        AnalyticsTracker.getFirebaseAnalyticsInstance(this);


        // ExpiresAt is compared with currentTimeMillis and defaults to 0, so a missing value
        // counts as already expired.
        long dateCall = mContext.getSharedPreferences("PreferenceMACHAHIR", 0).getLong("ExpiresAt", 0L);
        String theJSONToken = PreferenceStore.getInstance().getString(mContext, "IDToken");
        String theJSONToken2 = PreferenceStore.getInstance().getString(mContext, "access_token");
        // A signed-in user's access token that has expired is refreshed at start.
        if (AppUtils.Connecter && !theJSONToken2.isEmpty() && dateCall < System.currentTimeMillis()) {
            AuthHelper.refreshToken(mContext);
        }

        // Registered last, so onActivityResumed reporting starts only after the startup steps
        // above have run.
        this.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Lower-cases the code and updates the given context's resources in place ("FR" becomes locale
     * "fr"), instead of wrapping the context as attachBaseContext does.
     */
    public void setAppLocale(Context context, String localeString) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.setLocale(new Locale(localeString.toLowerCase()));
        //noinspection deprecation
        resources.updateConfiguration(config, dm);
    }
}
