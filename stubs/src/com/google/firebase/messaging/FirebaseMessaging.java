// Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessaging: keeps this device's topic
// subscriptions in memory.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        // Topic names are not checked here, unlike Firebase, which throws IllegalArgumentException
        // for an invalid name.
        topics.add(topic);
        return new Task<Void>(true, null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        return new Task<Void>(true, null);
    }
}
