/*
 * Receives push messages and token updates from Firebase Cloud Messaging and turns each message
 * that carries a notification payload into a high-priority system notification. The message's data
 * map is copied into the tap intent, which targets MessageReceiver with the NOTIFICATION_OPEN
 * action, so opening is handled there rather than here. A per-instance counter keeps notification
 * ids increasing within one service instance, separately from the receiver's static counter. New
 * tokens are handed to sendRegistrationToServer.
 */
package com.fenlenia.lsplat.work.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.talroria.appbaselib.log.KLog;

import java.util.Iterator;
import java.util.Map;

public class MyFcmService extends FirebaseMessagingService {
    private static final String TAG = "MyFCMMessagingService";
    /**
     * Instance field, so it starts at 0 each time the service is created.
     */
    private int lastNotificationId = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        KLog.d("MyFCMMessagingService onCreate");
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        KLog.d("MyFCMMessagingService onNewToken");
        sendRegistrationToServer(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // getNotification() returns null for data-only messages, so such messages throw here and
        // the catch drops them without a notification.
        super.onMessageReceived(remoteMessage);

        try {
            String messageTitle = remoteMessage.getNotification().getTitle();
            String messageBody = remoteMessage.getNotification().getBody();
            Map<String, String> data = remoteMessage.getData();
            sendNotification(getApplicationContext(), messageTitle, messageBody, data);
        } catch (Exception e) {
        }
    }


    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
    }

    @Override
    public void onSendError(String s, Exception e) {
        super.onSendError(s, e);
    }

    private void sendRegistrationToServer(String token) {
    }

    private void sendNotification(Context context, String messageTitle,
                                  String messageBody,
                                  Map<String, String> data) {
        try {
            KLog.d("debug fcm send messageTitle = %s , messageBody = %s , data = %s", messageTitle, messageBody, data);
        } catch (Exception e) {
        }
        // Notification ids are seconds since epoch, kept strictly increasing
        int requestCode = (int) (System.currentTimeMillis() / 1000);
        // Example: three messages in the same second at clock 5000 get 5000, 5001 and 5002; one
        // arriving in the next second, at clock 5001, still gets 5003 because the last id is
        // ahead.
        if (lastNotificationId > 0) {
            if (lastNotificationId == requestCode) {
                requestCode += 1;
            } else if (lastNotificationId > requestCode) {
                requestCode = lastNotificationId + 1;
            }
        }
        lastNotificationId = requestCode;
        Intent intent = new Intent();
        // Every data entry becomes a string extra, which is how keys such as "am_id" or "body"
        // reach MessageReceiver's open branch on tap.
        if (null != data) {
            Iterator<Map.Entry<String, String>> iterator = data.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                String value = entry.getValue();
                intent.putExtra(key, value);
            }
        }
        intent.setAction(FcmIml.NOTIFICATION_OPEN);
        intent.setComponent(new ComponentName(context, MessageReceiver.class));
        PendingIntent pendingIntent;
        // Uses the same per-id request code and flag choice as MessageReceiver, so each
        // notification keeps its own data extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // One channel for every message, made once and reused.
        String channel = "message";
        int mSmallIcon = 0;
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String mAppName = "";
        try {
            ApplicationInfo appInfo = context.getApplicationInfo();
            mSmallIcon = appInfo.icon;
            int labelRes = appInfo.labelRes;
            if (labelRes == 0) {
                mAppName = getPackageManager().getApplicationLabel(appInfo).toString();
            } else {
                mAppName = context.getString(labelRes);
            }
            if (TextUtils.isEmpty(mAppName)) {
                mAppName = "Message";
            }
        } catch (Exception e) {
        }

        // Here the app name is the visible title and the message title is only the ticker, the
        // reverse of MessageReceiver, which shows the sender's title.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channel)
                .setTicker(messageTitle)
                .setSmallIcon(mSmallIcon)
                .setContentTitle(mAppName)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(sound).setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From O on, the sound set on the builder is ignored and the channel's settings apply;
        // this channel is created with high importance and otherwise default settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channel,
                    channel, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // The increasing id keeps earlier notifications visible instead of replacing them.
        notificationManager.notify(requestCode, builder.build());
    }
}
