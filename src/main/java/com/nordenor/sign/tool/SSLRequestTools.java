/*
 * Posts a JSON body with the xUtils client and reports the outcome through a two-argument
 * callback, optionally behind a modal waiting dialog.
 */
package com.nordenor.sign.tool;

import android.app.Dialog;
import android.content.Context;

import com.nordenor.sign.R;
import com.nordenor.sign.view.WaitingDialog;

import org.ebookdroid.pdfdroid.analysis.Xmlread;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/** HTTPS POST：请求体为 JSON 的 Base64，应答原样交回 */
public class SSLRequestTools {

    /**
     * Static, so one setWaitShow call affects every later request until it is changed again.
     */
    private static boolean waitShow = true;

    public interface GetSSLRequestInterface {
        /** result 为 true 时 data 为应答内容，否则为错误说明 */
        void getResult(boolean result, String data);
    }

    /** 请求期间是否显示等待框 */
    public static void setWaitShow(boolean show) {
        waitShow = show;
    }

    public static void getSSLRequest(Context context, String url, String json, final GetSSLRequestInterface callback) {
        // The dialog is always created so onFinished can test it, but it is shown only when
        // waitShow is set.
        final Dialog dialog = new Dialog(context, R.style.loading_dialog);
        if (waitShow) {
            WaitingDialog.createCustomDialog(context, dialog);
            dialog.show();
        }
        RequestParams params = new RequestParams(url);
        params.setConnectTimeout(30000);
        // The JSON string is not sent as is; it first goes through
        // Xmlread.getFromBASE64ByteEncode.
        params.setBodyContent(Xmlread.getFromBASE64ByteEncode(json));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callback.getResult(true, result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The error cause is dropped, and callers receive only a fixed message.
                callback.getResult(false, "网络异常");
            }

            // A cancelled request never reaches the callback.
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }
}
