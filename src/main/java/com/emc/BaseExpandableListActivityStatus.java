/*
 * Gives expandable-list screens the same launch and resume tracking as BaseActivityStatus, without
 * the locale, push target or foreground reporting. Launches record whether the target package is
 * com.emc.activity, and each resume after the first clears the flag.
 */
package com.emc;

import android.app.ExpandableListActivity;
import android.content.ComponentName;
import android.content.Intent;

import com.emc.activity.AppData;

public class BaseExpandableListActivityStatus extends ExpandableListActivity {

    public boolean wasResumed = false;
    public boolean fromOwnActivity = false;

    public final void updateActivityFlag(Intent intent) {
        ComponentName callingApp = intent.getComponent();
        fromOwnActivity = callingApp != null && callingApp.getPackageName() != null && callingApp.getPackageName().equals("com.emc.activity");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume wasResumed is false, so the else branch runs whatever the
        // application class; only later resumes under AppData clear the flag.
        if (wasResumed && getApplication() instanceof AppData) {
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
