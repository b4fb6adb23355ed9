/*
 * Queues an APK download with the system DownloadManager into this app's external Downloads folder
 * as update.apk. It returns the download id, or -1 when building or queueing the request throws.
 */
package update;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.fenmevo.wisdomseal.utils.AppLog;

/**
 * 用系统下载管理器下载新版本安装包（下载完成由 ApkInstallReceiver 安装）
 */
public abstract class AppUpdater {

    public static long startDownload(Context context, String url) {
        try {
            // Request throws IllegalArgumentException for URIs that are not http or https, which
            // lands in the catch and returns -1.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                    .setTitle("应用更新")
                    .setMimeType("application/vnd.android.package-archive")
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "update.apk");
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            return manager.enqueue(request);
        } catch (RuntimeException e) {
            AppLog.logError("startDownload:" + e);
            return -1;
        }
    }
}
