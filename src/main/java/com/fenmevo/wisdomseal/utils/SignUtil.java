/*
 * Closes a signing screen. tokenCancel hands back RESULT_OK with a boolean "result" extra saying
 * whether the exit was image-related, then calls finishSign. finishSign runs
 * AsyncTaskUtils.toZGJControl with -1 on the UI thread and finishes the activity in its callback.
 */
package com.fenmevo.wisdomseal.utils;

import android.app.Activity;
import android.content.Intent;

import com.fenmevo.wisdomseal.bean.ZGJBean;
import com.ixreno.utils.ToastUtil;

public class SignUtil {
    public static final String KEY_IMAGE_FLAG = "result";

    public static void tokenCancel(Activity activity, boolean isImage) {
        if (!isImage)
            ToastUtil.show(activity, "账号被他人登录，请检查账号密码是否泄漏");

        Intent intent = new Intent();
        intent.putExtra(KEY_IMAGE_FLAG, isImage);
        // The result is set before finishing so that it is delivered to the calling activity.
        activity.setResult(Activity.RESULT_OK, intent);
        SignUtil.finishSign(activity);
    }

    public static void finishSign(final Activity context) {
        if (context == null)
            return;

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AsyncTaskUtils.toZGJControl(-1, new AsyncTaskUtils.GetZGJResult() {
                    @Override
                    public void getResult(boolean isSuccess, ZGJBean zgjBean) {
                        // The activity finishes whether or not isSuccess is true.
                        if (context != null)
                            context.finish();
                    }
                });
            }
        });
    }
}
