package com.aliyun.iotx.linkvisual.media.audio.listener;

import com.aliyun.iotx.linkvisual.media.audio.LiveIntercomException;

/**
 * Stand-in for the LinkVisual talk listener (SDK not served by any registry).
 */
public interface LiveIntercomV2Listener {
    void onTalkReady();

    void onError(LiveIntercomException e);

    void onRecordStart();

    void onRecordBufferReceived(byte[] bytes, int offset, int length);

    void onRecordEnd();
}
