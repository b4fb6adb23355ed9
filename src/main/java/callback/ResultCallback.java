package callback;

/** Answer of an SDK server request: the response text, or an error message. */
public interface ResultCallback {
    void onSuccess(String result);

    void onError(String msg);
}
