/*
 * Finishes the token registration started by RegisterTokenTask. When the instance ID task succeeds
 * it stores the token on the task's PushManager and in PushDialogHelper, saves it under
 * "mToken_push", registers it with the core library, and writes it with the app version code into
 * preferences named after PushController.activityClass. A failed task ends the method before
 * anything is stored.
 */
package app.push;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;
import com.garvirio.corelib.controller.CLMainCoreLManager;
import com.garvirio.corelib.model.CLModelPushInfo;
import com.garvirio.corelib.util.CLDataSharedPreferencesManager;

import app.push.popup.PushDialogHelper;
import app.push.popup.PushStateHolder;

public class PushRegistrationListener implements OnCompleteListener<InstanceIdResult> {

    public final RegisterTokenTask task;

    public PushRegistrationListener(RegisterTokenTask task) {
        this.task = task;
    }

    @Override
    public void onComplete(Task<InstanceIdResult> task) {

        // Check if completed is successful
        if (!task.isSuccessful()) {
            // The exception is read but not used; returning here leaves registrationToken
            // unchanged.
            task.getException();
            return;
        }

        // Get new Instance ID token
        this.task.manager.registrationToken = task.getResult().getToken();

        String token = this.task.manager.registrationToken;
        PushDialogHelper dialogHelper = PushDialogHelper.getInstance();
        // The activity comes from PushStateHolder and is used for both the saved token and the
        // core registration, so it must be set before the task completes.
        Activity activity = PushStateHolder.getInstance().activity;
        dialogHelper.token = token;
        CLDataSharedPreferencesManager.getInstance().setDataByKeyValue(activity, "mToken_push", dialogHelper.token);
        System.out.println("mToken    :" + dialogHelper.token);

        // Register the token with the core library
        CLMainCoreLManager.clRegisterPushInformation(new CLModelPushInfo(token, "1"), PushStateHolder.getInstance().activity);

        // Store the registration id together with the app version
        PushController controller = PushController.getInstance();
        Context context = controller.context;
        String registrationId = this.task.manager.registrationToken;
        // The preferences file is named after PushController.activityClass, so init must have set
        // it.
        SharedPreferences sharedPreferences = controller.context.getSharedPreferences(controller.activityClass.getSimpleName(), Context.MODE_PRIVATE);
        int versionCode;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package entry becomes a RuntimeException, and the preference write below
            // doesn't happen.
            throw new RuntimeException("Could not get package name: " + e);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("registration_id", registrationId);
        editor.putInt("appVersion", versionCode);
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
    }
}
