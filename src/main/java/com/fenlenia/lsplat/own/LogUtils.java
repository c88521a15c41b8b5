/*
 * Writes debug and error lines to the Android log under one tag.
 */
package com.fenlenia.lsplat.own;

import android.util.Log;

/**
 * 日志输出，msg 带参数时按 String.format 格式化
 */
class LogUtils {

    private static final String TAG = "Own";

    static void d(String msg, Object... args) {
        Log.d(TAG, format(msg, args));
    }

    static void e(String msg, Object... args) {
        Log.e(TAG, format(msg, args));
    }

    private static String format(String msg, Object... args) {
        if (args == null || args.length == 0) {
            return msg;
        }
        // Formatting happens only when arguments are given, so a plain message containing "%" is
        // logged unchanged; a format that doesn't match its arguments falls back to the raw
        // message.
        try {
            return String.format(msg, args);
        } catch (Exception e) {
            return msg;
        }
    }
}
