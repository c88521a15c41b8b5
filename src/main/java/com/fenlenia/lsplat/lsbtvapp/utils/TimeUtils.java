/*
 * Converts seconds to clock text and fields and back; the hour, minute and second getters parse
 * generateTime's HH:mm:ss output, so they share its wrap at 24 hours.
 */
package com.fenlenia.lsplat.lsbtvapp.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils {

    /**
     * 传入s，将其格式化为字符串（小时按24取模）
     * 1000000 s---> 13:46:40
     *
     * @param timeSecond s秒
     */
    public static String generateTime(long timeSecond) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00:00"));
        // Formatting in GMT drops whole days; times 1000 gives milliseconds, so 90061 s gives
        // 01:01:01.
        return formatter.format(timeSecond * 1000);
    }

    /**
     * 根据s返回小时
     * 256s--->00
     */
    public static int getHourByTimeStamp(long longTimeSecond) {
        // Positions 0-2 hold the hour, 3-5 the minute and 6-8 the second; 256 s is 00:04:16.
        return Integer.parseInt(generateTime(longTimeSecond).substring(0, 2));
    }

    /**
     * 根据s返回分钟
     */
    public static int getMinuteByTimeStamp(long longTimeSecond) {
        return Integer.parseInt(generateTime(longTimeSecond).substring(3, 5));
    }

    /**
     * 根据s返回秒
     */
    public static int getSecondByTimeStamp(long longTimeSecond) {
        return Integer.parseInt(generateTime(longTimeSecond).substring(6, 8));
    }

    /**
     * 按给定格式格式化日期，格式为空时使用 yyyy-MM-dd HH:mm:ss
     */
    public static String simpleDateFormat(String pattern, Date date) {
        if (TextUtils.isEmpty(pattern)) {
            pattern = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        return simpleDateFormat.format(date);
    }

    /**
     * 时 分 秒 转 秒
     */
    public static long getLongTime(int hour, int minute, int second) {
        // Long multipliers keep the sum in long arithmetic, e.g. 1, 2, 3 gives 3723.
        return hour * 3600L + minute * 60L + second;
    }
}
