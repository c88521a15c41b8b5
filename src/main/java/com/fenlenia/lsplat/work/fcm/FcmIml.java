/*
 * Holds the intent action and extra-key strings shared by the push code, plus two stateless
 * helpers that call FirebaseMessaging: one turns on automatic token generation and one drops a
 * topic subscription.
 */
package com.fenlenia.lsplat.work.fcm;

import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessaging;

public class FcmIml {
    public static final String NOTIFICATION_ACTION = "com.hs.app.base.lib.action.NOTIFICATION_ACTION";
    public static final String NOTIFICATION_OPEN = "com.hs.app.base.lib.action.NOTIFICATION_OPEN";
    public static final String NOTIFICATION_STATUS_CHANGED = "com.hs.app.base.lib.action.NOTIFICATION_STATUS_CHANGED";

    public static final String NOTIFICATION_ACTION_VALUE = "vl_nft_at";
    public static final String NOTIFICATION_STATUS_VALUE = "vl_nft_at";

    public static final String NOTIFICATION_RECEIVER = "com.hs.app.base.lib.action.NOTIFICATION_RECEIVER";
    public static final String NOTIFICATION_RECEIVER_TITLE = "nft_t";//标题
    public static final String NOTIFICATION_RECEIVER_CONTENT = "nft_ct";//内容

    /**
     * 开启fcm token自动更新推送
     */
    public static void enableFcm() {
        // The setting is written only when it is currently off, so repeated calls leave an already
        // enabled state untouched.
        if (!FirebaseMessaging.getInstance().isAutoInitEnabled()) {
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        }
    }

    /**
     * 移除Topic
     *
     * @param topic topic to unsubscribe from; ignored when empty
     */
    public static void removeTopic(String topic) {
        if (TextUtils.isEmpty(topic)) {
            return;
        }
        try {
            // The returned Task is not awaited, so this returns before the unsubscription
            // finishes, and the catch only sees errors thrown while starting the request.
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        } catch (Exception e) {
        }
    }


}
