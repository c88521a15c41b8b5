/*
 * Stand-in for the cloud log sink interface of the Aliyun IoT app SDK logger (not on a registry
 * here).
 */
package com.aliyun.iot.aep.sdk.log;

public interface IALogCloud {

    void setLevel(byte level);

    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);

    void e(String tag, String msg, String trackId);

    void e(String tag, String msg, Exception e);

    void d(String tag, String msg, boolean forceCloud);

    void i(String tag, String msg, boolean forceCloud);

    void w(String tag, String msg, boolean forceCloud);

    void e(String tag, String msg, boolean forceCloud);

    void e(String tag, String msg, String trackId, boolean forceCloud);

    void e(String tag, String msg, Exception e, boolean forceCloud);

    void configCloudLog(String serverUrl, String userId, String productKey, String deviceName);
}
