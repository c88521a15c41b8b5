/*
 * Stand-in for the topic subscription listener of the Aliyun IoT mobile channel (not on a
 * registry here). The misspelt name is the SDK's own.
 */
package com.aliyun.alink.linksdk.channel.mobile.api;

import com.aliyun.alink.linksdk.channel.core.base.AError;

public interface IMobileSubscrbieListener {

    boolean needUISafety();

    void onSuccess(String topic);

    void onFailed(String topic, AError error);
}
