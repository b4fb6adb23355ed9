/*
 * Holds app-wide constants for the project, the auto-seal mode flag and the device type codes. It
 * also maps the current JsToBean configuration to one of those codes.
 */
package com.fenmevo.wisdomseal.app;

import android.content.Context;

import com.fenmevo.wisdomseal.bean.JsToBean;
import com.fenmevo.wisdomseal.data.RequestConfiger;
import com.fenmevo.wisdomseal.utils.DeviceIdUtils;

/**
 * app常用常规配置
 */
public class WisConfg {

    public static String PROJECT="shuzixinren";
    public static boolean isAuto=false;//是否开启自动盖章模式

    //和硕手印
    public static String DEV_HLSD = "HLSD";
    //群杰手印驱动板
    public static String DEV_QUNJIE = "QUNJIE";
    //群杰手印驱动板M3
    public static String DEV_QUNJIE_M3 = "QUNJIE-M3";
    //斑马章
    public static String ZY = "ZY";
    //斑马快速章
    public static String ZGJ = "ZGJ";
    public static String ZGJSJ2 = "ZGJ-SJ2"; //三星章
    public static String ZGJ_MS = "ZGJ-MS";
    //刷脸二维码返回图片地址需要使用的 参数result 作为key
    public static final String KEY_IMAGE_FLAG = "result";


    public static String getDeviceCode(Context context) {
        JsToBean jsToBean = RequestConfiger.jsToBean;
        // The checks run in order and the first match wins; for example, a bean whose isHLSD() is
        // true returns HLSD even when its methods value is "stamp".
        if (jsToBean != null) {
            if (jsToBean.isHLSD()) {
                return DEV_HLSD;
            }
            if (jsToBean.isZGJAuto()) {
                return ZGJ_MS;
            }
            // getMethods() is dereferenced here, so it must be non-null; "stamp" matches in any
            // letter case, while "sealAndPhoto" must match exactly.
            if (jsToBean.getMethods().equalsIgnoreCase("stamp")) {
                return ZGJ;
            }
            if (jsToBean.getMethods().equals("sealAndPhoto")) {
                return ZY;
            }
            if (jsToBean.isQunjie()) {
                return DEV_QUNJIE;
            }
        } else {
            DeviceIdUtils.getDeviceId(context.getApplicationContext());
        }
        // Also reached when no check matches, e.g. a methods value of "other" with every flag
        // false.
        return null;
    }

}
