/*
 * Holds a certificate, a hash type, a digest and its signature as strings, added to whatever
 * BaseBean supplies.
 */
package com.fenmevo.sdk.bean;

//HashData是摘要签名的实体类
public class HashData extends BaseBean {
    private String certData; //证书
    private String hashType; //Hash类型
    private String hashData; //摘要数据
    private String signedData; //签名数据

    /**
     * Sets only certData; the hash type, digest and signature stay null until their setters run.
     */
    public HashData(String certData) {
        this.certData = certData;
    }

    public String getCertData() {
        return certData;
    }

    public String getHashData() {
        return hashData;
    }

    public String getHashType() {
        return hashType;
    }

    public String getSignedData() {
        return signedData;
    }

    public void setCertData(String certData) {
        this.certData = certData;
    }

    public void setHashData(String hashData) {
        this.hashData = hashData;
    }

    public void setHashType(String hashType) {
        this.hashType = hashType;
    }

    public void setSignedData(String signedData) {
        this.signedData = signedData;
    }

    /**
     * Leaves all four fields declared here null.
     */
    public HashData() {}
}
