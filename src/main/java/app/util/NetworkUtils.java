package app.util;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import sdk.core.SdkInitHelper;

/** Network state, read through the application kept by YxdSDKManager.initSDK. */
public class NetworkUtils {

    /** False only when the SDK knows the phone has no connection. */
    public static boolean isNetworkAvailable() {
        Application application = SdkInitHelper.getApplication();
        if (application == null) {
            return true;
        }
        ConnectivityManager manager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
