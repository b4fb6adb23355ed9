/*
 * Runs one shared countdown shown in a TextView. setTimeCountDown cancels any running timer,
 * stores the mode, view and listener in static fields, and starts a new timer that ticks every
 * second. Ticks render the remaining time as prefixed mm:ss when type is 1, or through
 * formatTimeLong otherwise. Finishing writes a zero label and calls the listener with 0. Because
 * all state is static, starting a new countdown replaces the previous one.
 */
package com.fenmevo.wisdomseal.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

public class TimeCountDownUtils {
    private static TextView timeTv;
    private static CountDownTimer timer;
    private static int type;
    private static timeCountDownListener countDownListener;

    public static void setTimeCountDown(int Type, TextView tv_time, long sumTime, timeCountDownListener listener) {
        // The old timer is cancelled first so that it cannot keep writing into the newly assigned
        // TextView.
        timerCancel();
        type = Type;
        timeTv = tv_time;
        timer = new MyCountDownTimer(sumTime, 1000);
        timerStart();
        countDownListener = listener;
    }

    public static class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (timeTv != null) {
                if (type == 1)
                    timeTv.setText("确认时间倒计时 " + formatTime(millisUntilFinished));
                else
                    timeTv.setText(formatTimeLong(millisUntilFinished));
            }
        }

        @Override
        public void onFinish() {
            // The final label uses the prefixed zero format for both types.
            if (timeTv != null)
                timeTv.setText("确认时间倒计时 00:00");

            if (countDownListener != null)
                countDownListener.timeListener(0);
        }
    }

    /**
     * 格式化时间
     *
     * @param mss 毫秒
     * @return mm:ss
     */
    public static String formatTime(long mss) {
        String DateTimes = null;
        // Integer division drops partial seconds, e.g. 125900 ms gives 125 s, so minutes 2 and
        // seconds 5 become "02:05". Minutes are not capped, so 6000000 ms gives "100:00".
        long totalSeconds = mss / 1000;
        int minutes = (int) (totalSeconds / 60);
        int seconds = (int) (totalSeconds % 60);
        if (minutes < 10)
            if (seconds < 10)
                DateTimes = "0" + minutes + ":" + "0" + seconds;
            else
                DateTimes = "0" + minutes + ":" + seconds;
        else {
            if (seconds < 10)
                DateTimes = minutes + ":" + "0" + seconds;
            else
                DateTimes = minutes + ":" + seconds;
        }
        return DateTimes;
    }

    /**
     * 格式化时间
     *
     * @param mss 毫秒
     * @return HH:mm:ss，不足一小时为 mm:ss
     */
    public static String formatTimeLong(long mss) {
        // For example, 3725000 ms gives 3725 s, which is 1 hour, 2 minutes and 5 seconds, shown as
        // "01:02:05". Under one hour the hours field is dropped, so 65000 ms gives "01:05".
        int totalSeconds = (int) (mss / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        if (hours > 0)
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        else
            return String.format("%02d:%02d", minutes, seconds);
    }

    public static void timerCancel() {
        if (timer != null) {
            timer.cancel();
            // Clearing the field lets timerStart do nothing once no timer is set up.
            timer = null;
        }
    }

    public static void timerStart() {
        if (timer != null)
            timer.start();
    }

    public interface timeCountDownListener {
        /**
         * onFinish always passes 0 here.
         */
        void timeListener(int i);
    }
}
