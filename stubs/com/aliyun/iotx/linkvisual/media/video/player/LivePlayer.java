package com.aliyun.iotx.linkvisual.media.video.player;

import android.content.Context;

/**
 * Stand-in for the LinkVisual live player (SDK not served by any registry): plays the live stream
 * of one IoT device, with blank frames (see StandInVideoPlayer).
 */
public class LivePlayer extends StandInVideoPlayer {
    private String iotId;
    private int reconnectCount;

    public LivePlayer(Context context) {
        super(context);
    }

    public void setReconnectCount(int count) {
        reconnectCount = count;
    }

    public void setIPCLiveDataSource(String iotId, int streamType) {
        this.iotId = iotId;
    }

    @Override
    boolean hasSource() {
        return iotId != null && !iotId.isEmpty();
    }
}
