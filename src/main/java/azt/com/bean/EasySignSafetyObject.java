/*
 * Carries every input of an EasySignSafetyAPI call as a mutable bean. Callers set only the fields
 * their call reads and leave the rest at null or 0. Serializable lets it travel in an Intent or
 * Bundle. No setter checks or converts its value, so the meaning of each field rests with the API
 * method that reads it.
 */
package azt.com.bean;

import java.io.Serializable;

/**
 * Input of every EasySignSafetyAPI call: user and gateway account, the content to sign, hash, encrypt or
 * verify, and its options. certAlgm: 0 SM2, 1 RSA; encryptType: 1 AES, 2 3DES; hashType: 1 MD5, 2 SHA-1,
 * 3 SHA-256, 4 SM3; 400 marks a value not set.
 */
public class EasySignSafetyObject implements Serializable {
    private String userId;
    private String userName;
    private String idNumber;
    private String accout;
    private String password;
    private String accessPwd;
    private String keyPassword;
    private String businessId;
    private String serviceUrl;
    private String version;
    private String osVersion;
    private String ip;
    private String mac;
    private String deviceId;
    private String deviceName;
    private String revokeReason;
    /**
     * An int field would default to 0, which means SM2. Starting at 400 keeps an unset algorithm
     * from reading as SM2.
     */
    private int certAlgm = 400;
    private String certBaseStr;
    /**
     * content and contentLength are set separately, and nothing here keeps contentLength equal to
     * content.length, so callers must set both.
     */
    private byte[] content;
    private int contentLength;
    /**
     * hashType has no 400 default. An unset hashType reads 0, which is none of the listed types 1
     * to 4.
     */
    private int hashType;
    /**
     * signType also starts at 0 when not set.
     */
    private int signType;
    private String signedValue;
    private String encryptionValue;
    /**
     * Starts at the not-set mark 400, so a caller that never calls setEncryptType can be told
     * apart from 1 (AES) or 2 (3DES).
     */
    private int encryptType = 400;
    private String key1;
    private String iv;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getAccout() {
        return accout;
    }

    public void setAccout(String accout) {
        this.accout = accout;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAccessPwd() {
        return accessPwd;
    }

    public void setAccessPwd(String accessPwd) {
        this.accessPwd = accessPwd;
    }

    public String getKeyPassword() {
        return keyPassword;
    }

    public void setKeyPassword(String keyPassword) {
        this.keyPassword = keyPassword;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getRevokeReason() {
        return revokeReason;
    }

    public void setRevokeReason(String revokeReason) {
        this.revokeReason = revokeReason;
    }

    public int getCertAlgm() {
        return certAlgm;
    }

    /**
     * Accepts any int without a range check. Values other than 0, 1 and 400 pass straight through
     * to the API.
     */
    public void setCertAlgm(int certAlgm) {
        this.certAlgm = certAlgm;
    }

    public String getCertBaseStr() {
        return certBaseStr;
    }

    public void setCertBaseStr(String certBaseStr) {
        this.certBaseStr = certBaseStr;
    }

    /**
     * Returns the stored array itself, so changes made through it alter this object's content.
     */
    public byte[] getContent() {
        return content;
    }

    /**
     * Stores the caller's array reference, not a copy. Later changes to that array show through
     * here.
     */
    public void setContent(byte[] content) {
        this.content = content;
    }

    public int getContentLength() {
        return contentLength;
    }

    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }

    public int getHashType() {
        return hashType;
    }

    public void setHashType(int hashType) {
        this.hashType = hashType;
    }

    public int getSignType() {
        return signType;
    }

    public void setSignType(int signType) {
        this.signType = signType;
    }

    public String getSignedValue() {
        return signedValue;
    }

    public void setSignedValue(String signedValue) {
        this.signedValue = signedValue;
    }

    public String getEncryptionValue() {
        return encryptionValue;
    }

    public void setEncryptionValue(String encryptionValue) {
        this.encryptionValue = encryptionValue;
    }

    public int getEncryptType() {
        return encryptType;
    }

    public void setEncryptType(int encryptType) {
        // Like setCertAlgm, this setter does no range check.
        this.encryptType = encryptType;
    }

    public String getKey1() {
        return key1;
    }

    public void setKey1(String key1) {
        this.key1 = key1;
    }

    public String getIv() {
        return iv;
    }

    public void setIv(String iv) {
        this.iv = iv;
    }
}
