package com.fenmevo.sdk.bean.mobile;

/**
 * A seal signing request: the seal, its certificate code and the sign auth code.
 */
public class YXDMobileSealSignBean implements java.io.Serializable {
    private String signId;
    private String certCode;
    private String signAuthCode;

    public String getSignId() {
        return signId;
    }

    public void setSignId(String signId) {
        this.signId = signId;
    }

    public String getCertCode() {
        return certCode;
    }

    public void setCertCode(String certCode) {
        this.certCode = certCode;
    }

    public String getSignAuthCode() {
        return signAuthCode;
    }

    public void setSignAuthCode(String signAuthCode) {
        this.signAuthCode = signAuthCode;
    }
}
