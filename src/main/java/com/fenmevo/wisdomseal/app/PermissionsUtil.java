package com.fenmevo.wisdomseal.app;

import android.content.Context;

import com.tbruyelle.rxpermissions.RxPermissions;

import rx.functions.Action1;

public class PermissionsUtil {
    /**
     * 使用Rxjava写法
     */
    public static void requestRxPermissions(Context context, Action1<Boolean> subscribe, String... permissions) {
        // subscribe receives true only when every listed permission is granted.
        RxPermissions.getInstance(context).request(permissions).subscribe(subscribe);
    }

}
