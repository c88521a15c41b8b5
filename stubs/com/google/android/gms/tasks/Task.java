/*
 * Stand-in for Google Play services tasks. The push service behind it can't be had here, so a
 * task never completes: success listeners are kept and never called.
 */
package com.google.android.gms.tasks;

public class Task<T> {

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        return this;
    }
}
