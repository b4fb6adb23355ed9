/*
 * Serializable holder for one record of ID number, certificate and seal details, filled through
 * setters and read back through matching getters. Every field is a String with no default, so an
 * unset field reads as null, and no accessor validates or changes its value.
 */
package com.fenmevo.sdk.data;

import java.io.Serializable;

/**
 * Implementing Serializable lets instances go through Java serialization; every field is a String,
 * which is itself serializable.
 */
public class PushData implements Serializable {

    /**
     * idCard 身份证号
     */
    private  String idCard;
    /**
     * certCode 证书编码（可为空）
     */
    private  String certCode;
    /**
     * certData 证书内容
     */
    private  String certData;

    /**
     * decryptKey 解密key （如果选择的证书信息中为非空，补充该字段值进行解密）
     */
    private  String decryptKey;
    /**
     * sealCode印章编码
     */
    private  String sealCode;


    /**
     * sealName 印章名称
     * sealType 印章类型
     * algorithm 加密方式（可为空）
     */
    private  String sealName;
    private  String sealType;
    private  String algorithm;

    /**
     * sealImg 印章链接
     */
    private  String sealImg;

    /**
     * Getters return the stored reference as it is, null included.
     */
    public String getAlgorithm() {
        return algorithm;
    }

    public String getCertCode() {
        return certCode;
    }

    public String getCertData() {
        return certData;
    }

    public String getDecryptKey() {
        return decryptKey;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getSealCode() {
        return sealCode;
    }

    public String getSealImg() {
        return sealImg;
    }

    public String getSealName() {
        return sealName;
    }

    public String getSealType() {
        return sealType;
    }

    /**
     * Setters overwrite the field unconditionally, so null or empty values are accepted and
     * replace any earlier value.
     */
    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public void setCertCode(String certCode) {
        this.certCode = certCode;
    }

    public void setCertData(String certData) {
        this.certData = certData;
    }

    public void setDecryptKey(String decryptKey) {
        this.decryptKey = decryptKey;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setSealCode(String sealCode) {
        this.sealCode = sealCode;
    }

    public void setSealImg(String sealImg) {
        this.sealImg = sealImg;
    }

    public void setSealName(String sealName) {
        this.sealName = sealName;
    }

    public void setSealType(String sealType) {
        this.sealType = sealType;
    }
}
