/*
 * Reads the app's version name and a device identifier.
 */
package com.nordenor.sign.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/** 版本号与设备号 */
public class VersionTool {

    /**
     * Throws if the package cannot be found, leaving the caller to handle it.
     */
    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    /** 设备 IMEI；系统不给时用 ANDROID_ID */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceIMEI(Context context) {
        String id = null;
        // getDeviceId can throw a SecurityException without phone-state permission, and such
        // failures are caught so the fallback below runs.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            id = tm.getDeviceId();
        } catch (RuntimeException e) {
            // 无权限或系统不再提供
        }
        if (TextUtils.isEmpty(id)) {
            // Used when no IMEI was obtained; the result may still be null.
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id;
    }
}
