package com.fenmevo.wisdomseal.bean;

import java.io.Serializable;

/**
 * 回调页面的数据（data 为上传图片信息）
 */
public class AndroidToImageListBean implements Serializable {

    private String code;
    private String message;
    private String deviceType;
    private String status;
    private UPImage data;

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

    public UPImage getData() {
        return data;
    }

    public void setData(UPImage data) {
        this.data = data;
    }
}
