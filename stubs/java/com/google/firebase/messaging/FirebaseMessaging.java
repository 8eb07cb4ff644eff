// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: topic subscription always succeeds (stubs/, not the real library).
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

public final class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        if (topic == null || topic.isEmpty()) {
            return Task.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        }
        return Task.forResult(null);
    }
}
