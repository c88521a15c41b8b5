/*
 * deviceSettingRequest and testDeviceStatus both build a PendingRequest and go through send. send
 * records the request, schedules its timeout on NativeHandler's main-thread handler and passes the
 * JSON text to the native library by the local or the remote call. Answers come back as 7827
 * messages to the listener registered in the constructor, and onResponse matches them against the
 * pending list. The answer path and the timeout both remove a request under the list's lock before
 * calling out, so each listener hears at most once. The SSL flag is read lazily from shared
 * preferences and then cached.
 */
package com.fenlenia.lsplat.btv.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.text.TextUtils;

import com.fenlenia.lsplat.HsPlayerControl;
import com.fenlenia.lsplat.btv.player.bean.JniResponseBean;
import com.fenlenia.lsplat.core.sapi.log.HSLog;
import com.xc.p2pVideo.NativeMediaPlayer;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Requests to a device outside of playing: a setting sent or read (cmd_set_param, cmd_get_param)
 * and a test of the login a device takes. Each request waits for the device's answer of the
 * matching type (set_param, get_param, or session_status for a test) on the same device and
 * channel; a failed session of that device fails it with its code, and no answer within
 * REQUEST_TIMEOUT fails it with -1. Also keeps whether the platform connection uses SSL.
 */
public class PlatformManager {
    /**
     * In milliseconds, as postDelayed takes it: a request with no answer after 15 seconds fails.
     */
    private static final long REQUEST_TIMEOUT = 15000;
    private static final String PREFS = "hs_platform";
    private static final String KEY_SSL = "ssl_enable";

    private static final PlatformManager instance = new PlatformManager();

    /**
     * Guarded by its own monitor and kept in insertion order, which is what lets onResponse answer
     * the oldest match first.
     */
    private final List<PendingRequest> pendingRequests = new ArrayList<>();
    private Boolean sslEnable;

    public static PlatformManager getInstance() {
        return instance;
    }

    private PlatformManager() {
        // Registered once for the singleton's lifetime and never removed; only 7827 answers that
        // NativeHandler could parse into a JniResponseBean reach onResponse.
        NativeHandler.getInstance().addHandleMsgListener(new NativeHandler.NativeMsgListener() {
            @Override
            public void onHandleMsg(Message msg) {
                if (msg.what == 7827 && msg.obj instanceof JniResponseBean) {
                    onResponse((JniResponseBean) msg.obj);
                }
            }
        });
    }

    public void deviceSettingRequest(boolean isLocal, String deviceId, String jsonParams, DeviceSettingListener listener) {
        JSONObject request;
        try {
            request = new JSONObject(jsonParams);
        } catch (Exception e) {
            // Unparseable parameters fail at once with -1; nothing is sent and no request is kept.
            if (listener != null) {
                listener.error(-1);
            }
            return;
        }
        String cmd = request.optString("cmd");
        // The awaited answer type drops the cmd_ prefix, so cmd_get_param waits for get_param; a
        // missing cmd gives an empty type.
        String type = cmd.startsWith("cmd_") ? cmd.substring(4) : cmd;
        // channel_id wins over channel; with neither, 0 is used, so the request waits for an
        // answer on channel 0.
        int channel = request.has("channel_id") ? request.optInt("channel_id") : request.optInt("channel");
        send(isLocal, deviceId, jsonParams, new PendingRequest(deviceId, type, channel, listener));
    }

    /**
     * Asks the device to open a session with the login in jsonParams; the listener gets the
     * session_status answer, whose response code tells whether the login was taken.
     */
    public void testDeviceStatus(String deviceId, String jsonParams, boolean isLocal, DeviceSettingListener listener) {
        send(isLocal, deviceId, jsonParams, new PendingRequest(deviceId, "session_status", -1, listener));
    }

    private void send(boolean isLocal, String deviceId, String jsonParams, final PendingRequest pending) {
        synchronized (pendingRequests) {
            // Recorded and timed before the native call, so an answer that comes back quickly
            // still finds it.
            pendingRequests.add(pending);
        }
        // The timeout runs on the main thread, the same thread onResponse runs on.
        NativeHandler.getInstance().getHandler().postDelayed(pending.timeout, REQUEST_TIMEOUT);
        HSLog.d("PlatformManager request device = %s , local = %s", deviceId, isLocal);
        if (isLocal) {
            NativeMediaPlayer.JniSendLocalJsonReqToPlatformV2(deviceId, jsonParams);
        } else {
            NativeMediaPlayer.JniSendJsonReqToPlatformV2Iml(deviceId, jsonParams);
        }
    }

    /**
     * Runs on the main thread. The oldest matching request is answered first.
     */
    private void onResponse(JniResponseBean bean) {
        // An answer without a device id matches nothing, and such requests are left to their
        // timeouts.
        if (TextUtils.isEmpty(bean.getDeviceId())) {
            return;
        }
        List<PendingRequest> answered = new ArrayList<>();
        List<PendingRequest> failed = new ArrayList<>();
        synchronized (pendingRequests) {
            Iterator<PendingRequest> iterator = pendingRequests.iterator();
            // Only the first matching request takes the answer: two get_param requests on channel
            // 0 of one device are each served by their own answer, oldest first.
            boolean matched = false;
            while (iterator.hasNext()) {
                PendingRequest pending = iterator.next();
                if (!bean.getDeviceId().equals(pending.deviceId)) {
                    continue;
                }
                if (!matched && pending.type.equals(bean.getType())
                        && (pending.channel < 0 || pending.channel == bean.getChannelId())) {
                    matched = true;
                    answered.add(pending);
                    iterator.remove();
                } else if ("session_status".equals(bean.getType()) && bean.getResponseCode() != 0
                        && !"session_status".equals(pending.type)) {
                    failed.add(pending);
                    iterator.remove();
                }
            }
        }
        // Listeners run after the lock is released, and each has its timeout cancelled first.
        for (PendingRequest pending : answered) {
            NativeHandler.getInstance().getHandler().removeCallbacks(pending.timeout);
            if (pending.listener != null) {
                pending.listener.success(bean);
            }
        }
        for (PendingRequest pending : failed) {
            NativeHandler.getInstance().getHandler().removeCallbacks(pending.timeout);
            if (pending.listener != null) {
                pending.listener.error(bean.getResponseCode());
            }
        }
    }

    public boolean isSupportSSL() {
        // Before HsPlayerControl.init there are no preferences, so false is read and kept.
        if (sslEnable == null) {
            SharedPreferences preferences = preferences();
            sslEnable = preferences != null && preferences.getBoolean(KEY_SSL, false);
        }
        return sslEnable;
    }

    /**
     * Stores the choice for the platform connection; false when it could not be stored.
     */
    public boolean setSslEnable(boolean enable, String certificate) {
        SharedPreferences preferences = preferences();
        // commit writes synchronously, and the cache changes only when the write succeeded.
        if (preferences == null || !preferences.edit().putBoolean(KEY_SSL, enable).commit()) {
            return false;
        }
        sslEnable = enable;
        return true;
    }

    private static SharedPreferences preferences() {
        Context context = HsPlayerControl.getInstance().getApplicationContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * success gets any matched answer, even one whose response code is not 0; error gets -1 for
     * bad parameters or a timeout, or else the failed session's code.
     */
    public interface DeviceSettingListener {
        void success(JniResponseBean bean);

        void error(int code);
    }

    private class PendingRequest {
        final String deviceId;
        final String type;
        final int channel;
        final DeviceSettingListener listener;
        /**
         * Kept as one object so that removeCallbacks cancels exactly this request's timeout.
         */
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                boolean removed;
                synchronized (pendingRequests) {
                    // False when an answer already removed the request, so the listener is not
                    // told twice.
                    removed = pendingRequests.remove(PendingRequest.this);
                }
                if (removed && listener != null) {
                    listener.error(-1);
                }
            }
        };

        PendingRequest(String deviceId, String type, int channel, DeviceSettingListener listener) {
            this.deviceId = deviceId;
            this.type = type;
            this.channel = channel;
            this.listener = listener;
        }
    }
}
