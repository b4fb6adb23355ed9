/*
 * Shows or dismisses a dialog only when it is in the opposite state and the Activity behind its
 * context is neither finishing nor destroyed. A null dialog is ignored.
 */
package com.fenmevo.wisdomseal.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * 对话框显示/关闭，宿主界面已结束时不操作
 */
public abstract class DialogUtils {

    public static void showSafely(Dialog dialog) {
        if (dialog != null && !dialog.isShowing() && isAlive(dialog.getContext())) {
            dialog.show();
        }
    }

    public static void dismissSafely(Dialog dialog) {
        if (dialog != null && dialog.isShowing() && isAlive(dialog.getContext())) {
            dialog.dismiss();
        }
    }

    private static boolean isAlive(Context context) {
        // Peels off wrapper layers until an Activity is found. A context that never reaches an
        // Activity, such as the application context, counts as alive.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return !(context instanceof Activity) || !(((Activity) context).isFinishing() || ((Activity) context).isDestroyed());
    }
}
