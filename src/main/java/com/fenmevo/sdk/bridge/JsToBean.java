/*
 * Mirrors the JSON object that the H5 page passes to JSToNative. JSToNative reads method to route
 * the call and sets suceed to true before it answers. callback names the page function that
 * receives the reply, and an empty callback means no reply is sent.
 */
package com.fenmevo.sdk.bridge;

/**
 * A call from the H5 page: method, its parameters, the callback to answer and its outcome.
 */
public class JsToBean implements java.io.Serializable {
    /**
     * goBack and refresh are handled by the screen; any other value is treated as the page's
     * result.
     */
    private String method;
    private String callback;
    private String message;
    private boolean suceed;
    /**
     * The nested parameters of the call. It stays null when the page's JSON leaves them out.
     */
    private ParamObj paramObj;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSuceed() {
        return suceed;
    }

    public void setSuceed(boolean suceed) {
        this.suceed = suceed;
    }

    public ParamObj getParamObj() {
        return paramObj;
    }

    public void setParamObj(ParamObj paramObj) {
        this.paramObj = paramObj;
    }
}
