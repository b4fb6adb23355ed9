/*
 * Returns the platform grant state for one permission through ContextCompat: PERMISSION_GRANTED or
 * PERMISSION_DENIED.
 */
package permission;

import android.content.Context;

import androidx.core.content.ContextCompat;

/** Runtime permission state. */
public class PermissionCheck {

    public static int checkSelf(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
