package compat;

import android.content.Context;

import androidx.core.content.ContextCompat;

/** Runtime permission state of the BLE scanner. */
public class PermissionChecker {

    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
