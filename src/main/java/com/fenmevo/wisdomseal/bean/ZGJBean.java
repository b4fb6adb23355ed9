/*
 * Holds the result of one command sent through the seal SDK, as six string fields set through
 * setters. status, errorCode and code are kept as separate strings, and this class does not decide
 * success from them. Callers read whichever fields the command fills, and the others stay null.
 */
package com.fenmevo.wisdomseal.bean;

import java.io.Serializable;

/**
 * 智能印章 SDK（TTCBLEManage）指令返回的结果
 */
public class ZGJBean implements Serializable {

    private String status;
    private String errorCode;
    private String code;
    private String msg;
    private String content;
    private String certData;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCertData() {
        return certData;
    }

    public void setCertData(String certData) {
        this.certData = certData;
    }
}
