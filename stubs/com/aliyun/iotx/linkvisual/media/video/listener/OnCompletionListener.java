package com.aliyun.iotx.linkvisual.media.video.listener;

/**
 * Stand-in for the LinkVisual player listener of the same name (SDK not served by any registry):
 * told of the end of a recording.
 */
public interface OnCompletionListener {
    void onCompletion();
}
