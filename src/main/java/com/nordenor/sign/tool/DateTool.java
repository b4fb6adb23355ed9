/*
 * Static helpers that turn the current local time into strings in several fixed patterns, plus one
 * helper that cuts a date string to at most 19 characters.
 */
package com.nordenor.sign.tool;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTool {
   public static String getDate(){

       Calendar ca = Calendar.getInstance();
       // The pattern has no separators, so the result is always 14 digits, year first.
       SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
       long nd = ca.getTimeInMillis();
       return formatter.format(nd);
   }

    public static String getTime1(String s) {
        // The sample literal is only used for its length of 19. A 23-character value in the form
        // yyyy/MM/dd HH:mm:ss.SSS loses its last 4 characters; shorter strings come back
        // unchanged.
        if (s.length() > "2017/07/21 15:41:34".length()) {
            s = s.substring(0, "2017/07/21 15:41:34".length());
        }
        return s;
    }

    public static String getSystemTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 获取当前时间，以下划线分隔，可用于文件名
     */
    public static String getSystemTimeNoWap() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }
}
