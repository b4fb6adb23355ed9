/*
 * Shows a short toast centred on screen, and does nothing for a null context or a null or empty
 * message.
 */
package com.ixreno.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 居中短提示
 */
public abstract class ToastUtil {

    public static void show(Context context, String msg) {
        if (context == null || msg == null || msg.isEmpty()) {
            return;
        }
        // The application context keeps the toast from holding a reference to the calling
        // Activity.
        Toast toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
