/*
 * Plain stand-in for the Getui push SDK (com.igexin.sdk), which can't be had. No Getui server is
 * behind it: the push channel is the host's, which hands this resident service what it brings as an
 * Intent: the client id the channel gives the device (extra CLIENT_ID), or a notification (TITLE,
 * CONTENT). The service passes them to the app's GTIntentService (the service its manifest declares)
 * as the SDK does: the client id, then each notification, stamped with that client id, as arrived;
 * the notification is shown, and tapping it reports it as clicked.
 */
package com.igexin.sdk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

/**
 * 推送 SDK 的常驻服务
 */
public class PushService extends Service {

    public static final String CLIENT_ID = "clientid";
    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    static final String CLICKED = "com.igexin.sdk.action.NOTIFICATION_CLICKED";

    private String clientId = "";
    private int messages;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent message = intent == null ? null : intentService();
        if (message != null && intent.hasExtra(CLIENT_ID)) {
            clientId = intent.getStringExtra(CLIENT_ID);
            startService(message.putExtra(CLIENT_ID, clientId));
        } else if (message != null && intent.hasExtra(TITLE)) {
            messages++;
            message.putExtra(TITLE, intent.getStringExtra(TITLE)).putExtra(CONTENT, intent.getStringExtra(CONTENT))
                    .putExtra(CLIENT_ID, clientId).putExtra("taskId", "task-" + messages).putExtra("messageId", "msg-" + messages);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel("push", "push", NotificationManager.IMPORTANCE_DEFAULT));
            }
            PendingIntent tap = PendingIntent.getService(this, messages, new Intent(message).setAction(CLICKED),
                    PendingIntent.FLAG_IMMUTABLE);
            manager.notify(messages, new NotificationCompat.Builder(this, "push").setSmallIcon(android.R.drawable.stat_notify_chat)
                    .setContentTitle(intent.getStringExtra(TITLE)).setContentText(intent.getStringExtra(CONTENT))
                    .setAutoCancel(true).setContentIntent(tap).build());
            startService(message);
        }
        return START_STICKY;
    }

    /** The app's service that takes the SDK's callbacks: the GTIntentService its manifest declares. */
    private Intent intentService() {
        try {
            for (ServiceInfo service : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SERVICES).services) {
                if (GTIntentService.class.isAssignableFrom(Class.forName(service.name))) {
                    return new Intent().setClassName(this, service.name);
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
