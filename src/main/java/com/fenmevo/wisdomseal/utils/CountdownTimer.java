package com.fenmevo.wisdomseal.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 秒级倒计时：每秒在主线程回调剩余秒数（到 "0" 为止）；新的倒计时会取消上一个，被取消的回调一次 (true, "")
 */
public abstract class CountdownTimer {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Tick running;

    public interface CountdownListener {
        void getResult(boolean cancelled, String seconds);
    }

    public static synchronized void start(int seconds, CountdownListener listener) {
        cancel();
        running = new Tick(seconds, listener);
        MAIN.post(running);
    }

    public static synchronized void cancel() {
        if (running != null) {
            MAIN.removeCallbacks(running);
            running.listener.getResult(true, "");
            running = null;
        }
    }

    private static class Tick implements Runnable {
        int left;
        final CountdownListener listener;

        Tick(int seconds, CountdownListener listener) {
            this.left = Math.max(seconds, 0);
            this.listener = listener;
        }

        @Override
        public void run() {
            synchronized (CountdownTimer.class) {
                if (running == this && left == 0) {
                    running = null;
                }
            }
            listener.getResult(false, String.valueOf(left));
            if (left > 0) {
                left--;
                MAIN.postDelayed(this, 1000);
            }
        }
    }
}
