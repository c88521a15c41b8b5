/*
 * Stand-in for the logger of the Aliyun IoT link SDK (not on a registry here). It keeps the
 * dispatcher the app installs; nothing in this build logs through it.
 */
package com.aliyun.alink.linksdk.tools;

import com.aliyun.alink.linksdk.tools.log.ILogDispatcher;

public class ALog {

    private static volatile ILogDispatcher dispatcher;

    public static void setLogDispatcher(ILogDispatcher logDispatcher) {
        dispatcher = logDispatcher;
    }

}
