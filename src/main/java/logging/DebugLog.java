/*
 * Writes a debug-level log line; String.valueOf turns a null message into "null".
 */
package logging;

import android.util.Log;

/**
 * 调试日志（标签、内容）
 */
public abstract class DebugLog {

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
