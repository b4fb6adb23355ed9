/*
 * Serializable holder for the decrypting user's name and the certificate's details, with plain
 * accessors. Every value, including the validity times, is kept as an unparsed String and is null
 * until set.
 */
package com.fenmevo.sdk.data;

/**
 * Result of smart decryption handed to the caller: who and which certificate decrypted.
 */
public class DecryptionResult implements java.io.Serializable {
    private String userName;
    private String certUser;
    private String certType;
    private String algorithm;
    private String certNumber;
    private String certIssuer;
    private String certSubject;
    /**
     * The validity start, and certEndTime below, are carried as text, and no date format is
     * checked or parsed here.
     */
    private String certStartTime;
    private String certEndTime;

    /**
     * Accessors copy nothing and check nothing: a setter stores the reference it receives, null
     * included, and the getter returns it as is.
     */
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCertUser() {
        return certUser;
    }

    public void setCertUser(String certUser) {
        this.certUser = certUser;
    }

    public String getCertType() {
        return certType;
    }

    public void setCertType(String certType) {
        this.certType = certType;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public String getCertNumber() {
        return certNumber;
    }

    public void setCertNumber(String certNumber) {
        this.certNumber = certNumber;
    }

    public String getCertIssuer() {
        return certIssuer;
    }

    public void setCertIssuer(String certIssuer) {
        this.certIssuer = certIssuer;
    }

    public String getCertSubject() {
        return certSubject;
    }

    public void setCertSubject(String certSubject) {
        this.certSubject = certSubject;
    }

    public String getCertStartTime() {
        return certStartTime;
    }

    public void setCertStartTime(String certStartTime) {
        this.certStartTime = certStartTime;
    }

    public String getCertEndTime() {
        return certEndTime;
    }

    public void setCertEndTime(String certEndTime) {
        this.certEndTime = certEndTime;
    }
}
