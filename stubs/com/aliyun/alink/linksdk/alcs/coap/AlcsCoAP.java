/*
 * Stand-in for the local CoAP stack of the Aliyun IoT link SDK (not on a registry here). The app
 * only sets its log level, which is logged through ALog; no local device discovery runs here.
 */
package com.aliyun.alink.linksdk.alcs.coap;

import com.aliyun.alink.linksdk.tools.ALog;

public class AlcsCoAP {

    private static volatile int logLevel;

    public static void setLogLevelEx(int level) {
        logLevel = level;
        ALog.d("AlcsCoAP", "log level " + level);
    }
}
