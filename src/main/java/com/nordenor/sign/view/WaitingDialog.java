/*
 * Builds a non-cancelable waiting dialog. It inflates the dialog layout, puts a ball-spin-fade
 * indicator into its loading view, and sets the layout as the dialog's full-size content.
 */
package com.nordenor.sign.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.nordenor.sign.R;

public class WaitingDialog {
    /**
     * The caller's dialog is configured in place and returned, so callers may ignore the return
     * value.
     */
    public static Dialog createCustomDialog(Context context, Dialog dialog) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_view, null);
        LinearLayout layout = view.findViewById(R.id.dialog_view_lin);
        WaitingDialogAVLoadingIndicator loadingIndicatorView = view.findViewById(R.id.avi);
        try {
            Class<?> drawableClass = WaitingDialogBallSpinFadeLoaderIndicator.class;
            // If reflective creation fails, the stack trace is printed and setup still continues.
            loadingIndicatorView.setIndicator((WaitingDialogIndicator) drawableClass.newInstance());
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Neither the back key nor an outside touch dismisses the dialog, so the caller must
        // dismiss it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        //设置布局,参数
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Only the view with id dialog_view_lin becomes the content, stretched to fill the dialog.
        dialog.setContentView(layout, params);
        return dialog;

    }
}
