// Stand-in for Firebase Cloud Messaging's topic subscription (needs Google's servers): it logs each subscription under the tag "FirebaseMessaging".
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        Log.i("FirebaseMessaging", "subscribed to " + topic);
        // Done at once; the library's task waits for the server.
        return Tasks.forResult(null);
    }
}
