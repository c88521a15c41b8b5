/*
 * Stand-in for the message receiver base class of the Alibaba cloud push SDK (not on a registry
 * here). The push channel that would send its broadcasts is a server that is not rebuilt. A
 * broadcast with ACTION_NOTIFICATION_OPENED (extras title, summary, extraMap) is a tapped
 * notification and goes to onNotificationOpened; any other broadcast is a call from the push
 * channel and goes to onHandleCall.
 */
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class MessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE = "com.alibaba.sdk.android.push.RECEIVE";
    public static final String ACTION_NOTIFICATION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            onNotificationOpened(context, intent.getStringExtra("title"),
                    intent.getStringExtra("summary"), intent.getStringExtra("extraMap"));
            return;
        }
        onHandleCall(context, intent);
    }

    public void onHandleCall(Context context, Intent intent) {
    }

    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
    }
}
