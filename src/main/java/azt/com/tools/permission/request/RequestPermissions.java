/*
 * Finds which of the given permissions the activity still lacks and asks the system for only
 * those, in one request. When nothing is missing it returns true at once and shows no dialog. One
 * shared instance serves all callers and keeps no state between calls.
 */
package azt.com.tools.permission.request;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests the permissions not granted yet; the answer reaches the activity's
 * onRequestPermissionsResult, which hands it to EasySignSafetyAPI.initPermission.
 */
public class RequestPermissions implements IRequestPermissions {
    private static final RequestPermissions INSTANCE = new RequestPermissions();

    public static RequestPermissions getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Each permission is checked on its own. If camera is already granted and storage is
            // not, the request carries storage alone.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // False only means the dialog was started. The grant outcome comes later to the activity's
        // result callback, tagged with the same requestCode.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return false;
    }
}
