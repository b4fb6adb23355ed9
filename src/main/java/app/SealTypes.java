/*
 * Maps the configuration currently held in AppConfig.currentBean to one of the seal type codes
 * defined here, or to null when none applies.
 */
package app;

import android.content.Context;

import config.AppConfig;
import com.fenmevo.wisdomseal.bean.JsToBean;
import com.fenmevo.wisdomseal.utils.DeviceIdUtils;

public abstract class SealTypes {

    public static String notifyUrlKey = "NOTIFY_URL";

    public static String appCode = "shuzixinren";

    public static String typeHlsd = "HLSD";
    public static String typeHlsdMs = "HLSD-MS";
    public static String typeZgjMs = "ZGJ-MS";
    public static String typeZgjSj2 = "ZGJ-SJ2";
    public static String typeZgj = "ZGJ";
    public static String typeZy = "ZY";
    public static String typeQunjie = "QUNJIE";
    public static String typeQunjieM3 = "QUNJIE-M3";

    public static boolean enabled = false;

    /**
     * The checks run in a fixed order and the first match wins, so a bean that reports both isHLSD
     * and isQunjie yields "HLSD". Returns null when no bean is set or when no check matches.
     */
    public static String getSealType(Context context) {
        JsToBean jsToBean = AppConfig.currentBean;
        String type = null;
        if (jsToBean != null) {
            if (jsToBean.isHLSD()) {
                type = typeHlsd;
            } else if (jsToBean.isZGJAuto()) {
                type = typeZgjMs;
            } else if (jsToBean.getMethods().equalsIgnoreCase("stamp")) {
                type = typeZgj;
            } else if (jsToBean.getMethods().equals("sealAndPhoto")) {
                type = typeZy;
            } else if (jsToBean.isQunjie()) {
                type = typeQunjie;
            } else if (jsToBean.isHLSDMS()) {
                type = typeHlsdMs;
            }
        } else {
            // Result is not used here; the call is made for its side effects
            DeviceIdUtils.getDeviceId(context.getApplicationContext());
        }

        return type;
    }
}
