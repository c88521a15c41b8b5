package com.aliyun.iotx.linkvisual.media.video;

/**
 * Stand-in for the LinkVisual player error (SDK not served by any registry): a code and a message.
 */
public class PlayerException extends Exception {
    private final int code;

    public PlayerException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
