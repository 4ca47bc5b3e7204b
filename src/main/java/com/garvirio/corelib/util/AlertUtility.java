/*
 * Shows a two-button alert through one lazily created shared instance.
 */
package com.garvirio.corelib.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertUtility {

    public static AlertUtility mInstance;

    public static AlertUtility getInstance() {
        if (mInstance == null) {
            mInstance = new AlertUtility();
        }
        return mInstance;
    }

    public void showPositiveAndNegativeAlert(Context context, String title, String message, String positiveText,
                                             DialogInterface.OnClickListener positiveListener, String negativeText,
                                             DialogInterface.OnClickListener negativeListener) {
        // The dialog cannot be closed by back or by tapping outside, only by its buttons; a null
        // listener just closes it. The context has to be one that can show a window, such as an
        // Activity.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .show();
    }
}
