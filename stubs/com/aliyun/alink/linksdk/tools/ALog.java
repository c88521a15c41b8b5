/*
 * Stand-in for the logger of the Aliyun IoT link SDK (not on a registry here). The link SDK
 * stand-ins log what they do through it; each line goes, with its level, to the dispatcher the
 * app installs, if any.
 */
package com.aliyun.alink.linksdk.tools;

import android.util.Log;

import com.aliyun.alink.linksdk.tools.log.ILogDispatcher;

public class ALog {

    private static volatile ILogDispatcher dispatcher;

    public static void setLogDispatcher(ILogDispatcher logDispatcher) {
        dispatcher = logDispatcher;
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    private static void log(int level, String tag, String msg) {
        ILogDispatcher current = dispatcher;
        if (current != null) {
            current.log(level, tag, msg);
        }
    }
}
