package azt.com.tools.permission.requestresult;

import android.app.Activity;

/** Reads the answer of a permission request: true when every permission was granted. */
public interface IRequestPermissionsResult {
    boolean doRequestPermissionsResult(Activity activity, String[] permissions, int[] grantResults);
}
