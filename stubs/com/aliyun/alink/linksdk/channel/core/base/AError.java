/*
 * Stand-in for the error type of the Aliyun IoT link SDK's channel (not on a registry here).
 */
package com.aliyun.alink.linksdk.channel.core.base;

public class AError {

    private final int code;
    private final String msg;

    public AError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
