/*
 * Shows a new-version dialog: accepting records the version and opens the download link in another
 * app, while declining hands control back through UpdateCancelCallback.
 */
package com.nordenor.sign.tool;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import azt.com.tools.ToastTool;

/** 新版本提示：立即更新打开下载地址，稍后更新继续原流程 */
public class UpdateManager {

    public interface UpdateCancelCallback {
        void cancelCallback();
    }

    private final Context context;

    public UpdateManager(Context context) {
        this.context = context;
    }

    public void checkUpdateInfo(String msg, final String url, final String newVersion, final UpdateCancelCallback callback) {
        // setCancelable(false) stops the back key or an outside touch from closing the dialog, so
        // one of the two buttons always decides.
        new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + newVersion)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The version is saved before the link opens, so it is stored even when no
                        // app can handle the URL.
                        YqtSharedPreferencesTools.saveUpdateCode(context, newVersion);
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (ActivityNotFoundException e) {
                            ToastTool.showToast(context, "无法打开下载地址");
                        }
                    }
                })
                .setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the negative button calls back; after choosing to update, the
                        // caller's flow is not resumed.
                        callback.cancelCallback();
                    }
                })
                .show();
    }
}
