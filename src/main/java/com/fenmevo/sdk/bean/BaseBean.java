package com.fenmevo.sdk.bean;

/**
 * Common head of the SDK server's answers, {"code":"200","message":...}; code "200" is success.
 */
public class BaseBean implements java.io.Serializable {
    private String code;
    private String message;

    public boolean isSuccess() {
        return "200".equals(code);
    }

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
}
