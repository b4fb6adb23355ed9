/*
 * Plain stand-in for the Getui push SDK (com.igexin.sdk), which can't be had: there is no push
 * channel behind it, so no client id or message is ever delivered.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 推送 SDK 的常驻服务
 */
public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
