package azt.com.bean;

import java.io.Serializable;

/**
 * Service licence of the device-certificate gateway: its address, app id and token, the AES key of
 * biz_content, the key that signs requests and the platform key that checks them, sign type RSA or SM2.
 */
public class SafetyServicLicense implements Serializable {
    private String serviceUrl;
    private String appId;
    private String appToken;
    private String aesSecretkey;
    private String userPrikey;
    private String platPubkey;
    private String signType;

    public String getServiceUrl() {
        return serviceUrl;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppToken() {
        return appToken;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public String getAesSecretkey() {
        return aesSecretkey;
    }

    public void setAesSecretkey(String aesSecretkey) {
        this.aesSecretkey = aesSecretkey;
    }

    public String getUserPrikey() {
        return userPrikey;
    }

    public void setUserPrikey(String userPrikey) {
        this.userPrikey = userPrikey;
    }

    public String getPlatPubkey() {
        return platPubkey;
    }

    public void setPlatPubkey(String platPubkey) {
        this.platPubkey = platPubkey;
    }

    public String getSignType() {
        return signType;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }
}
