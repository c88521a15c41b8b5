package com.aliyun.iotx.linkvisual.media.video.listener;

/**
 * Stand-in for the LinkVisual player listener of the same name (SDK not served by any registry):
 * told of a failed stream.
 */
public interface OnErrorListener {
    void onError(com.aliyun.iotx.linkvisual.media.video.PlayerException e);
}
