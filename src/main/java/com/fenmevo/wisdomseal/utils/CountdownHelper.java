/*
 * Runs one on-screen countdown held in static fields, so only one can be active at a time.
 * startCountdown cancels any running timer, records the display mode and target TextView, builds a
 * ViewCountdownTimer that ticks once a second and starts it, then stores the finish callback. Each
 * tick writes the remaining time into the view, as a prefixed minutes:seconds string in mode 1 or
 * through formatDuration in any other mode. onFinish writes a fixed zero text and calls the
 * callback with 0. A second startCountdown replaces the shared view, mode and callback that the
 * first one used.
 */
package com.fenmevo.wisdomseal.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 倒计时工具类
 */
public abstract class CountdownHelper {

    /**
     * Shared static state for one countdown. startCountdown cancels an earlier timer before
     * starting a new one.
     */
    private static CountDownTimer timer;
    private static TextView timerView;
    private static int timerMode;
    private static CountdownCallback callback;

    /**
     * 倒计时完成回调接口
     */
    public interface CountdownCallback {
        void onFinished(int state);
    }

    /**
     * 启动倒计时
     *
     * @param mode         模式 1-带“确认时间倒计时”前缀的 分:秒 格式，其他-时:分:秒 格式
     * @param textView     显示倒计时的控件
     * @param countTime    倒计时时长（毫秒）
     * @param countdownCallback 倒计时完成回调
     */
    public static void startCountdown(int mode, TextView textView, long countTime, CountdownCallback countdownCallback) {
        // Cancel the old timer first: the timer reads the shared static view and mode, so an old
        // timer left running would keep writing into the new view.
        stopCountdown();
        timerMode = mode;
        timerView = textView;
        // Ticks come about every 1000 ms until countTime milliseconds have passed.
        timer = new ViewCountdownTimer(countTime, 1000);
        runTimer();
        callback = countdownCallback;
    }

    /**
     * 停止倒计时
     */
    public static void stopCountdown() {
        // Does nothing when no timer is running. The view and callback fields keep their values.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 启动计时器
     */
    public static void runTimer() {
        // CountDownTimer.start always begins again from the full duration, so calling this a
        // second time restarts the count.
        if (timer != null) {
            timer.start();
        }
    }

    /**
     * 时间控件倒计时 CountDownTimer 类
     */
    public static class ViewCountdownTimer extends CountDownTimer {

        public ViewCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (timerView != null) {
                // Mode 1 example: 90500 ms left gives "确认时间倒计时 01:30".
                if (timerMode == 1) {
                    timerView.setText("确认时间倒计时 " + formatClock(millisUntilFinished));
                } else {
                    timerView.setText(formatDuration(millisUntilFinished));
                }
            }
        }

        @Override
        public void onFinish() {
            if (timerView != null) {
                // The final text is always in the mode 1 format, whatever mode was chosen.
                timerView.setText("确认时间倒计时 00:00");
            }
            if (callback != null) {
                callback.onFinished(0);
            }
        }
    }

    /**
     * 毫秒数转为 00:00 格式
     *
     * @param milliseconds 毫秒数
     * @return 格式化后的时间字符串
     */
    public static String formatClock(long milliseconds) {
        // Minutes are not wrapped at 60. For example, 3725000 ms gives second 5 and minute 62, so
        // the result is "62:05".
        int second = (int) (milliseconds / 1000 % 60);
        int minute = (int) (milliseconds / 1000 / 60);
        String minuteStr = minute < 10 ? "0" + minute : "" + minute;
        String secondStr = second < 10 ? "0" + second : "" + second;
        return minuteStr + ":" + secondStr;
    }

    /**
     * 毫秒数转成时间格式：时：分：秒
     *
     * @param millisecond 毫秒数
     * @return 格式化后的时间字符串
     */
    public static String formatDuration(long millisecond) {
        String strDuration = "";
        // Integer division drops partial seconds. For example, 3725000 ms gives 3725 s, which is
        // hour 1, minute 2, second 5, so "01:02:05". 125000 ms has no hour and gives "02:05".
        int totalSeconds = (int) (millisecond / 1000);
        int second = totalSeconds % 60;
        int minute = totalSeconds / 60 % 60;
        int hour = totalSeconds / 3600;
        if (hour > 0) {
            strDuration = String.format("%02d:%02d:%02d", hour, minute, second);
        } else {
            strDuration = String.format("%02d:%02d", minute, second);
        }
        return strDuration;
    }
}
