/*
 * Builds an AppCompat AlertDialog from a title, a message, an optional cancel button and a list of
 * buttons (destructive ones first, then the others). It reports taps to the listener as positions:
 * -1 for cancel, or the index in the combined list. With more than two buttons, or in ActionSheet
 * style, the buttons become a list of items. Otherwise the message is shown with up to two dialog
 * buttons.
 */
package com.fenmevo.wisdomseal.view.alert;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.bigkoo.alertview.OnItemClickListener;

/**
 * 横屏界面用的提示框：标题、内容、取消按钮（序号 -1）和其他按钮（依次为 0、1…，警示按钮在前）
 */
public class AlertViewLand {

    public static final int CANCELPOSITION = -1;

    public enum Style {
        Alert, ActionSheet
    }

    private final AlertDialog dialog;

    public AlertViewLand(String title, String msg, String cancel, String[] destructive, String[] others,
                         Context context, Style style, final OnItemClickListener listener) {
        int destructiveCount = destructive == null ? 0 : destructive.length;
        int othersCount = others == null ? 0 : others.length;
        // Positions come from this combined array. With destructive {"Delete"} and others
        // {"Save","Share"}, tapping "Share" reports 2.
        final String[] buttons = new String[destructiveCount + othersCount];
        for (int i = 0; i < destructiveCount; i++) {
            buttons[i] = destructive[i];
        }
        for (int i = 0; i < othersCount; i++) {
            buttons[destructiveCount + i] = others[i];
        }
        // Not cancelable, so back and outside taps do not close it. Only a button or item tap, or
        // dismiss(), does.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setCancelable(false);
        // In list mode the message is not set, so msg is not shown.
        if (buttons.length > 2 || style == Style.ActionSheet) {
            builder.setItems(buttons, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    report(listener, which);
                }
            });
        } else {
            builder.setMessage(msg);
            if (buttons.length > 0) {
                // The positive button always reports 0 and the neutral button 1, matching the
                // combined array order.
                builder.setPositiveButton(buttons[0], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        report(listener, 0);
                    }
                });
            }
            if (buttons.length > 1) {
                builder.setNeutralButton(buttons[1], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        report(listener, 1);
                    }
                });
            }
        }
        // Without a cancel label there is no negative button and -1 is never reported.
        if (cancel != null) {
            builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    report(listener, CANCELPOSITION);
                }
            });
        }
        dialog = builder.create();
    }

    private void report(OnItemClickListener listener, int position) {
        if (listener != null) {
            // This wrapper is passed as the source, not the inner AlertDialog.
            listener.onItemClick(this, position);
        }
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
