/*
 * Static helpers that show simple one-button alert dialogs about password entry.
 */
package com.nordenor.sign.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** 密码相关的提示框 */
public class AlertDialogChangePassword {

    /** 两次输入的密码不一致 */
    public static void showPwDiffDialog(Context context) {
        new AlertDialog.Builder(context).setTitle("提示").setMessage("两次输入的密码不一致，请重新输入")
                .setPositiveButton("确定", null).show();
    }

    /** 操作成功，确定后关闭当前界面 */
    public static void showSuccessDialog(final Context context, String msg) {
        // Not cancelable, so the back key cannot close the dialog without the finish step.
        new AlertDialog.Builder(context).setTitle("提示").setMessage(msg).setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only an Activity context is finished; any other context just closes the
                        // dialog.
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                }).show();
    }
}
