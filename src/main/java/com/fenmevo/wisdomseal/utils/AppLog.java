/*
 * Thin wrappers over android.util.Log under one fixed tag. debug and info are aliases of logDebug
 * and logInfo.
 */
package com.fenmevo.wisdomseal.utils;

import android.util.Log;

/**
 * 日志输出（标签 WisdomSeal）
 */
public abstract class AppLog {

    private static final String TAG = "WisdomSeal";

    public static void logDebug(String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logInfo(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logError(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /** 输出消息和调用栈 */
    public static void logTrace(String msg) {
        // The Throwable is created here, so the logged stack trace shows the caller of logTrace.
        // Nothing is thrown.
        Log.d(TAG, String.valueOf(msg), new Throwable("trace"));
    }

    public static void debug(String msg) {
        logDebug(msg);
    }

    public static void info(String msg) {
        logInfo(msg);
    }
}
