/*
 * Holds four strings tied to a QR code operation: its type, an auth code, and a project account
 * name and password, each with a plain getter and setter.
 */
package com.fenmevo.sdk.bean;

import java.io.Serializable;

public class QrCodeResult implements Serializable {

    private String type; //二维码操作类型
    private String authCode; //认证码
    /**
     * Held as plain text in a Serializable object, so serializing this object writes it out too.
     */
    private String prjPwd; //项目密码
    private String prjAccount; //项目账户名称

    public String getAuthCode() {
        return authCode;
    }

    public String getPrjAccount() {
        return prjAccount;
    }

    public String getPrjPwd() {
        return prjPwd;
    }

    public String getType() {
        return type;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setPrjAccount(String prjAccount) {
        this.prjAccount = prjAccount;
    }

    public void setPrjPwd(String prjPwd) {
        this.prjPwd = prjPwd;
    }

    public void setType(String type) {
        this.type = type;
    }
}
