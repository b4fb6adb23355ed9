/*
 * Shows short toasts with centred gravity; showToast and showCenteredToast do the same thing.
 */
package app.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast辅助类
 */

public abstract class ToastUtils {

    public static void showToast(Context constext, String text) {
        Toast toast = Toast.makeText(constext, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 居中显示
     */
    public static void showCenteredToast(Context context ,String msg){
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
