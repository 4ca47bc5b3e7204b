/*
 * Click handler for the flash alert button: marks the push dialog as dismissed in the shared
 * static flags, informs the foreground manager when the push priority calls for it, then dismisses
 * the dialog.
 */
package app.push.popup;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import app.push.PushManager;

import com.garvirio.corelib.controller.MPLusServices;
import com.garvirio.corelib.forgroundManager.ForegroundManager;
import com.melvirex.activity.PushActivity;
import com.melvirex.activity.PushFragmentActivity;

public class FlashAlertButtonListener implements View.OnClickListener {
    public final Activity activity;
    public final Dialog dialog;

    public FlashAlertButtonListener(PushDialogHelper helper, Activity activity, Dialog dialog) {
        super();
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        boolean shown = true;
        PushActivity.DialogIsDismiss = shown;
        PushFragmentActivity.DialogIsDismiss = shown;
        PushManager.dialogPushLibShowing = 0;
        // Only for the AP_Not_With_Blocking_CFU priority; a null priority skips the manager calls
        // entirely.
        if(ForegroundManager.get().getPushPriority() != null && ForegroundManager.get().getPushPriority().equals(MPLusServices.ServicePriority.AP_Not_With_Blocking_CFU)) {
            // dialogPushLibShowing was set to 0 just above, so shown reaches pushPopUpShown as
            // true.
            if(PushManager.dialogPushLibShowing != 0) {
                shown = false;
            }

            ForegroundManager.get().pushPopUpShown(shown);
            ForegroundManager.get().manageMPlusServices(this.activity);
        }

        this.dialog.dismiss();
    }
}
