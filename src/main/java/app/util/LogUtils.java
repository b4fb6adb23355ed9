/*
 * Forwards info and debug messages to DebugLog under the tag ">>". initLog turns DebugLog on and
 * logs a confirmation line.
 */
package app.util;

import app.log.DebugLog;

/**
 * 描写：日志打印辅助类
 */

public abstract class LogUtils {

    public static void logInfo(String info) {
        DebugLog.info(">>",info);
    }

    public static void initLog() {
        DebugLog.setEnabled(true);
        logInfo("日志初始化成功!");
    }

    public static void logDebug(String info) {
        DebugLog.debug(">>",info);
    }
}
