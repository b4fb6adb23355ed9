/*
 * Checks and requests a single runtime permission against the application context from AnySignApp.
 * checkPermission reads the app's target SDK (falling back to 24 if the lookup fails) and picks
 * the check that matches the device API level and that target. requestPermission asks through the
 * support library with request code 2, which the activity's permission-result callback receives.
 */
package com.nordenor.sign.tool.createpdf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;

import org.ebookdroid.AnySignApp;

/**
 * 作用:权限管理
 */

public class PermissionUtils {
    public static boolean checkPermission(String permission) {
        int targetSDKVersion = 24;
        boolean ret = false;
        try {
            final PackageInfo info =
                    AnySignApp.getAppContext().getPackageManager().getPackageInfo(AnySignApp.getAppContext().getPackageName(), 0);
            targetSDKVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Before Android M permissions are granted at install time, so the check always passes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ret = true;
        } else {
            if (targetSDKVersion >= Build.VERSION_CODES.M) {
                //针对Android M和Targetsdk>=23,这个方法才是正确的
                ret = (AnySignApp.getAppContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
            } else {
                //针对Android M,TargetSdk<23的情况
                ret = (PermissionChecker.checkSelfPermission(AnySignApp.getAppContext(), permission) == PermissionChecker.PERMISSION_GRANTED);
            }
        }
        return ret;
    }

    public static void requestPermission(Activity activity, String permission) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, 2);
    }

}
