package com.aliyun.iotx.linkvisual.media.video.beans;

/**
 * Stand-in for the LinkVisual setting of what a stopped player shows (SDK not served by any
 * registry).
 */
public enum PlayerStoppedDrawingMode {
    ALWAYS_BLACK,
    ALWAYS_LAST_FRAME
}
