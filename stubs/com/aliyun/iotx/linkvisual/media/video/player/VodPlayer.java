package com.aliyun.iotx.linkvisual.media.video.player;

import android.content.Context;

import com.aliyun.iotx.linkvisual.media.video.listener.OnCompletionListener;

/**
 * Stand-in for the LinkVisual player of a device's card recordings (SDK not served by any
 * registry): plays a time range of one IoT device, blank frames (see StandInVideoPlayer); the
 * duration is the length of the range.
 */
public class VodPlayer extends StandInVideoPlayer {
    private String iotId;
    private long duration;
    private OnCompletionListener onCompletionListener;

    public VodPlayer(Context context) {
        super(context);
    }

    /**
     * Times in seconds.
     */
    public void setDataSourceByIPCRecordTime(String iotId, int beginTime, int endTime, boolean encrypted,
                                             int encryptType, long seekTime, int recordType) {
        this.iotId = iotId;
        duration = Math.max(0, (endTime - beginTime) * 1000L);
        setPosition(seekTime);
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public long getDuration() {
        return duration;
    }

    public void seekTo(long positionMs) {
        setPosition(Math.min(positionMs, duration));
    }

    public void setPlaybackSpeed(float speed) {
        setPosition(getCurrentPosition());
        this.speed = speed;
    }

    public void reset() {
        stop();
        iotId = null;
        duration = 0;
    }

    @Override
    boolean hasSource() {
        return iotId != null && !iotId.isEmpty();
    }
}
