package com.fenlenia.lsplat.hslog;

import android.util.Log;

/**
 * The log that the base library's KLog looks up by name: messages go to the Android log under
 * the caller's tag while logging is enabled.
 */
public class HSLog {

    private static boolean logEnable = true;

    public static void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    public static boolean enable() {
        return logEnable;
    }

    public static void d(String tag, String msg) {
        if (logEnable) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (logEnable) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
