/*
 * Callback that reports the outcome of reading the stay timeout duration.
 */
package com.fenmevo.wisdomseal.zhiyin.callback;

/**
 * getOverTime 获取停留超时时长
 */
public interface GetOverTime {
    /**
     * result says whether the read succeeded, and overTime holds the duration that was read.
     */
    void getOverTime(boolean result, int overTime);
}
