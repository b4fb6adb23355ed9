/*
 * Plain stand-in for the Getui push SDK (com.igexin.sdk), which can't be had: the app's callbacks.
 * PushService starts this service with what the channel brought (see there): a client id, or a
 * notification that arrived or was tapped, and it calls the matching callback.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * 接收推送 SDK 回调的服务
 */
public abstract class GTIntentService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(PushService.TITLE)) {
            GTNotificationMessage msg = new GTNotificationMessage(intent.getStringExtra("taskId"), intent.getStringExtra("messageId"),
                    intent.getStringExtra(PushService.TITLE), intent.getStringExtra(PushService.CONTENT), "", getPackageName(),
                    intent.getStringExtra(PushService.CLIENT_ID));
            if (PushService.CLICKED.equals(intent.getAction())) {
                onNotificationMessageClicked(this, msg);
            } else {
                onNotificationMessageArrived(this, msg);
            }
        } else if (intent != null && intent.hasExtra(PushService.CLIENT_ID)) {
            onReceiveClientId(this, intent.getStringExtra(PushService.CLIENT_ID));
        }
        return START_NOT_STICKY;
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);
}
