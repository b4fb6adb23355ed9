/*
 * Serializable bean holding three initialisation values: an app id, a callback URL and a service
 * number. Each has a plain getter and setter. None is checked, so any of them may be null or empty
 * when read.
 */
package com.fenmevo.sdk.bridge.callback;

public class InitCallback extends com.fenmevo.sdk.bridge.param.BaseParamObj {

    private String appId;
    private String callbackUrl;
    private String serviceNo;

    public String getAppId() {
        return appId;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public String getServiceNo() {
        return serviceNo;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public void setServiceNo(String serviceNo) {
        this.serviceNo = serviceNo;
    }

}
