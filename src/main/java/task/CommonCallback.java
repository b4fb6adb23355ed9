/*
 * Callbacks for a task's success, error or cancellation, plus a completion notice.
 */
package task;

import org.xutils.common.Callback;

public interface CommonCallback {

    void onSuccess(Object result);

    void onError(Throwable ex, boolean isCallbackError);

    void onCancelled(Callback.CancelledException cex);

    void onFinished();
}
