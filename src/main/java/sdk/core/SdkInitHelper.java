package sdk.core;

import android.app.Application;

/** Keeps the application given to YxdSDKManager.initSDK for SDK helpers that get no context. */
public class SdkInitHelper {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }
}
