/*
 * A plain holder of three strings with no parsing of its own. data stays raw text that callers
 * decode separately.
 */
package com.fenmevo.sdk.bean;

/**
 * Answer of the scan-signing gateway: status, msg and data text.
 */
public class BackDate implements java.io.Serializable {
    /**
     * Kept as text, so a numeric status has to be compared as a string.
     */
    private String status;
    private String msg;
    private String data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
