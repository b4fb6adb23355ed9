/*
 * Immutable result sent back to the page, made of a code, a message and an untyped data payload.
 * All three are set in the constructor and there are no setters, so any of them may be null.
 */
package com.fenmevo.wisdomseal.bean;

import java.io.Serializable;

/**
 * 回调页面的通用数据：code、message、data
 */
public class BaseCallbackBean implements Serializable {

    private String code;
    private String message;
    private Object data;

    public BaseCallbackBean(String code, String message, Object data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
