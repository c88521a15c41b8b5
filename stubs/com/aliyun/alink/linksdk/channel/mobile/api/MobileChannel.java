/*
 * Stand-in for the Aliyun IoT mobile channel (not on a registry here), the long-lived connection
 * through which the IoT cloud pushes device messages. That cloud is not rebuilt, so this channel
 * never connects: subscribing fails as not connected, and downstream listeners are kept but get
 * no messages. What it does is logged through the link SDK's ALog.
 */
package com.aliyun.alink.linksdk.channel.mobile.api;

import com.aliyun.alink.linksdk.channel.core.base.AError;
import com.aliyun.alink.linksdk.tools.ALog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MobileChannel {

    /** Code given to subscribers while the channel has no connection. */
    public static final int ERROR_NOT_CONNECTED = 4201;

    private static final String TAG = "MobileChannel";

    private static final MobileChannel instance = new MobileChannel();

    private final List<IMobileDownstreamListener> downstreamListeners = new CopyOnWriteArrayList<>();

    public static MobileChannel getInstance() {
        return instance;
    }

    private MobileChannel() {
    }

    public void subscrbie(String topic, IMobileSubscrbieListener listener) {
        ALog.w(TAG, "subscribe " + topic + ": not connected");
        if (listener != null) {
            listener.onFailed(topic, new AError(ERROR_NOT_CONNECTED, "mobile channel not connected"));
        }
    }

    public void unSubscrbie(String topic, IMobileSubscrbieListener listener) {
        ALog.w(TAG, "unsubscribe " + topic + ": not connected");
        if (listener != null) {
            listener.onFailed(topic, new AError(ERROR_NOT_CONNECTED, "mobile channel not connected"));
        }
    }

    public void registerDownstreamListener(boolean needUISafety, IMobileDownstreamListener listener) {
        if (listener != null && !downstreamListeners.contains(listener)) {
            downstreamListeners.add(listener);
        }
    }

    public void unRegisterDownstreamListener(IMobileDownstreamListener listener) {
        downstreamListeners.remove(listener);
    }
}
