package callback;

import org.xutils.common.Callback;

/** Events of one HttpSender request; onFinished comes last, after success, error or cancel. */
public interface HttpCallback {
    void onSuccess(String result);

    void onError(Throwable ex, boolean isOnCallback);

    void onCancelled(Callback.CancelledException cex);

    default void onProgress(String progressInfo) {
    }

    default void onFinished(String finished) {
    }
}
