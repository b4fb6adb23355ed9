package com.fenmevo.sdk.bridge;

/**
 * The signer the SDK works for: permanent token, account and mobile, name, ID card, sign auth
 * code, organisation code and the kind of seals listed.
 */
public class UserPermanentData implements java.io.Serializable {
    private String permanentToken;
    private String account;
    private String mobile;
    private String name;
    private String idCard;
    private String signAuthCode;
    private String orgCode;
    private String sealRelateType;

    public String getPermanentToken() {
        return permanentToken;
    }

    public void setPermanentToken(String permanentToken) {
        this.permanentToken = permanentToken;
    }

    /** The account, or the mobile where only that was given (callers write either). */
    public String getAccount() {
        return account != null && !account.isEmpty() ? account : mobile;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getSignAuthCode() {
        return signAuthCode;
    }

    public void setSignAuthCode(String signAuthCode) {
        this.signAuthCode = signAuthCode;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getSealRelateType() {
        return sealRelateType;
    }

    public void setSealRelateType(String sealRelateType) {
        this.sealRelateType = sealRelateType;
    }
}
