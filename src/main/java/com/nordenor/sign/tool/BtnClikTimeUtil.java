/*
 * Throttles clicks with one static timestamp shared by every caller in the process.
 */
package com.nordenor.sign.tool;

/** 防止重复点击：距上次允许的点击超过间隔时返回 true */
public class BtnClikTimeUtil {

    private static final int MIN_CLICK_DELAY_TIME = 500;
    private static long lastClickTime;

    public static boolean isFastClick() {
        return isFastClick(MIN_CLICK_DELAY_TIME);
    }

    public static boolean isFastClick(int delay) {
        long now = System.currentTimeMillis();
        // lastClickTime starts at 0, so the first call passes, and a refused click does not move
        // the timestamp; with delay 500, clicks at 1000, 1300 and 1500 ms pass, fail, pass.
        if (now - lastClickTime >= delay) {
            lastClickTime = now;
            return true;
        }
        return false;
    }
}
