/*
 * Shows short or long toasts centred on screen, from a message string or a string resource.
 */
package azt.com.tools;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastTool {

    public static void showToast(Context context,String msg){
        Toast toast=  Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    public static void showToastLong(Context context,String msg){
        Toast toast=   Toast.makeText(context,
                 msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Takes a string resource id and keeps the platform's default toast position instead of
     * centring.
     */
    public static void showToast(Context context,int resId){
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
