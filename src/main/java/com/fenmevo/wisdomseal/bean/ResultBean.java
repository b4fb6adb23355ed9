/*
 * Minimal server reply with only code and msg, both strings that stay null until set.
 */
package com.fenmevo.wisdomseal.bean;

import java.io.Serializable;

/**
 * 服务端通用返回：code、msg
 */
public class ResultBean implements Serializable {

    private String code;
    private String msg;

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
}
