/*
 * Checks and requests one runtime permission for the application. checkPermission reads the app's
 * targetSdkVersion and then chooses a check: below API 23 it returns true; otherwise it uses
 * Context.checkSelfPermission when the target is 23 or higher, or the support PermissionChecker
 * for lower targets.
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
    public static boolean checkPermission(String s) {
        // Used if the package lookup fails; 24 sends the check down the checkSelfPermission path.
        int targetSDKVersion = 24;
        boolean ret = false;
        try {
            final PackageInfo info =
                    AnySignApp.getAppContext().getPackageManager().getPackageInfo(AnySignApp.getAppContext().getPackageName(), 0);
            targetSDKVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Before API 23, permissions are granted at install, so no check is made.
        if (Build.VERSION.SDK_INT < 23) {
            ret = true;
        } else {
            if (targetSDKVersion >= 23) {
                //针对Android M和Targetsdk>=23,这个方法才是正确的
                ret = (AnySignApp.getAppContext().checkSelfPermission(s) == PackageManager.PERMISSION_GRANTED);
            } else {
                //针对Android M,TargetSdk<23的情况
                ret = (PermissionChecker.checkSelfPermission(AnySignApp.getAppContext(), s) == PermissionChecker.PERMISSION_GRANTED);
            }
        }
        return ret;
    }

    public static void requestPermission(Activity activity, String s) {
        // Request code 2 is the value the activity receives back in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity, new String[]{s}, 2);
    }

}
