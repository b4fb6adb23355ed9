package callback;

/**
 * Result of a public SDK call: the result text and, on success, its object (for example HashData).
 * On failure the text is JSON with "code" and "message" and the object is null.
 */
public interface SdkCallback {
    void onResult(String result, Object data);

    /** Result of a signing call: success with the signed data, or failure with its message. */
    default void getResult(boolean success, String signData, String msg) {
        if (success) {
            onResult(signData, signData);
        } else {
            com.fenmevo.sdk.common.Methods.onCallFail(this, msg);
        }
    }
}
