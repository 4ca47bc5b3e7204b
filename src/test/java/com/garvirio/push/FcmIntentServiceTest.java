/*
 * Tests the messaging service that turns incoming pushes into system notifications. setUp puts a
 * minimal model on the core manager, initialises the push controller with the push screen and
 * creates the service, so each test can call onMessageReceived directly. push builds a
 * RemoteMessage from alternating key and value arguments, and notifications reads back what the
 * shadow notification manager has posted. The tests cover the notification's content and intents,
 * the rule that auto pushes show only in the background, a push without a sound, and the token
 * refresh that queues the topic subscription.
 */
package com.garvirio.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.app.job.JobScheduler;

import com.emc.activity.R;
import com.garvirio.corelib.cache.CLCacheModelManager;
import com.garvirio.corelib.controller.CLMainCoreLManager;
import com.garvirio.corelib.forgroundManager.ForegroundManager;
import com.garvirio.corelib.model.GarvirioPlusModel;
import com.google.firebase.messaging.RemoteMessage;
import com.melvirex.activity.PushActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import app.push.PushController;
import app.push.PushManager;

/** A push received while the app runs becomes a system notification that opens the push screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FcmIntentServiceTest {

    private Application app;
    private FcmIntentService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CLMainCoreLManager.getInstance().mGarvirioPModel = new GarvirioPlusModel.GarvirioPlusBuilder().configure("3.4.6", app).build();
        PushController.getInstance().init(R.drawable.ic_launcher, PushActivity.class, "push");
        PushManager.activityWhenShowPush = PushActivity.class;
        service = Robolectric.setupService(FcmIntentService.class);
    }

    /**
     * Arguments are read in pairs, key then value, so an even count is expected; push("title",
     * "t") gives a message with one extra.
     */
    private static RemoteMessage push(String... keyValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) {
            bundle.putString(keyValues[i], keyValues[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    private Notification[] notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().toArray(new Notification[0]);
    }

    @Test
    public void pushShowsNotificationOpeningTheScreenAndItsDismissalClearsTheFlag() {
        service.onMessageReceived(push("message", "Nouveau traité", "title", "Actualités", "sound", "1", "campid", "42"));

        Notification[] posted = notifications();
        assertEquals(1, posted.length);
        assertEquals("Actualités", shadowOf(posted[0]).getContentTitle().toString());
        Intent opened = shadowOf(posted[0].contentIntent).getSavedIntent();
        assertEquals(PushActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Nouveau traité", opened.getStringExtra("message"));
        // The campaign id is also cached as notification info, which a later sync reports to the
        // server.
        assertEquals("42", CLCacheModelManager.getNotificationInfo(app).get(0).getPush_compaign_identifier());

        // The flag is set to 1, then the notification's delete intent is broadcast as a dismissal
        // would; the receiver resets it to 0 once the looper has run.
        PushManager.dialogPushLibShowing = 1;
        app.sendBroadcast(shadowOf(posted[0].deleteIntent).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, PushManager.dialogPushLibShowing);
    }

    @Test
    public void autoPushIsShownOnlyWhileTheAppIsInBackground() {
        // With false, the auto push is dropped; with true, it is posted and its content intent
        // keeps the autoPush extra.
        ForegroundManager.shouldShowPush(false);
        service.onMessageReceived(push("message", "m", "title", "t", "sound", "1", "autoPush", "1"));
        assertEquals(0, notifications().length);

        ForegroundManager.shouldShowPush(true);
        service.onMessageReceived(push("message", "m", "title", "t", "sound", "1", "autoPush", "1"));
        assertEquals(1, notifications().length);
        assertTrue(shadowOf(notifications()[0].contentIntent).getSavedIntent().getBooleanExtra("autoPush", false));
    }

    @Test
    public void pushWithoutASoundIsStillShown() {
        // No sound key at all, and the notification is still posted.
        service.onMessageReceived(push("message", "m", "title", "t"));
        assertEquals(1, notifications().length);
    }

    @Test
    public void newTokenQueuesTheSubscriptionToTheGlobalTopic() {
        service.onNewToken("token-2");
        assertEquals("token-2", RegistrationIntentService.token);
        // The new token is kept in a static field and a job with id 1000 is queued in the job
        // scheduler.
        assertEquals(1000, ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0).getId());

        // Running the job's work by hand, then idling the looper, performs the subscription, whose
        // first FirebaseMessaging log line ends with the global topic.
        Robolectric.setupService(RegistrationIntentService.class).onHandleWork(new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("FirebaseMessaging").get(0).msg.endsWith("/topics/global"));
    }
}
