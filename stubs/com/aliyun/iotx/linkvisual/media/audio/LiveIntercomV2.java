package com.aliyun.iotx.linkvisual.media.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.iotx.linkvisual.media.audio.listener.LiveIntercomV2Listener;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the LinkVisual talk to a device (SDK not served by any registry; no audio is sent):
 * one talk per device at a time. start reports the talk ready and the microphone started, or
 * error 2 "voice intercom existed" while another talk holds the device; stop ends the microphone.
 * Listeners are told on the main thread.
 */
public class LiveIntercomV2 {
    private static final Set<String> talking = new HashSet<>();

    private final String iotId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LiveIntercomV2Listener listener;
    private boolean started;

    public LiveIntercomV2(Context context, String iotId, LiveIntercomMode mode, AudioParams audioParams) {
        this.iotId = iotId;
    }

    public void setLiveIntercomV2Listener(LiveIntercomV2Listener listener) {
        this.listener = listener;
    }

    public void start() {
        boolean free;
        synchronized (talking) {
            free = started || talking.add(iotId);
        }
        if (!free) {
            post(() -> listener.onError(new LiveIntercomException(2, "voice intercom existed")));
            return;
        }
        if (started) {
            return;
        }
        started = true;
        post(() -> {
            listener.onTalkReady();
            listener.onRecordStart();
        });
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        synchronized (talking) {
            talking.remove(iotId);
        }
        post(() -> listener.onRecordEnd());
    }

    public void release() {
        stop();
        listener = null;
    }

    private void post(Runnable task) {
        handler.post(() -> {
            if (listener != null) {
                task.run();
            }
        });
    }

    public enum LiveIntercomMode {
        SingleTalk,
        DoubleTalk
    }
}
