/*
 * Serializable bean for the result of a seal key check, filled through setters and read through
 * getters with nothing in between. Unset numeric fields read as 0 and alarm reads as false, so a
 * fresh instance looks the same as a reply that really carried those values.
 */
package com.fenmevo.wisdomseal.zhiyin.api;

import java.io.Serializable;

/**
 * 印章密钥校验的返回：状态、说明、固件版本、电量、是否有告警
 */
public class ResponseCheckData implements Serializable {

    private int status;
    private String message;
    private String version;
    private int battery;
    private boolean alarm;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public boolean isAlarm() {
        return alarm;
    }

    public void setAlarm(boolean alarm) {
        this.alarm = alarm;
    }
}
