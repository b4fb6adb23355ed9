/*
 * Checks that a context still leads to a usable screen before UI work is done. Wrappers are
 * unwrapped until an Activity appears. An Activity counts only while it is neither finishing nor
 * destroyed, and any other non-null context counts as valid.
 */
package check;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * 界面是否还可用（未结束、未销毁）
 */
public abstract class ContextChecker {

    public static boolean isContextValid(Context context) {
        // Unwraps layers such as ContextThemeWrapper. An Activity is itself a ContextWrapper, so
        // the loop stops when it reaches one.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return context != null;
    }
}
