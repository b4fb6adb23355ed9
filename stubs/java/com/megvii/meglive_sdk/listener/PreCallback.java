package com.megvii.meglive_sdk.listener;

/** Stand-in of the face-liveness SDK's preparation callback (vendor SDK not served). */
public interface PreCallback {
    void onPreStart();

    void onPreFinish(String token, int code, String errorMessage);
}
