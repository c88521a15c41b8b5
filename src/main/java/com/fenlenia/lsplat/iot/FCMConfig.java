/*
 * Keeps one process-wide instance that reads push flags from a private preferences store named
 * "fcm_module" and sends broadcasts limited to the app's own package. The two flag readers go
 * through StringCache and do not touch the stored context. Both broadcast methods dereference the
 * context set by init, so init must run first. Iot.init does this after the SDK starts.
 */
package com.fenlenia.lsplat.iot;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import com.talroria.appbaselib.iml.StringCache;

import java.util.List;

class FCMConfig {

    /**
     * 推送打开状态的key, value 为 open_st
     */
    private final static String PUSH_OPEN_STATUS_KEY = "fcm_pst_key";

    /**
     * 推送打开状态
     */
    private final static String PUSH_OPEN_STATUS = "open_st";

    /**
     * 是否可以发送通知的缓存key
     */
    private final static String SEND_NOTIFICATION_MODEL_KEY = "notification_key";

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final FCMConfig ourInstance = new FCMConfig();

    static FCMConfig getInstance() {
        return ourInstance;
    }

    private Context applicationContext = null;

    private FCMConfig() {
    }

    public void init(Context context) {
        // Storing the application context means the singleton does not keep the caller's component
        // alive.
        this.applicationContext = context.getApplicationContext();
    }

    /**
     * 是否可以发送通知
     * @return false 为 不能推送
     */
    public boolean isCanSendNotification() {
        // The default is "0", so this returns true both when the stored value is "0" and when the
        // key was never written. Any other stored value gives false.
        String str = StringCache.getInstance().setSharedPreferencesName("fcm_module", Context.MODE_PRIVATE).queryCache(SEND_NOTIFICATION_MODEL_KEY, "0");
        return TextUtils.equals("0",str);
    }

    public boolean isCurrentOpen() {
        try {
            // Only the exact value "open_st" counts as open. Any failure while reading the store
            // also reports closed.
            String str = StringCache.getInstance().setSharedPreferencesName("fcm_module", Context.MODE_PRIVATE).queryCache(PUSH_OPEN_STATUS_KEY, "");
            return TextUtils.equals(PUSH_OPEN_STATUS, str);
        } catch (Exception e) {
        }
        return false;
    }

    public void sendBroadcast(Intent intent) {
        sendBroadcast(intent, null);
    }

    public void sendBroadcast(Intent intent, String receiverPermission) {
        if (null == intent) return;
        // Limiting the intent to this package keeps the broadcast inside the app.
        intent.setPackage(applicationContext.getPackageName());
        // Below API 26 one implicit broadcast reaches every receiver. From API 26 on,
        // manifest-declared receivers no longer get implicit broadcasts, so each matching receiver
        // is addressed explicitly below.
        if(Build.VERSION.SDK_INT < 26)
        {
            if(TextUtils.isEmpty(receiverPermission))
            {
                applicationContext.sendBroadcast(intent);
            }
            else
            {
                applicationContext.sendBroadcast(intent, receiverPermission);
            }
            return;
        }

        List<ResolveInfo> resolveInfos = applicationContext.getPackageManager().queryBroadcastReceivers(intent, 0);

        if(resolveInfos.size() >= 1)
        {
            for(ResolveInfo resolveInfo : resolveInfos)
            {
                // A fresh copy is made for each receiver, so setting its component leaves the
                // original intent unchanged for the next one. Two matching receivers give two
                // separate explicit sends.
                Intent dupIntent = new Intent(intent);
                dupIntent.setComponent(new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name));

                if(!TextUtils.isEmpty(receiverPermission))
                {
                    applicationContext.sendBroadcast(dupIntent, receiverPermission);
                    continue;
                }
                applicationContext.sendBroadcast(dupIntent);

            }
        }

    }
}
