/*
 * Global click debounce shared by every caller, so a click on one control can block a click on
 * another. For example, clicks at 1000, 1500 and 1900 ms pass, fail and pass. The rejected click
 * does not reset the timer.
 */
package com.fenmevo.wisdomseal.utils;

import android.os.SystemClock;

/**
 * 防止连续点击：距上次放行不足 800ms 的点击不放行
 */
public abstract class ClickFilter {

    private static final long INTERVAL = 800;
    private static long lastClick;

    public static synchronized boolean isClickAllowed() {
        // elapsedRealtime is not affected by wall-clock changes.
        long now = SystemClock.elapsedRealtime();
        if (lastClick != 0 && now - lastClick < INTERVAL) {
            return false;
        }
        lastClick = now;
        return true;
    }
}
