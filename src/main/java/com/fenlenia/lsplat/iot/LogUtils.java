package com.fenlenia.lsplat.iot;

import com.talroria.appbaselib.log.KLog;

/**
 * Logging of the iot module. It follows the app's log switch (AppCoreIml.setLogEnable), and a msg
 * with arguments is formatted with String.format.
 */
class LogUtils {

    static boolean enable() {
        return KLog.enable();
    }

    static void d(String msg, Object... args) {
        if (args == null || args.length == 0) {
            KLog.d("Iot " + msg);
        } else {
            KLog.d("Iot " + msg, args);
        }
    }

    static void e(String msg, Object... args) {
        if (args == null || args.length == 0) {
            KLog.e("Iot " + msg);
        } else {
            KLog.e("Iot " + msg, args);
        }
    }
}
