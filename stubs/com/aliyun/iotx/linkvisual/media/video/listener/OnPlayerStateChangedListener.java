package com.aliyun.iotx.linkvisual.media.video.listener;

/**
 * Stand-in for the LinkVisual player listener of the same name (SDK not served by any registry):
 * told of a change of state (1 idle, 2 buffering, 3 playing, 4 ended).
 */
public interface OnPlayerStateChangedListener {
    void onPlayerStateChange(int state);
}
