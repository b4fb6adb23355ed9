package app.ui;

import android.app.Dialog;
import android.content.Context;

import app.seal.cert.LayoutRes;

/** Gives a loading dialog of the SDK its content: a spinner and "加载中...", not cancelable. */
public class DialogHelper {

    public static void initDialog(Context context, Dialog dialog) {
        dialog.setContentView(LayoutRes.loadingDialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }
}
