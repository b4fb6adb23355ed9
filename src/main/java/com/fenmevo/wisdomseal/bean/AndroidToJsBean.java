/*
 * Generic serializable envelope for results sent back to the page: four string fields and a data
 * payload of type T. All accessors are plain and unchecked, and every field is null until set.
 */
package com.fenmevo.wisdomseal.bean;

import java.io.Serializable;

/**
 * 回调页面的数据：code、message、deviceType、status 和 data（T 为 data 的类型）
 */
public class AndroidToJsBean<T> implements Serializable {

    private String code;
    private String message;
    private String deviceType;
    private String status;
    /**
     * Subclasses fix T, for example to a List.
     */
    private T data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
