package com.fenmevo.sdk.bean.mobile;

/**
 * A downloaded device certificate: its data (Base64), the server half of its key, its algorithm
 * ("1" RSA, "2" SM2), certificate code and sign auth code.
 */
public class YXDMobileSignSomeBean implements java.io.Serializable {
    private String cerData;
    private String privateHalf;
    private String algorithm;
    private String certCode;
    private String signAuthCode;

    public String getCerData() {
        return cerData;
    }

    public void setCerData(String cerData) {
        this.cerData = cerData;
    }

    public String getPrivateHalf() {
        return privateHalf;
    }

    public void setPrivateHalf(String privateHalf) {
        this.privateHalf = privateHalf;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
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
