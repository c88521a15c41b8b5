/*
 * Stand-in for Google Play services tasks, used by the Firebase push stand-ins (the push service
 * is a server that can't be had here).
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {

    void onSuccess(T result);
}
