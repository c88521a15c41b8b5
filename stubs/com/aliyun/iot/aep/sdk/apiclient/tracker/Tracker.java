/*
 * Stand-in for the request tracker hook of the Aliyun IoT API client (not on a registry here).
 */
package com.aliyun.iot.aep.sdk.apiclient.tracker;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestWrapper;

public interface Tracker {

    void onSend(IoTRequest request);

    void onFailure(IoTRequest request, Exception e);

    void onResponse(IoTRequest request, IoTResponse response);

    void onRealSend(IoTRequestWrapper requestWrapper);

    void onRawFailure(IoTRequestWrapper requestWrapper, Exception e);

    void onRawResponse(IoTRequestWrapper requestWrapper, IoTResponse response);
}
