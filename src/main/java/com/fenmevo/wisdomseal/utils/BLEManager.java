/*
 * Asks for camera, location, audio and Bluetooth permissions, then asks the user to enable
 * Bluetooth and starts a device connect through AsyncTaskUtils.
 */
package com.fenmevo.wisdomseal.utils;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.fenmevo.wisdomseal.bean.ZGJBean;
import com.fenmevo.wisdomseal.data.RequestConfiger;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.functions.Action1;

public class BLEManager {

    public static void BLEconnection(final Activity mActivity, final AsyncTaskUtils.GetZGJResult mGetZGJResult) {
        AppLog.logDebug("===============connect================");
        RxPermissions rxPermissions = RxPermissions.getInstance(mActivity);
        rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                if (granted) {
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    mActivity.startActivityForResult(intent, RequestConfiger.Open_Blue_REQUEST_CODE);
                    // Connect command 0 starts right after the enable request is launched, without
                    // waiting for its result; success or failure arrives through mGetZGJResult.
                    AsyncTaskUtils.toZGJControl(0, mGetZGJResult);

                } else {
                    // On denial no connect is attempted, and the callback gets a failure bean
                    // carrying the permission message.
                    ZGJBean zgjBean = new ZGJBean();
                    zgjBean.setContent("用户未授权相关权限,请开启相机及相关权限");
                    mGetZGJResult.getResult(false, zgjBean);
                }
            }
        });
    }
}
