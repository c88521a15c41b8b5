/*
 * Stand-in for Firebase Cloud Messaging (a push service that can't be had here): it keeps the
 * auto-init flag; a token never arrives and topics are never reached.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private boolean autoInitEnabled = false;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public boolean isAutoInitEnabled() {
        return autoInitEnabled;
    }

    public void setAutoInitEnabled(boolean enable) {
        autoInitEnabled = enable;
    }

    public Task<String> getToken() {
        return new Task<>();
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return new Task<>();
    }
}
