/*
 * Mutable static settings shared app-wide; waiting_dialog_time starts at five minutes (300000 ms).
 */
package com.fenmevo.wisdomseal.data;

public class BaseData {
    public static long waiting_dialog_time_default = 5 * 60 * 1000;
    public static long waiting_dialog_time = waiting_dialog_time_default;
    public static String cid = "";
    /**
     * 适配沉浸式状态栏时的头部背景高度
     */
    public static int titleHeigh = 60;

}
