package com.fenlenia.lsplat.core.sapi.log;

import android.util.Log;

/**
 * Log of the player layer. Messages go to the Android log under one tag while logging is enabled;
 * a format that does not match its arguments is logged as the bare pattern.
 */
public class HSLog {
    private static final String TAG = "hs-player";
    private static boolean logEnable = true;

    public static void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    public static void d(String msg) {
        if (logEnable) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void d(String format, Object... args) {
        d(format(format, args));
    }

    public static void e(String msg) {
        if (logEnable) {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    private static String format(String format, Object... args) {
        if (format == null || args == null || args.length == 0) {
            return format;
        }
        try {
            return String.format(format, args);
        } catch (Exception e) {
            return format;
        }
    }
}
