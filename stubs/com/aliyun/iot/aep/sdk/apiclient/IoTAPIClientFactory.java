/*
 * Stand-in for the client factory of the Aliyun IoT API client (not on a registry here). Every
 * client it gives is the one IoTAPIClientImpl.
 */
package com.aliyun.iot.aep.sdk.apiclient;

public class IoTAPIClientFactory {

    public IoTAPIClientImpl getClient() {
        return IoTAPIClientImpl.getInstance();
    }
}
