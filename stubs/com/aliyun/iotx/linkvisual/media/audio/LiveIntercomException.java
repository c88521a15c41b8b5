package com.aliyun.iotx.linkvisual.media.audio;

/**
 * Stand-in for the LinkVisual talk error (SDK not served by any registry): a code and a message.
 */
public class LiveIntercomException extends Exception {
    private final int code;

    public LiveIntercomException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
