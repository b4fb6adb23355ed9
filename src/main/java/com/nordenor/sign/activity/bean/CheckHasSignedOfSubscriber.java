/*
 * Serializable value object holding one subscriber's sign-check fields: nine strings and two ints,
 * each with a plain getter and setter that do no validation or conversion.
 */
package com.nordenor.sign.activity.bean;

import java.io.Serializable;

public class CheckHasSignedOfSubscriber implements Serializable {

    private String subId;
    /**
     * isAuth is held as a String, not a boolean, so callers compare its text rather than test a
     * flag.
     */
    private String isAuth;
    private String mobileOrEmail;
    private String setSealPos;
    /**
     * sealType and version are primitive ints, so an object that never had them set reports 0,
     * while every String field reports null.
     */
    private int sealType;
    private String signMode;
    private int version;
    private String message;
    private String signKeyWord;
    private String setDatePos;
    /**
     * Unlike the other fields this one is all upper case, and its accessors getCODE and setCODE
     * keep that spelling.
     */
    private String CODE;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSignKeyWord() {
        return signKeyWord;
    }

    public void setSignKeyWord(String signKeyWord) {
        this.signKeyWord = signKeyWord;
    }

    public String getSubId() {
        return subId;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    public String getSetDatePos() {
        return setDatePos;
    }

    public void setSetDatePos(String setDatePos) {
        this.setDatePos = setDatePos;
    }

    public String getCODE() {
        return CODE;
    }

    public void setCODE(String CODE) {
        this.CODE = CODE;
    }

    public String getIsAuth() {
        return isAuth;
    }

    public void setIsAuth(String isAuth) {
        this.isAuth = isAuth;
    }

    public String getMobileOrEmail() {
        return mobileOrEmail;
    }

    public void setMobileOrEmail(String mobileOrEmail) {
        this.mobileOrEmail = mobileOrEmail;
    }

    public String getSetSealPos() {
        return setSealPos;
    }

    public void setSetSealPos(String setSealPos) {
        this.setSealPos = setSealPos;
    }

    public int getSealType() {
        return sealType;
    }

    public void setSealType(int sealType) {
        this.sealType = sealType;
    }

    public String getSignMode() {
        return signMode;
    }

    public void setSignMode(String signMode) {
        this.signMode = signMode;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
