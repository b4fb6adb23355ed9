/*
 * Immutable pair of app id and app secret, fixed at construction with no setters; the constructor
 * stores both unchecked, null included.
 */
package com.fenmevo.sdk.data;

/**
 * The merchant keys given to registerWithAppKey.
 */
public class DefConfig implements java.io.Serializable {
    private String appId;
    private String appSecret;

    public DefConfig(String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }
}
