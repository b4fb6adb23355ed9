/*
 * Creates plain threads whose Runnable first sets the Linux thread priority through
 * android.os.Process and then runs the task. A failure to set the priority is printed, and the
 * task still runs.
 */
package com.fenmevo.wisdomseal.utils;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

public class PriorityThreadFactory implements ThreadFactory {
    private final int priority;

    public PriorityThreadFactory(int priority) {
        this.priority = priority;
    }

    @Override
    public Thread newThread(final Runnable runable) {
        Runnable wrapper = new Runnable() {
            @Override
            public void run() {
                try {
                    // Called inside the new thread, because setThreadPriority applies to the
                    // calling thread.
                    Process.setThreadPriority(priority);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                runable.run();
            }
        };
        return new Thread(wrapper);
    }
}
