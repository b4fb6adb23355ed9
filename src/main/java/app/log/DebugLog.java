package app.log;

import android.util.Log;

/** Log output of the SDK, off until setEnabled(true); errors are always written. */
public class DebugLog {
    private static boolean enabled;

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void info(String tag, String msg) {
        if (enabled) Log.i(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        if (enabled) Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
