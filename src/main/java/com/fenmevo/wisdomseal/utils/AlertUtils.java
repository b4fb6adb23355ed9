/*
 * Builds a message dialog with a cancel button and one extra button, either as the library's
 * AlertView or as the landscape AlertViewLand. Either way, the clicked position is passed to
 * AlertResult.
 */
package com.fenmevo.wisdomseal.utils;

import android.content.Context;

import com.fenmevo.wisdomseal.view.alert.AlertViewLand;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;

/**
 * Dialog helpers. Each shows a new dialog without keeping a reference to it.
 */
public class AlertUtils {
    /**
     * The single extra button comes from wrapping other in a one-element array. The position
     * numbering follows AlertView's own convention.
     */
    public static void showAlertMsg(Context context, String title, String msg, String cancel, String other, AlertView.Style style, final AlertResult result) {
        AlertView msgAlert = new AlertView(title, msg, cancel,
                null,
                new String[]{other},
                context, style,
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        // result is called with no null check, so callers must always supply one.
                        result.getResult(position);
                    }
                });
        msgAlert.show();
    }
    /**
     * 横版
     * @param context
     * @param title
     * @param msg
     * @param cancel
     * @param other
     * @param style
     * @param result
     */
    public static void showAlertLandMsg(Context context, String title, String msg, String cancel, String other, AlertViewLand.Style style, final AlertResult result) {
        // Has the same parameters and flow as showAlertMsg, but uses the landscape view and its
        // Style.
        AlertViewLand msgLandAlert = new AlertViewLand(title, msg, cancel,
                null,
                new String[]{other},
                context, style,
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        result.getResult(position);
                    }
                });
        msgLandAlert.show();
    }

    /**
     * Receives only the clicked position. The dialog object passed to the click listener is
     * dropped.
     */
    public interface AlertResult {
        void getResult(int position);
    }
}
