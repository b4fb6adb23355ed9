/*
 * Lets callers run work on the main thread or on a shared background pool through one singleton.
 */
package com.fenmevo.wisdomseal.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 主线程与后台线程执行
 */
public class ThreadManager {

    private static final ThreadManager INSTANCE = new ThreadManager();

    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * A cached pool creates threads as needed and reuses idle ones, so queued tasks are not
     * limited to a fixed thread count.
     */
    private final ExecutorService background = Executors.newCachedThreadPool(new PriorityThreadFactory(android.os.Process.THREAD_PRIORITY_BACKGROUND));

    public static ThreadManager getInstance() {
        return INSTANCE;
    }

    public void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs inline before this method returns. From any other
        // thread it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            main.post(runnable);
        }
    }

    public void runInBackground(Runnable runnable) {
        background.execute(runnable);
    }
}
