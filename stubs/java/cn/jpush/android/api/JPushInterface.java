package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush push SDK (vendor, not served). No push service is registered here, so
 * the device has no registration id: it reads as "".
 */
public class JPushInterface {

    public static String getRegistrationID(Context context) {
        return "";
    }
}
