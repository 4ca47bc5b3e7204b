/*
 * Runs as queued background work after a new token arrives and subscribes the app to each topic in
 * topics through Firebase Messaging. Completion callbacks are delivered on the main thread.
 */
package com.garvirio.push;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.messaging.FirebaseMessaging;

public class RegistrationIntentService extends JobIntentService {


    public static String token;

    /**
     * Each name is prefixed with "/topics/", so "global" subscribes to "/topics/global".
     */
    public static final String[] topics = {"global"};

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        subscribeToTopics();
    }

    public final void subscribeToTopics() {
        for (String topic : topics) {
            FirebaseMessaging.getInstance().subscribeToTopic("/topics/" + topic)
                    .addOnCompleteListener(TaskExecutors.MAIN_THREAD, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            task.isSuccessful();
                        }
                    });
        }
    }



}
