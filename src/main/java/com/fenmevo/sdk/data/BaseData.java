package com.fenmevo.sdk.data;

import android.text.TextUtils;

import com.fenmevo.sdk.common.YxdSDKManager;

/**
 * Addresses of the SDK server. They hang on the server URL given to registerWithAppKey, or on
 * the default server when none was given.
 */
public class BaseData {

    /** The SDK server used when registerWithAppKey gave none. */
    public static final String DEFAULT_SERVER = "https://yxd-sdk.example";

    /** The scan-signing gateway (methods getScanQRSignData, saveScanQRSignData). */
    public static final String BASE_URL = DEFAULT_SERVER + "/yxd/gateway";

    private static String server() {
        String serverUrl = YxdSDKManager.getInstance().getServerUrl();
        return TextUtils.isEmpty(serverUrl) ? DEFAULT_SERVER : serverUrl;
    }

    public static String getUserInfoURL() {
        return server() + "/yxd/user/info";
    }

    public static String getVeritySignPwdURL() {
        return server() + "/yxd/signPwd/verify";
    }

    public static String getSetSignPwdURL() {
        return server() + "/yxd/signPwd/set";
    }

    public static String getModifySignPwdURL() {
        return server() + "/yxd/signPwd/modify";
    }

    public static String getFindSignPwdURL() {
        return server() + "/yxd/signPwd/find";
    }

    public static String getSmsCodeUrl() {
        return server() + "/yxd/sms/send";
    }

    public static String getTokenURL() {
        return server() + "/yxd/auth/apply";
    }

    public static String getFaceStatusURL() {
        return server() + "/yxd/auth/result";
    }

    public static String getCertApplyURL() {
        return server() + "/yxd/cert/apply";
    }

    public static String getCertDownloadURL() {
        return server() + "/yxd/cert/download";
    }

    public static String getDeviceCertDnURL() {
        return server() + "/yxd/cert/dn";
    }

    public static String getEncryptCertListURL() {
        return server() + "/yxd/cert/encryptList";
    }

    public static String getMobileSignURL() {
        return server() + "/yxd/cert/sign";
    }

    public static String getSealURL() {
        return server() + "/yxd/seal/list";
    }

    public static String getSealDetailURL() {
        return server() + "/yxd/seal/detail";
    }

    public static String getSubAvailableNumURL() {
        return server() + "/yxd/package/subtract";
    }

    public static String getCheckTokenURL() {
        return server() + "/yxd/token/check";
    }

    /** Fetches the data of a sign auth code: hashes to sign, decryption data. */
    public static String getAuthCodeDataURL() {
        return server() + "/yxd/authCode/data";
    }

    /** Pushes a result for a sign auth code: certificate, signed data, revoke or cancel. */
    public static String getAuthCodePushURL() {
        return server() + "/yxd/authCode/push";
    }

    public static String getSignAuthCodeURL() {
        return server() + "/yxd/authCode/apply";
    }

    public static String getProjectUrl() {
        return server() + "/yxd/project/info";
    }
}
