/*
 * Reads the active network's NetworkInfo and answers whether it is connected, available, or
 * connected over Wi-Fi.
 */
package com.fenmevo.wisdomseal.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public abstract class NetworkUtil {

    private static NetworkInfo active(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service, or no active network, gives null, and every check below then
        // returns false.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /** 有可用的网络连接 */
    public static boolean isConnected(Context context) {
        NetworkInfo info = active(context);
        return info != null && info.isConnected();
    }

    public static boolean isAvailable(Context context) {
        NetworkInfo info = active(context);
        // Stricter than isConnected: the network must also report itself available.
        return info != null && info.isAvailable() && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = active(context);
        // Only the active network's type is checked, so an idle Wi-Fi link behind an active mobile
        // one gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
