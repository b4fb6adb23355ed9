/*
 * Holds static settings that pages set and other code reads, plus a helper that opens this app's
 * details page in the system settings.
 */
package settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 页面下发的应用设置
 */
public abstract class AppSettings {

    /** 1 为横屏（印控台） */
    public static int screenOrientation;
    /** 拍照设备：1 手机，2 印控台（由设备设置 wisdomseal.detectionDevice 给出） */
    public static int detectionDevice = Integer.getInteger("wisdomseal.detectionDevice", 1);
    public static String launchAppType;
    public static final String appBundleId = "com.nordenor.sign";

    /** 打开本应用的系统设置页 */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI picks which app's details page opens; getPackageName() targets the
        // running app.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
