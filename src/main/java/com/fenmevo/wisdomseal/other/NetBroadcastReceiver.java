/*
 * Reacts to three network broadcasts: Wi-Fi enabled state, Wi-Fi connection state and general
 * connectivity. The first two only log what they find. For connectivity, a connected and available
 * Wi-Fi or mobile network is logged as connected. Any other state is logged as disconnected and
 * opens the system Wi-Fi settings screen.
 */
package com.fenmevo.wisdomseal.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;

public class NetBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            //这个监听wifi的打开与关闭，与wifi的连接无关
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            Log.e("TAG", "wifiState:" + wifiState);
        }
        // 这个监听wifi的连接状态即是否连上了一个有效无线路由
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (null != parcelableExtra) {
                //获取联网状态的NetWorkInfo对象
                NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                //获取的State对象则代表着连接成功与否等状态
                NetworkInfo.State state = networkInfo.getState();
                //判断网络是否已经连接
                boolean isConnected = state == NetworkInfo.State.CONNECTED;
                Log.e("TAG", "isConnected:" + isConnected);
            }
        }


        // Each action is checked on its own, so an intent runs only the block whose action it
        // matches.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            //这个监听网络连接的设置，包括wifi和移动数据的打开和关闭。
            //获取联网状态的NetworkInfo对象
            NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

            if (info != null) {
                //如果当前的网络连接成功并且网络连接可用
                if (NetworkInfo.State.CONNECTED == info.getState() && info.isAvailable()) {
                    if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        Log.i("TAG", getNetworkName(info.getType()) + "连上");
                    }
                } else {

                    // Runs for any network type; a type other than Wi-Fi or mobile gets an empty
                    // name, so only the suffix is logged.
                    Log.i("TAG", getNetworkName(info.getType()) + "断开");

                    // Opens Wi-Fi settings on every disconnected or unavailable report, whatever
                    // the network type.
                    context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));

                }
            }
        }

    }

    //根据不同返回值不同的网络名称
    private String getNetworkName(int type) {
        // Returns the mobile or Wi-Fi label for those two types and an empty string for every
        // other type.
        String name = "";
        switch (type) {
            case ConnectivityManager.TYPE_MOBILE:
                name = "3G网络数据";
                break;
            case ConnectivityManager.TYPE_WIFI:
                name = "WIFI网络";
                break;
        }
        return name;
    }
}
