/*
 * Stand-in for Firebase Installations (part of the push service that can't be had here): the
 * installation id never arrives.
 */
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;

public class FirebaseInstallations {

    private static final FirebaseInstallations INSTANCE = new FirebaseInstallations();

    public static FirebaseInstallations getInstance() {
        return INSTANCE;
    }

    public Task<String> getId() {
        return new Task<>();
    }
}
