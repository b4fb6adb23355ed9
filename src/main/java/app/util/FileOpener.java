/*
 * Opens a file in another app with a VIEW intent whose URI and MIME type come from the file. It
 * asks the app's FileProvider (authority "<package>.fileprovider") for a content URI and falls
 * back to a file URI when that throws. It shows a toast when no app takes the intent.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

import app.files.FileTypeUtils;

/** Opens a file in another app, through the app's FileProvider where one is declared. */
public class FileOpener {

    public static void open(Activity activity, File file) {
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException noProvider) {
            uri = Uri.fromFile(file);
        }
        int kind = FileTypeUtils.kindOf(file.getName());
        String type = kind == 0 ? "application/pdf" : kind == 1 ? "application/msword" : kind == 2 ? "image/*" : "*/*";
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(activity, "没有可以打开此文件的应用");
        }
    }
}
