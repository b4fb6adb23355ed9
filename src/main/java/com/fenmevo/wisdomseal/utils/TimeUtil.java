/*
 * Formats the current time as a millisecond timestamp or a pattern string, and parses "yyyy-MM-dd
 * HH:mm:ss" text into a Date.
 */
package com.fenmevo.wisdomseal.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 */
public abstract class TimeUtil {

    /** 当前毫秒时间戳 */
    public static String getTimeStamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** 当前时间 yyyyMMddHHmmss */
    public static String getTimeString() {
        // Fourteen digits: year, month, day, hour, minute and second with no separators.
        return formatDate(new Date(), "yyyyMMddHHmmss");
    }

    public static String formatDate(Date date, String pattern) {
        // A new formatter is made on each call, so no formatter state is shared between threads. A
        // null date gives "".
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** 解析 yyyy-MM-dd HH:mm:ss，格式不对时返回 null */
    public static Date parseDate(String text) {
        try {
            // Null input returns null without logging. Only a parse failure is logged.
            return text == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(text);
        } catch (ParseException e) {
            AppLog.logError("parseDate:" + text);
            return null;
        }
    }
}
