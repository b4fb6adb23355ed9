package platform.compat;

import android.os.Build;

public abstract class SdkVersion {

    /**
     * Returns true when the current runtime is Android 11 or newer.
     */
    public static boolean isAtLeastApi30() {
        // Build.VERSION_CODES.R is API level 30, so levels 30 and above pass.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }
}
