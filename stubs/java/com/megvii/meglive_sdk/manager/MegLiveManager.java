package com.megvii.meglive_sdk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.megvii.meglive_sdk.listener.DetectCallback;
import com.megvii.meglive_sdk.listener.PreCallback;

/**
 * Stand-in for the vendor face-liveness SDK (not served). There is no camera or liveness model
 * here: preDetect accepts a non-empty biz token (code 1000, else 1001), and startDetect finishes
 * with code 1000 and, as data, a JSON record of the token, host and time; the auth server decides
 * on it. Callbacks come on the main thread, as from the SDK.
 */
public class MegLiveManager {
    private static final MegLiveManager INSTANCE = new MegLiveManager();
    private final Handler main = new Handler(Looper.getMainLooper());
    private String bizToken;
    private String host;
    private int verticalDetectionType;

    public static MegLiveManager getInstance() {
        return INSTANCE;
    }

    public String getVersion() {
        return "stand-in";
    }

    public void setVerticalDetectionType(int type) {
        verticalDetectionType = type;
    }

    public void preDetect(Context context, String bizToken, String language, String host, PreCallback callback) {
        this.bizToken = bizToken;
        this.host = host;
        callback.onPreStart();
        boolean ok = bizToken != null && !bizToken.isEmpty();
        main.post(() -> callback.onPreFinish(bizToken, ok ? 1000 : 1001, ok ? "" : "BIZ_TOKEN_DENIED"));
    }

    public void startDetect(DetectCallback callback) {
        String data = "{\"bizToken\":\"" + bizToken + "\",\"host\":\"" + host + "\",\"verticalDetectionType\":"
                + verticalDetectionType + ",\"time\":" + System.currentTimeMillis() + "}";
        main.post(() -> callback.onDetectFinish(bizToken, 1000, "", data));
    }
}
