/*
 * Stand-in for the wrapper in which the Aliyun IoT API client (not on a registry here) sends a
 * request on the wire.
 */
package com.aliyun.iot.aep.sdk.apiclient.request;

public class IoTRequestWrapper {

    public IoTRequest request;

    public IoTRequestWrapper(IoTRequest request) {
        this.request = request;
    }
}
