/*
 * Forwards debug and error log calls by reflection to an optional logging class that is looked up
 * by name once, when the class loads. If that class is absent, every method quietly does nothing,
 * and enable() reports false. All calls use one fixed tag. The varargs overloads format the
 * message first and then pass it to the single-string versions.
 */
package com.talroria.appbaselib.log;

import java.lang.reflect.Method;

public class KLog {
    private static final String TAG = "hs-log-appBase";
    /**
     * Stays null when the lookup fails. The null checks below turn each call into a no-op in that
     * case.
     */
    private static Class hsLogClass = null;

    static {
        try {
            // The lookup runs once, during static initialisation. Any failure is swallowed, so a
            // missing class never stops this class from loading.
            hsLogClass = Class.forName("com.fenlenia.lsplat.hslog.HSLog");
        } catch (Exception e) {

        }
    }

    public static void setLogEnable(boolean enable) {
        if (null != hsLogClass) {
            Method method;
            try {
                // Each call looks up the method again, with no caching. Reflection errors and
                // exceptions from the target are swallowed.
                method = hsLogClass.getMethod("setLogEnable", boolean.class);
                method.setAccessible(true);
                method.invoke(null, enable);
            } catch (Exception e) {

            }
        }
    }

    public static boolean enable() {
        if (null != hsLogClass) {
            Method method;
            try {
                method = hsLogClass.getMethod("enable");
                method.setAccessible(true);
                // Unboxes the reflective result. A failed lookup, a failed call or a non-boolean
                // return all end in the catch, which returns false.
                return (boolean) method.invoke(null);
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    public static void d(String msg) {
        if (null != hsLogClass) {
            Method method;
            try {
                method = hsLogClass.getMethod("d", String.class, String.class);
                method.setAccessible(true);
                method.invoke(null, TAG, msg);
            } catch (Exception e) {

            }
        }
    }

    /**
     * If String.format throws, for example on a bad pattern or a mismatched argument, the message
     * is dropped and nothing is logged.
     */
    public static void d(String format, Object... args) {
        try {
            d(String.format(format, args));
        } catch (Exception ignored) {

        }
    }

    public static void e(String msg) {
        if (null != hsLogClass) {
            Method method;
            try {
                method = hsLogClass.getMethod("e", String.class, String.class);
                method.setAccessible(true);
                method.invoke(null, TAG, msg);
            } catch (Exception e) {

            }
        }
    }

    public static void e(String format, Object... args) {
        try {
            e(String.format(format, args));
        } catch (Exception ignored) {

        }
    }
}
