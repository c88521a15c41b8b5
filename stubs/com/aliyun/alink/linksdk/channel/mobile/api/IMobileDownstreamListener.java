/*
 * Stand-in for the downstream message listener of the Aliyun IoT mobile channel (not on a
 * registry here).
 */
package com.aliyun.alink.linksdk.channel.mobile.api;

public interface IMobileDownstreamListener {

    boolean shouldHandle(String topic);

    void onCommand(String topic, String data);
}
