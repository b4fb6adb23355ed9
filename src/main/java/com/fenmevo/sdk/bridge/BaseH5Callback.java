/*
 * A plain, serializable holder for the reply sent back to the H5 page, with only getters and
 * setters.
 */
package com.fenmevo.sdk.bridge;

/**
 * Answer to the H5 page: code, the callback method to run, message and data.
 */
public class BaseH5Callback implements java.io.Serializable {
    private String code;
    /**
     * The name of the page function that should receive this reply.
     */
    private String callbackMethod;
    private String message;
    /**
     * Typed as Object, so it can hold a string or a bean. Its JSON shape depends on what is stored
     * in it.
     */
    private Object data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCallbackMethod() {
        return callbackMethod;
    }

    public void setCallbackMethod(String callbackMethod) {
        this.callbackMethod = callbackMethod;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
