/*
 * Stand-in for the logger of the Aliyun IoT app SDK (not on a registry here). It keeps the cloud
 * log sink the app installs; nothing in this build logs through it.
 */
package com.aliyun.iot.aep.sdk.log;

public class ALog {

    private static volatile IALogCloud logCloud;

    public static void setALogCloud(IALogCloud cloud) {
        logCloud = cloud;
    }
}
