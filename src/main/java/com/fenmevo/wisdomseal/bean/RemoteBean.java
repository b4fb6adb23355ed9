/*
 * Holds a remote-seal approval message. code and msg are strings, and operateResult is an int that
 * reads 0 when absent. data is an untyped Object that the reader must check and cast. Every field
 * is set through a setter.
 */
package com.fenmevo.wisdomseal.bean;

import java.io.Serializable;

/**
 * 远程盖章审批消息（WebSocket 推送及接口返回）
 */
public class RemoteBean implements Serializable {

    private String code;
    private String msg;
    private int operateResult;
    private Object data;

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

    public int getOperateResult() {
        return operateResult;
    }

    public void setOperateResult(int operateResult) {
        this.operateResult = operateResult;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
