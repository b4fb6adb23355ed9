/*
 * Receives the outcome of an HttpSender request: the result text, an error, a cancellation, then
 * completion.
 */
package com.nordenor.sign.tool;

import org.xutils.common.Callback;

/**
 * http事件监听回调接口
 */
public interface OnHttpResListener {
    /**
     * 操作成功触发的监听事件
     */
    void onSuccess(String result);

    void onError(Throwable ex, boolean isOnCallback);

    void onCancelled(Callback.CancelledException cex);

    void onFinished(String name);

}
