/*
 * Builds the stamping dialogs and funnels each outcome into one DialogCallback: a loading body for
 * a dialog the caller shows, a confirm dialog answered by OK, cancel or back, and a non-cancelable
 * waiting dialog that can count down from the shared remaining time and report a timeout itself.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.LayoutInflater;

import androidx.appcompat.app.AlertDialog;

import com.fenmevo.wisdomseal.R;

import config.AppConfig;

/**
 * 用印过程中的对话框：加载中、确认、等待远程审批（倒计时）
 * 回调的 which 为按钮：-1 确定（等待框为“取消申请”），-2 取消，0 关闭或倒计时结束
 */
public abstract class DialogHelper {

    public interface DialogCallback {
        void onResult(int which, String message);
    }

    /** 给对话框设上“加载中”内容，点外面不关闭；由调用方决定何时显示 */
    public static void setupDialog(Context context, Dialog dialog) {
        // Only sets content and the outside-touch rule; the layout is inflated without a parent
        // and nothing is shown here.
        dialog.setContentView(LayoutInflater.from(context).inflate(R.layout.wisdomseal_dialog_loading, null));
        dialog.setCanceledOnTouchOutside(false);
    }

    public static AlertDialog showConfirmDialog(Activity activity, String message, final DialogCallback callback) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // which is BUTTON_POSITIVE (-1) here and BUTTON_NEGATIVE (-2) below;
                        // AlertDialog dismisses itself after either button.
                        callback.onResult(which, "");
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.onResult(which, "");
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        // Only the back key reaches here, since outside touches are turned off
                        // below; it reports 0.
                        callback.onResult(0, "");
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /**
     * 等待审批：倒计时 AppConfig.CountdownState.remainingMillis（没有时只显示文字），按钮“取消申请”
     */
    public static AlertDialog showWaitingDialog(Activity activity, final String message, final DialogCallback callback) {
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("取消申请", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.onResult(which, "");
                    }
                })
                .create();
        // Read once when the dialog is built; later changes do not affect an open dialog.
        long millis = AppConfig.CountdownState.remainingMillis;
        if (millis > 0) {
            final CountDownTimer timer = new CountDownTimer(millis, 1000) {
                @Override
                public void onTick(long left) {
                    // Seconds are floored: 2999 ms left shows "2秒".
                    dialog.setMessage(message + "（" + (left / 1000) + "秒）");
                }

                @Override
                public void onFinish() {
                    // The check skips the timeout when the dialog is already closed; dismissing
                    // here also fires the dismiss listener, which cancels the finished timer
                    // without effect.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                        callback.onResult(0, "等待超时");
                    }
                }
            };
            // Any dismissal, including the 取消申请 button, stops the timer, so a closed dialog never
            // reports a timeout later.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    timer.cancel();
                }
            });
            // With no time left, neither timer nor dismiss listener exists, and the dialog stays
            // until its button is pressed.
            timer.start();
        }
        dialog.show();
        return dialog;
    }
}
