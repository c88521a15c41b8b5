/*
 * Turns an incoming broadcast into a system notification and, when that notification is tapped,
 * into an activity launch. A NOTIFICATION_RECEIVER broadcast supplies title and content. The tap
 * intent sends NOTIFICATION_OPEN back to this same receiver with copies of all the original
 * extras, and MyFcmService aims its notifications here the same way. The open branch reads an
 * "am_id" string or a JSON "body" and starts the event screen through one of the two
 * startEventMsgInfoActivity overloads. Whether and how anything is shown depends on the
 * PushMessageManager flags read at receive time.
 */
package com.fenlenia.lsplat.work.fcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.fenlenia.lsplat.work.cache.PushMessageManager;
import com.fenlenia.lsplat.work.data.model.IEventMessage;
import com.fenlenia.lsplat.work.data.model.IotEventMsgInfo;
import com.talroria.appbaselib.log.KLog;

import org.json.JSONObject;

public class MessageReceiver extends BroadcastReceiver {

    public static final String NOTIFICATION_OPEN = "com.hs.app.base.lib.action.NOTIFICATION_OPEN";
    private static final String NOTIFICATION_RECEIVER = "com.hs.app.base.lib.action.NOTIFICATION_RECEIVER";
    private static final String NOTIFICATION_RECEIVER_TITLE = "nft_t";//标题
    private static final String NOTIFICATION_RECEIVER_CONTENT = "nft_ct";//内容
    private static final String START_EVENT_ACTION = "herospeed.net.OPEN_EVENT_MSG";
    private static final String EVENT_DEVICE_INFO = "event_dev_k";
    private static final String EVENT_ID_INFO = "event_id_k";
    /**
     * Resets to 0 only when the process restarts; after that, the first id is taken straight from
     * the clock.
     */
    private static int lastNotificationId = 0;


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        KLog.d("debug fcm MessageReceiver onReceive action = " + action);
        // An action that is neither open nor receiver is only logged.
        if (TextUtils.equals(NOTIFICATION_OPEN, action)) {
            KLog.d("debug fcm MessageReceiver onReceive open data = " + intent.getExtras());
            // When both "am_id" and "body" are present, only the id is passed on, unparsed, under
            // EVENT_ID_INFO.
            if (intent.hasExtra("am_id")) {
                String id = intent.getStringExtra("am_id");
                startEventMsgInfoActivity(context, id);
            } else if (intent.hasExtra("body")) {
                String ext = intent.getStringExtra("body");

                // The body must be a JSON object whose "ext" field holds the event payload; a
                // missing "ext" gives the parser an empty string, and invalid JSON or a null parse
                // result ends here without opening anything.
                try {
                    JSONObject jsonObject = new JSONObject(ext);
                    String extStr = jsonObject.optString("ext");
                    KLog.d("debug fcm MessageReceiver onReceive open ext = " + extStr);
                    IotEventMsgInfo iotEventMsgInfo = IotEventMsgInfo.parseNotification(extStr);
                    if (null != iotEventMsgInfo) {
                        startEventMsgInfoActivity(context, iotEventMsgInfo);
                    }

                } catch (Exception e) {

                }
            } else if (intent.hasExtra("token")) {
                String token = intent.getStringExtra("token");
            }

        } else if (TextUtils.equals(NOTIFICATION_RECEIVER, action)) {
            String title = intent.getStringExtra(NOTIFICATION_RECEIVER_TITLE);
            String content = intent.getStringExtra(NOTIFICATION_RECEIVER_CONTENT);
            KLog.d("debug fcm MessageReceiver onReceive rec data title = %s ,content = %s", title, content);
            // The tap intent starts as a copy of every extra on this broadcast, so anything the
            // sender attached reaches the open branch, not just title and content.
            Intent openIntent = new Intent();
            openIntent.putExtras(intent);
            // Notification ids are seconds since epoch, kept strictly increasing
            int requestCode = (int) (System.currentTimeMillis() / 1000);
            // Example: 12,345,678 ms gives 12345. If the last id was 12345 it becomes 12346, and
            // if it was 12350 it becomes 12351. The counter is shared by all receiver instances in this process.
            if (lastNotificationId > 0) {
                if (lastNotificationId == requestCode) {
                    requestCode += 1;
                } else if (lastNotificationId > requestCode) {
                    requestCode = lastNotificationId + 1;
                }
            }
            lastNotificationId = requestCode;
            // The id is consumed even when showing is turned off, so the next notification that is
            // shown still gets a larger id.
            if (PushMessageManager.getInstance().isShowPushMessage()) {
                openIntent.setAction(NOTIFICATION_OPEN);
                openIntent.setComponent(new ComponentName(context, MessageReceiver.class));
                PendingIntent pendingIntent;
                // Each notification gets its own request code so it keeps its own PendingIntent.
                // With FLAG_UPDATE_CURRENT, a repeated code and equal intent would reuse one
                // PendingIntent and overwrite its extras, so older notifications would open the
                // newest message. From S on, a mutability flag must be given, so IMMUTABLE is
                // added there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pendingIntent = PendingIntent.getBroadcast(context, requestCode, openIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    pendingIntent = PendingIntent.getBroadcast(context, requestCode, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                // A channel's sound and vibration can't change after it is created, so each
                // combination of the settings has its own channel and the current settings apply.
                String channel = "message" + (PushMessageManager.getInstance().isVoiceWhenPush() ? "_sound" : "")
                        + (PushMessageManager.getInstance().isVibrationWhenPush() ? "_vibration" : "");
                // Icon 0 and an empty name remain if reading the application info throws; the
                // "Message" fallback only covers an empty label.
                int mSmallIcon = 0;
                Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                String mAppName = "";
                try {
                    ApplicationInfo appInfo = context.getApplicationInfo();
                    mSmallIcon = appInfo.icon;
                    int labelRes = appInfo.labelRes;
                    // labelRes 0 means the label is not a string resource, so the package manager
                    // supplies it instead.
                    if (labelRes == 0) {
                        mAppName = context.getPackageManager().getApplicationLabel(appInfo).toString();
                    } else {
                        mAppName = context.getString(labelRes);
                    }
                    if (TextUtils.isEmpty(mAppName)) {
                        mAppName = "Message";
                    }
                } catch (Exception e) {
                }

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
                        .setTicker(mAppName)
                        .setSmallIcon(mSmallIcon)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_HIGH);

                // These builder sound and vibration settings govern devices below O; from O on,
                // the channel created below decides.
                if (PushMessageManager.getInstance().isVibrationWhenPush()) {
                    // The pattern waits 1000 ms, vibrates for 500 ms, then stays off for 1000 ms.
                    long[] vibrate = new long[]{1000, 500, 1000};
                    builder.setVibrate(vibrate);
                } else {
                    builder.setVibrate(null);
                }

                if (PushMessageManager.getInstance().isVoiceWhenPush()) {
                    builder.setSound(sound);
                } else {
                    builder.setSound(null);
                }


                builder.setContentIntent(pendingIntent);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The channel id doubles as its visible name, for example
                    // message_sound_vibration when both settings are on.
                    NotificationChannel notificationChannel = new NotificationChannel(channel,
                            channel, NotificationManager.IMPORTANCE_HIGH);
                    notificationChannel.enableVibration(PushMessageManager.getInstance().isVibrationWhenPush());
                    if (PushMessageManager.getInstance().isVibrationWhenPush()) {
                        long[] vibrate = new long[]{1000, 500, 1000};
                        notificationChannel.setVibrationPattern(vibrate);
                    } else {
                        notificationChannel.setVibrationPattern(null);
                    }
                    if (PushMessageManager.getInstance().isVoiceWhenPush()) {
                        notificationChannel.setSound(sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
                    } else {
                        notificationChannel.setSound(null, null);
                    }

                    notificationManager.createNotificationChannel(notificationChannel);
                    builder.setChannelId(channel);
                }
                // All notifications share the app name as their group key, and none is marked as
                // the summary.
                builder.setGroupSummary(false);
                builder.setGroup(mAppName);
                // Because the id increases, a new message never replaces an earlier one still on
                // screen.
                notificationManager.notify(requestCode, builder.build());

            }
        }
    }

    /**
     * Sends the parsed event object under EVENT_DEVICE_INFO to the activity in this package that
     * handles START_EVENT_ACTION.
     */
    private void startEventMsgInfoActivity(Context context, IEventMessage eventMessage) {
        Intent intent = new Intent(START_EVENT_ACTION);
        intent.putExtra(EVENT_DEVICE_INFO, eventMessage);
        intent.setPackage(context.getPackageName());
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK;
        // CLEAR_TOP also finishes any activities above an existing instance of the target.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Same launch as the overload above, but it carries only the message id string under
     * EVENT_ID_INFO.
     */
    private void startEventMsgInfoActivity(Context context, String msgId) {
        Intent intent = new Intent(START_EVENT_ACTION);
        intent.putExtra(EVENT_ID_INFO, msgId);
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
