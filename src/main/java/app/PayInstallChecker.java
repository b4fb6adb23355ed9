package app;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public abstract class PayInstallChecker {

    /**
     * Shared by showInstallDialog and both button listeners, which clear it after dismissing so
     * the next call starts fresh.
     */
    private static volatile AlertDialog alertDialog;

    public static boolean isAlipayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        // A non-null component means some installed activity can handle the scheme URI, and that
        // is taken to mean the app is present.
        return componentName != null;
    }

    public static synchronized void showInstallDialog(final Context context) {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        alertDialog = new AlertDialog.Builder(context)
                .setTitle("提示")
                .setCancelable(false)
                .setMessage("未检测到支付宝客户端")
                .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                        alertDialog = null;
                        Uri uri = Uri.parse("https://d.alipay.com");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // The context may not be an Activity, and starting an activity from a
                        // non-Activity context requires a new task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                        alertDialog = null;
                    }
                }).create();
        if (alertDialog != null) {
            alertDialog.show();
        }
    }

    public static boolean isWeChatInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        boolean installed;
        try {
            // Throws NameNotFoundException when the package is absent, which becomes false.
            pm.getPackageInfo( "com.tencent.mm", 1);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }
}
