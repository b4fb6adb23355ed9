/*
 * Reads the app's version name and the Build fields for the manufacturer, the OS release and the
 * model.
 */
package com.fenmevo.wisdomseal.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 应用版本和设备信息
 */
public abstract class AppVersionUtil {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup yields an empty string instead of an exception, so callers
            // get no NameNotFoundException.
            return "";
        }
    }

    /** 设备名称（厂商） */
    public static String getDeviceName() {
        return Build.MANUFACTURER;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
