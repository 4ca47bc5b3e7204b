/*
 * Starts push registration. The constructor, run through initPush, checks Google Play services
 * using PushController's context and shows the library's resolution dialog for recoverable errors.
 * When the services are available it asks for the FCM token; if none comes back at once it starts
 * RegisterTokenTask, whose listener fills registrationToken later, and otherwise it registers the
 * token with the core library straight away. The static fields isAlert and setClassActionType
 * carry the alert state that PushController writes and reads.
 */
package app.push;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.garvirio.corelib.controller.CLMainCoreLManager;
import com.garvirio.corelib.model.CLModelPushInfo;

public class PushManager {

    public String registrationToken;
    public static int setClassActionType;
    public static int isAlert;

    public static boolean shouldShowPopupPushNotif = true;

    public static PushManager instance = null;

    public static void initPush(Activity activity) {
        // Each call builds a new manager, repeating the services check and the registration.
        instance = new PushManager(activity);
    }

    public static PushInterface mPushInterface;
    public static Class<?> activityWhenShowPush;

    public static int dialogPushLibShowing = 0;


    public PushManager(Activity activity) {

        // Reads PushController's context, so PushController.init must have run before initPush.
        final int checkGooglePlayServices = GooglePlayServicesUtil.isGooglePlayServicesAvailable(PushController.getInstance().context);
        boolean checkGooglePlay = false;
        if (checkGooglePlayServices != ConnectionResult.SUCCESS) {
            // google play services is missing!!!!
        /*
         * Returns status code indicating whether there was an error. Can be one
         * of following in ConnectionResult: SUCCESS, SERVICE_MISSING,
         * SERVICE_VERSION_UPDATE_REQUIRED, SERVICE_DISABLED, SERVICE_INVALID.
         */
        /*
         * Google Play Services is missing or update is required return code
         * requires gps dialog
         */
            if (GooglePlayServicesUtil.isUserRecoverableError(checkGooglePlayServices)) {

                // 9000: request code of the resolution dialog
                GooglePlayServicesUtil.getErrorDialog(checkGooglePlayServices,
                        activity, 9000).show();
            }
        }

        // google play services exists
        else {
            checkGooglePlay = true;
        }


        if (checkGooglePlay) {

            // The success listener in fetchToken is run through the activity's main-thread
            // executor, so when this constructor runs on the main thread the listener hasn't fired
            // yet, fetchToken returns an empty string and the RegisterTokenTask branch is taken.
            registrationToken = fetchToken(activity);


            if (registrationToken.equals("")) {
                RegisterTokenTask task = new RegisterTokenTask(this);
                task.execute(null, null, null);
            } else {
                CLMainCoreLManager.clRegisterPushInformation(new CLModelPushInfo(registrationToken, "1"),
                        PushController.getInstance().context);
            }

            // The returned value is discarded and the listener only writes into that call's local
            // array.
            fetchToken(activity);
        }
    }


    // Fetch FCM registration token
    public final String fetchToken(Activity mActivtiy) {

        // A one-element array lets the anonymous listener write a value back, since captured
        // locals must be effectively final.
        final String[] positionFinale = {""};

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(mActivtiy, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String newToken = instanceIdResult.getToken();

                        positionFinale[0] = newToken;
                    }
                });


        if (!positionFinale[0].equals("")) {
            return positionFinale[0];
        } else {
            return "";
        }
    }

}
