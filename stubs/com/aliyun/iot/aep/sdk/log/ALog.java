/*
 * Stand-in for the logger of the Aliyun IoT app SDK (not on a registry here). The SDK stand-ins
 * log what they do through it; each line goes to the cloud log sink the app installs, if any.
 */
package com.aliyun.iot.aep.sdk.log;

public class ALog {

    private static volatile IALogCloud logCloud;

    public static void setALogCloud(IALogCloud cloud) {
        logCloud = cloud;
    }

    public static void d(String tag, String msg) {
        IALogCloud cloud = logCloud;
        if (cloud != null) {
            cloud.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        IALogCloud cloud = logCloud;
        if (cloud != null) {
            cloud.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        IALogCloud cloud = logCloud;
        if (cloud != null) {
            cloud.e(tag, msg);
        }
    }
}
