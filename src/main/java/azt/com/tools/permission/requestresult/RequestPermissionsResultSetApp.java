/*
 * Reduces a permission answer to a single yes or no. A null or empty result array counts as
 * refused, and one denial among many makes the whole answer false. The activity and the permission
 * names are not read.
 */
package azt.com.tools.permission.requestresult;

import android.app.Activity;
import android.content.pm.PackageManager;

/** Checks the grant results of a permission request. */
public class RequestPermissionsResultSetApp implements IRequestPermissionsResult {
    private static final RequestPermissionsResultSetApp INSTANCE = new RequestPermissionsResultSetApp();

    public static RequestPermissionsResultSetApp getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean doRequestPermissionsResult(Activity activity, String[] permissions, int[] grantResults) {
        // A request that was interrupted can arrive with no results; it is treated as not granted
        // rather than as success.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
