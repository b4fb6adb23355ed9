package azt.com.tools.permission.request;

import android.app.Activity;

/** Asks for runtime permissions; true when all are granted already, else the request is shown. */
public interface IRequestPermissions {
    boolean requestPermissions(Activity activity, String[] permissions, int requestCode);
}
