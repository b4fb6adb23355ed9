/*
 * Callback that reports the outcome of reading the stamping timeout setting.
 */
package com.fenmevo.wisdomseal.zhiyin.callback;

/**
 * getPressAlarm 获取盖章超时时间
 */
public interface GetPressAlarm {

    /**
     * result says whether the read succeeded, and alarm holds the timeout value that was read.
     */
    void getPressAlarm(boolean result, int alarm);
}
