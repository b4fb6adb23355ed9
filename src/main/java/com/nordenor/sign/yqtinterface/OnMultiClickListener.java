/*
 * Filters clicks by time and forwards accepted ones to onMultiClick.
 */
package com.nordenor.sign.yqtinterface;

import android.view.View;

/** 防止连续点击：距上次处理的点击不足 1 秒的点击被忽略 */
public abstract class OnMultiClickListener implements View.OnClickListener {

    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime;

    public abstract void onMultiClick(View v);

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // lastClickTime starts at 0, so the first click passes; only accepted clicks restart the
        // window, so clicks at 0, 600 and 1000 ms run the first and third.
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onMultiClick(v);
        }
    }
}
