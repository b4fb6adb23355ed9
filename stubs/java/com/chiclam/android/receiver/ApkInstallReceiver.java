/*
 * Stand-in for the app-updater receiver (com.chiclam.android.receiver), which no registry serves:
 * when the system download manager finishes a download of an APK, opens the package installer
 * on it.
 */
package com.chiclam.android.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ApkInstallReceiver extends BroadcastReceiver {

    private static final String APK_MIME = "application/vnd.android.package-archive";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            return;
        }
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (id < 0 || manager == null || !APK_MIME.equals(manager.getMimeTypeForDownloadedFile(id))) {
            return;
        }
        Uri apk = manager.getUriForDownloadedFile(id);
        if (apk != null) {
            context.startActivity(new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(apk, APK_MIME)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
        }
    }
}
