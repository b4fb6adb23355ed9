package com.megvii.meglive_sdk.listener;

/** Stand-in of the face-liveness SDK's detection callback (vendor SDK not served). */
public interface DetectCallback {
    void onDetectFinish(String token, int code, String errorMessage, String data);
}
