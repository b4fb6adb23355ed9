/*
 * Runs a 60-second countdown on a button, disabling it and showing the remaining seconds, and lets
 * another screen stop it through the shared DataCache.startTime flag.
 */
package com.nordenor.sign.tool;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.nordenor.sign.constant.DataCache;

/** 获取验证码按钮的 60 秒倒计时；离开界面（stopTime）后停止 */
public class UpdateCountTime {

    private final TextView button;
    private final CharSequence text;

    public UpdateCountTime(Context context, TextView button) {
        this.button = button;
        // The label is captured here, so onFinish restores the text the button had when this
        // object was built.
        this.text = button.getText();
    }

    public void startTime() {
        DataCache.startTime = true;
        button.setEnabled(false);
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A stop request is seen only at the next tick, up to a second later; cancel does
                // not call onFinish, so it is called by hand to restore the button.
                if (!DataCache.startTime) {
                    cancel();
                    onFinish();
                    return;
                }
                // Integer division truncates, so 59,990 ms left shows 59.
                button.setText(millisUntilFinished / 1000 + "秒后重新获取");
            }

            @Override
            public void onFinish() {
                button.setText(text);
                button.setEnabled(true);
            }
        }.start();
    }

    public void setStopTime(boolean stop) {
        DataCache.startTime = !stop;
    }
}
