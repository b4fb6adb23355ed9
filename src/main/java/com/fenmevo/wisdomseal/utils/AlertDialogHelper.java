package com.fenmevo.wisdomseal.utils;

import android.content.Context;

import listener.AlertActionListener;

import com.fenmevo.wisdomseal.view.alert.AlertViewLand;
import com.bigkoo.alertview.AlertView;

/**
 * 弹窗工具类
 */
public abstract class AlertDialogHelper {

    /**
     * Each holds a dialog only while it is being shown, and is cleared right after.
     */
    private static AlertViewLand alertViewLand;
    private static AlertView alertView;

    /**
     * 弹窗回调接口
     */
    public interface AlertCallback {
        void onAlertItem(int position);
    }

    /**
     * 显示横屏弹窗
     *
     * @param context   上下文
     * @param title     标题
     * @param msg       消息内容
     * @param cancel    取消按钮文字
     * @param other     确定按钮文字
     * @param style     样式
     * @param callback  回调
     */
    public static void showLandAlert(Context context, String title, String msg, String cancel, String other,
                                     AlertViewLand.Style style, final AlertCallback callback) {
        // There is a single extra button and no destructive buttons. The callback receives the
        // position exactly as the dialog reports it.
        alertViewLand = new AlertViewLand(title, msg, cancel, null, new String[]{other}, context, style, new AlertActionListener() {
            @Override
            public void onItemClick(Object o, int position) {
                callback.onAlertItem(position);
            }
        });
        alertViewLand.show();
        alertViewLand = null;
    }

    /**
     * 显示弹窗
     *
     * @param context   上下文
     * @param title     标题
     * @param msg       消息内容
     * @param cancel    取消按钮文字
     * @param other     确定按钮文字
     * @param style     样式
     * @param callback  回调
     */
    public static void showAlert(Context context, String title, String msg, String cancel, String other,
                                 AlertView.Style style, final AlertCallback callback) {
        // Same button layout and callback behaviour as showLandAlert, using AlertView.
        alertView = new AlertView(title, msg, cancel, null, new String[]{other}, context, style, new AlertActionListener() {
            @Override
            public void onItemClick(Object o, int position) {
                callback.onAlertItem(position);
            }
        });
        alertView.show();
        alertView = null;
    }

}
