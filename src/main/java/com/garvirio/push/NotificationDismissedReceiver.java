package com.garvirio.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.push.PushManager;

/**
 * Used to receive the broadcast intent generated when a user dismisses a Notification.
 * This resets the {@code dialogPushLibShowing} flag.
 */
public class NotificationDismissedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any dismissed notification from this service clears the flag, whichever one it was.
        PushManager.dialogPushLibShowing = 0;
    }
}
