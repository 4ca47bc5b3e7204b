/*
 * Tracks for each activity instance whether it has been resumed before and whether the latest
 * launch or resume counts as coming from the app's own screens. startActivity and
 * startActivityForResult set fromOwnActivity from the outgoing intent's target. onResume picks the
 * screen class that push notifications open. On later resumes under AppData, it also reports the
 * push-dialog state to ForegroundManager and clears the flag.
 */
package com.emc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.language.AppUtils;
import app.push.PushManager;
import app.support.LanguageManager;
import app.support.PreferenceStore;

import com.emc.activity.AppData;
import com.emc.activity.EMCTabletActivity;
import com.emc.smartphone.MainSmartphone;
import com.garvirio.corelib.forgroundManager.ForegroundManager;
import com.melvirex.activity.PushFragmentActivity;

public abstract class BaseActivityStatus extends PushFragmentActivity {

    public boolean wasResumed = false;
    public boolean fromOwnActivity = false;

    /**
     * True only for an explicit intent whose component package is exactly com.emc.activity; an
     * implicit intent has no component and gives false.
     */
    public final void updateActivityFlag(Intent intent) {
        ComponentName callingApp = intent.getComponent();
        fromOwnActivity = callingApp != null && callingApp.getPackageName() != null && callingApp.getPackageName().equals("com.emc.activity");
    }

    @Override
    public void attachBaseContext(Context base) {
        // Wraps the base context in one localised to the code saved under "language", so resources
        // load in that language from creation.
        super.attachBaseContext(LanguageManager.getInstance().applyLocale(base, LanguageManager.getInstance().languageFromCode(PreferenceStore.getInstance().getString(base, "language"))));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppUtils.isTablet) {
            PushManager.activityWhenShowPush = EMCTabletActivity.class;
        } else {
            PushManager.activityWhenShowPush = MainSmartphone.class;
        }
        if (wasResumed && getApplication() instanceof AppData) {
            ForegroundManager.get().pushPopUpShown(PushManager.dialogPushLibShowing == 0);
            fromOwnActivity = false;
        } else {
            // first resume of this activity
            wasResumed = true;
            fromOwnActivity = true;
        }
    }

    @Override
    public void startActivity(Intent intent) {
        updateActivityFlag(intent);
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        updateActivityFlag(intent);
        super.startActivityForResult(intent, requestCode);
    }
}
