/*
 * Receives Firebase data messages and turns them into tapped-to-open system notifications, and
 * hands new registration tokens to RegistrationIntentService. onMessageReceived decides whether a
 * message is shown, then calls showNotification, which copies payload keys into extras on an
 * activity Intent, makes sure a notification channel exists, picks a sound and posts the
 * notification. It then stores the payload string and registers the campaign id through the core
 * library. The context used throughout comes from the PushSender held in
 * PushManager.mPushInterface, so that must be set before messages arrive.
 */
package com.garvirio.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import app.push.PushManager;
import app.push.PushController;
import app.push.PushSender;
import app.push.popup.PushDialogHelper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.garvirio.corelib.controller.CLMainCoreLManager;
import com.garvirio.corelib.forgroundManager.ForegroundManager;
import com.garvirio.corelib.http.CLIResponseHttp;
import com.garvirio.corelib.model.CLModelNotificationInfo;
import com.garvirio.corelib.util.CLDataSharedPreferencesManager;
import com.garvirio.corelib.util.CLUtilities;
import com.garvirio.corelib.ws.CLGetURL;

import java.util.Map;
import java.util.Random;

public class FcmIntentService extends FirebaseMessagingService {


    /**
     * Written by the CLGetURL callbacks in showNotification and read when the "av" extra is built.
     */
    public String fetchedUrl = "";
    public boolean autoPushEnabled = false;
    /**
     * Replaced by PushController.getNotificationId() on every showNotification call before the
     * channel is looked up.
     */
    public String channelId = "garvirio";


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        String from = remoteMessage.getFrom();

        Map data = remoteMessage.getData();

        // Combined with the autoPush check below: a message carrying an "autoPush" key is shown
        // only when this returns true, while one without the key is shown regardless.
        boolean shouldShowPushNotif = ForegroundManager.shouldShowPushNotif();

        try {
            autoPushEnabled = data.containsKey("autoPush");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty payload is never shown; for example, autoPush present with shouldShowPushNotif
        // false skips the whole block.
        if (!(data.isEmpty()) && (shouldShowPushNotif || !autoPushEnabled)) {

            long elapsedRealtime = SystemClock.elapsedRealtime();

            // showNotification runs first, so if it throws (for example a payload without "title"
            // or "message"), the payload is not stored and no campaign is registered; the
            // exception is only printed.
            try {
                showNotification(data, autoPushEnabled, ((PushSender)PushManager.mPushInterface).controller.context);
                PushDialogHelper.getInstance();
                CLDataSharedPreferencesManager.getInstance().setDataByKeyValue(((PushSender)PushManager.mPushInterface).controller.context, "payload_push", data.toString());
                data.toString();
                // A payload without "campid" makes data.get return null, and toString then throws
                // inside this try, so the registration is skipped.
                CLMainCoreLManager.clRegisterOpenedNotification(new CLModelNotificationInfo(data.get("campid").toString(), CLUtilities.getInstance().getTimeStamp()), ((PushSender)PushManager.mPushInterface).controller.context);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void showNotification(Map data, boolean autoPush, Context context) {

        long currentTimeMillis = System.currentTimeMillis();
        channelId = PushController.getNotificationId();
        Intent intent;
        // The activity opened on tap is PushManager.activityWhenShowPush when set, else the
        // controller's activityClass.
        if (PushManager.activityWhenShowPush == null)
            intent = new Intent(context, ((PushSender) PushManager.mPushInterface).controller.activityClass);
        else
            intent = new Intent(context, PushManager.activityWhenShowPush);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // For "at" equal to "l" or "v", "av" is first sent through CLGetURL, and the extra takes
        // fetchedUrl if it is non-empty at that moment, otherwise the raw "av" value.
        if (data.get("at") != null && data.get("at").equals("l")) {
            if (data.get("av") != null) {
                CLGetURL.getInstance().mpGetUrlWS(context, data.get("av").toString(), new CLIResponseHttp() {
                    @Override
                    public void onSuccess(String url) {
                        fetchedUrl = url;
                    }

                    @Override
                    public void onFailed(String error, String url) {
                        fetchedUrl = "";
                    }


                });
                intent.putExtra("av", fetchedUrl.length() != 0 ? fetchedUrl : data.get("av").toString());
            }
            if (data.get("at") != null)
                intent.putExtra("at", data.get("at").toString());
            if (data.get("ab") != null)
                intent.putExtra("ab", data.get("ab").toString());
            if (data.get("tv") != null)
                intent.putExtra("tv", data.get("tv").toString());
            intent.putExtra("message", data.get("message").toString());
        } else if (data.get("at") != null && data.get("at").equals("v")) {
            if (data.get("av") != null) {
                CLGetURL.getInstance().mpGetUrlWS(context, data.get("av").toString(), new CLIResponseHttp() {
                    @Override
                    public void onSuccess(String url) {
                        fetchedUrl = url;
                    }

                    @Override
                    public void onFailed(String error, String url) {
                        fetchedUrl = "";
                    }

                });
                intent.putExtra("av", fetchedUrl.length() != 0 ? fetchedUrl : data.get("av").toString());
            }
            if (data.get("at") != null)
                intent.putExtra("at", data.get("at").toString());
            if (data.get("ab") != null)
                intent.putExtra("ab", data.get("ab").toString());
            if (data.get("tv") != null)
                intent.putExtra("tv", data.get("tv").toString());
            intent.putExtra("message", data.get("message").toString());

        } else if (data.get("at") != null && data.get("at").equals("c")) {
            if (data.get("av") != null)
                intent.putExtra("av", data.get("av").toString());
            if (data.get("at") != null)
                intent.putExtra("at", data.get("at").toString());
            if (data.get("ab") != null)
                intent.putExtra("ab", data.get("ab").toString());
            intent.putExtra("message", data.get("message").toString());

        }else {
            // Any other or missing "at" carries only message, title and autoPush.
            intent.putExtra("message", data.get("message").toString());

        }

        intent.putExtra("title", data.get("title").toString());
        intent.putExtra("autoPush", autoPush);


        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

        Random random = new Random();
        // nextInt(80) gives 0 to 79, so m lies in 65 to 144; a draw of 10 gives m = 75. m is both
        // the notification id and the request code for both PendingIntents, so two messages
        // drawing the same value share an id and the later one replaces the earlier.
        int m = 65 + random.nextInt(80);



        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);


        // With FLAG_UPDATE_CURRENT, an existing PendingIntent with the same request code and a
        // matching Intent gets the new extras; FLAG_IMMUTABLE keeps receivers from altering them.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, m, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String channelId = this.channelId;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // A channel is created only when none exists for this id, so the importance and
            // vibration settings below apply only on that first creation.
            NotificationChannel mChannel = notificationManager.getNotificationChannel(channelId);

            if (mChannel == null) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                mChannel = new NotificationChannel(channelId, channelId, importance);
                mChannel.setDescription(channelId);
                mChannel.enableVibration(true);
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                notificationManager.createNotificationChannel(mChannel);
            }

        }

        String title = data.get("title").toString();
        String text = data.get("message").toString();

        // Retrieve sound: "1" means the default notification sound, otherwise a raw resource
        String sound = data.get("sound") != null ? data.get("sound").toString() : "1";
        Uri soundUri;
        if (sound.equals("1")) {
            soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        } else {
            soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + ((PushSender)PushManager.mPushInterface).controller.context.getPackageName() + "/raw/b" + sound);
        }

        int icon;
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, channelId);
        // PushController.actionType is passed to setSmallIcon, so it must hold a drawable resource
        // id.
        icon = PushController.actionType;
        PendingIntent pendingDismissIntent = createDismissIntent(context, m);
        mBuilder.setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text) // message for notification
                .setDeleteIntent(pendingDismissIntent)
                .setAutoCancel(true); // clear notification after click

        // Notification channel for API >= 26
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder.setChannelId(channelId);
        }


        mBuilder.setSound(soundUri)
                .setAutoCancel(true);

        mBuilder.setContentIntent(resultPendingIntent);
        mBuilder.setDeleteIntent(createDismissIntent(context, m));

        mBuilder.setTicker(title);
        // The flag is set on a separately built notification; the posted one is built again
        mBuilder.build().flags |= Notification.FLAG_INSISTENT;


        notificationManager.notify(m, mBuilder.build());

    }

    /**
     * Broadcasts to NotificationDismissedReceiver, which sets PushManager.dialogPushLibShowing to
     * 0; the notification id is both the extra and the request code, so each id gets its own
     * PendingIntent.
     */
    public final PendingIntent createDismissIntent(Context context, int notificationId) {
        Intent intent = new Intent(context, NotificationDismissedReceiver.class);
        intent.putExtra("com.garvirio.push.notificationId", notificationId);
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_IMMUTABLE);
        return pendingIntent;
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);


        // The token goes into the static field before enqueueing, so it is already set when the
        // job's onHandleWork runs; job id 1000 is the fixed id JobIntentService needs for every
        // enqueue to this class.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        RegistrationIntentService.token = s;
        JobIntentService.enqueueWork(this, RegistrationIntentService.class, 1000, intent);
    }



}
