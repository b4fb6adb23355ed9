/*
 * Plain stand-in for the Getui push SDK (com.igexin.sdk), which can't be had: a message as
 * PushService hands it to the app's GTIntentService.
 */
package com.igexin.sdk.message;

import java.io.Serializable;

/**
 * 推送消息的公共字段
 */
public class GTPushMessage implements Serializable {

    private String appid;
    private String pkgName;
    private String clientId;

    public GTPushMessage() {
    }

    public GTPushMessage(String appid, String pkgName, String clientId) {
        this.appid = appid;
        this.pkgName = pkgName;
        this.clientId = clientId;
    }

    public String getAppid() {
        return appid;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getClientId() {
        return clientId;
    }
}
