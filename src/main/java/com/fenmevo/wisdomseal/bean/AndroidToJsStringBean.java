package com.fenmevo.wisdomseal.bean;

import java.io.Serializable;

/**
 * 回调页面的数据（data 为字符串）
 */
public class AndroidToJsStringBean implements Serializable {

    private String code;
    private String message;
    private String deviceType;
    private String status;
    private String data;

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

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
