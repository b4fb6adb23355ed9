/*
 * Drives a verification-code countdown on a text view or button. start runs CountdownRunnable on a
 * new thread, which once a second posts the seconds left to a main-looper Handler. The handler
 * shows "Ns" and disables clicks, and on 0 restores the label and clickability. destroy sets the
 * stopped flag, so the worker posts a final 0 and exits, and it drops pending messages.
 */
package app.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;
import android.widget.TextView;

/**
 * 倒计时辅助类
 */

public class CountdownTimer {

    public class CountdownRunnable implements Runnable {

        @Override
        public void run() {
            // The worker sleeps before each send, so the first message arrives after one second
            // carrying 60, and the 61st, about 61 seconds in, carries 0 and resets the view. An
            // interrupted sleep leaves i unchanged, so that second is repeated.
            int i = 0;
            while (i <= 60) {
                if (stopped == false) {
                    try {
                        Thread.sleep(1000);
                        Bundle bundle = new Bundle();
                        bundle.putInt("time", 60 - i);
                        Message message = new Message();
                        message.setData(bundle);
                        message.what = 200;
                        handler.sendMessage(message);
                        i++;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    // On a stop request the worker posts a single 0 so the view resets at once,
                    // then ends the thread.
                    Bundle bundle = new Bundle();
                    bundle.putInt("time", 0);
                    Message message = new Message();
                    message.setData(bundle);
                    message.what = 200;
                    handler.sendMessage(message);
                    break;

                }
            }
        }
    }

    /**
     * Set by setStopped from the caller's thread and read by the worker thread on each loop pass.
     */
    private Boolean stopped = false;
    private Context context;
    private TextView textView;
    /**
     * Used in place of textView when textView is null; the constructor sets only textView.
     */
    private Button button;
    private CountdownRunnable task;

    private Handler handler;


    public CountdownTimer(Context ctx, TextView tv) {
        context = ctx;
        textView = tv;
        initHandler();

    }

    private void initHandler() {
        // The guard makes setup run once; start relies on the task built here.
        if (handler != null) {
            return;
        }
        task = new CountdownRunnable();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 200) {
                    int secondsLeft = msg.getData().getInt("time");
                    if (secondsLeft == 0) {
                        if (textView == null) {
                            button.setText("获取验证码");
                            button.setClickable(true);
                        } else {
                            textView.setText("获取验证码");
                            textView.setClickable(true);
                        }
                    } else {
                        if (textView == null) {

                            button.setText(secondsLeft + "s");
                            button.setClickable(false);
                        } else {
                            textView.setText(secondsLeft + "s");
                            textView.setClickable(false);
                        }
                    }
                }
            }
        };
    }

    public void destroy() {
        LogUtils.logInfo("==============UpdateCountTime destory============");
        setStopped(true);
        if (task != null) {
            handler.removeCallbacks(task);
            // Code 200 is the countdown tick posted by the worker; removing it drops ticks not yet
            // delivered.
            handler.removeMessages(200);
            handler.removeCallbacksAndMessages("");
        }

    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    /**
     * The loop counter lives inside run, so each call counts down from 60 on its own thread.
     * stopped is not reset here, so after setStopped(true) a new start posts 0 at once unless
     * setStopped(false) is called first.
     */
    public void start() {

        new Thread(task).start();


    }
}
