/*
 * Stand-in for the string helper of the Alibaba cloud push SDK (not on a registry here).
 */
package com.alibaba.sdk.android.ams.common.util;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
