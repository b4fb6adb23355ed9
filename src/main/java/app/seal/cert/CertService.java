/*
 * Builds signed JSON request bodies for certificate application and download, willingness
 * authentication, seal listing, user lookup, signing and usage deduction, then posts each one
 * through HttpSender and passes the raw response text or an error string to a ResultCallback.
 * Certificate application runs in two steps: applyMobileSeal asks the on-device SDK for key
 * material, and its callback then calls applyDeviceCert, which uploads the certificate request and
 * the private key. Every builder reads the appId and permanent token from the SDK manager
 * singleton, and all of them share one SecureRandom for nonces. In each method the "sign" field is
 * put last, because signJson only receives the fields put before it. No call returns a value
 * except the builders and parseCodeMessage; every result arrives later through the callback.
 */
package app.seal.cert;

import android.app.Activity;
import android.content.Context;

import azt.com.aztmobilesslsdk.AZTMobileInterface;
import azt.com.aztmobilesslsdk.EasySignSafetyAPI;
import azt.com.mobile_interface.ApplyMobileSealResult;

import com.alibaba.fastjson.JSONObject;
import com.fenmevo.sdk.common.Constants;
import com.fenmevo.sdk.common.YxdSDKManager;
import com.fenmevo.sdk.data.BaseData;
import com.fenmevo.sdk.data.YxdSdkMobileSSLData;
import com.fenmevo.sdk.tools.HttpSender;

import java.security.SecureRandom;

import org.json.JSONException;
import org.xutils.common.Callback;

import app.util.CryptoUtils;
import app.util.DeviceIdUtils;
import app.util.LogUtils;
import app.util.SignUtils;
import app.util.StringUtil;
import callback.HttpCallback;
import callback.ResultCallback;

/**
 * Declared abstract and holding only static members, so it works as a holder of static request
 * helpers and is never used as an instance.
 */
public abstract class CertService {

    /**
     * One generator shared by every builder for the nonce field. Each use draws nextInt(1000000),
     * a value from 0 to 999999 sent as unpadded decimal text, so 42 goes out as "42" and not
     * "000042".
     */
    private static final SecureRandom NONCE_RANDOM = new SecureRandom();

    // ===== 证书相关行为 =====

    public static void applyMobileSeal(final Activity activity, Integer type, String bizId, final String platform, final int platformId, final int applyCertType, final ResultCallback callback) {
        // Passing null as userVerityData makes applyDeviceCert fall back to the permanent token
        // with userVerityType "2".
        applyMobileSealFull(activity, type, null, bizId, platform, platformId, applyCertType, callback);
    }

    public static void applyMobileSealFull(final Activity activity, final Integer type, final String userVerityData,
                                           final String bizId, final String platform, final int platformId,
                                           final int applyCertType, final ResultCallback callback) {
        LogUtils.logInfo("certApply " + "certType:" + platformId + " certReq:" + applyCertType);
        // The SDK creates the key material on the device and answers through getResult. The
        // success flag and message are not read here; only a null array is treated as failure.
        EasySignSafetyAPI.applyMobileSeal(activity, platformId, new ApplyMobileSealResult() {
            @Override
            public void getResult(boolean success, String message, String[] strings) {
                if (strings == null) {
                    callback.onError("申请失败！");
                    return;
                }
                try {
                    // Index 0 is stored as the current certificate before anything is uploaded,
                    // index 1 is the private key and index 2 the certificate request. An array
                    // shorter than three throws ArrayIndexOutOfBoundsException, which the catch
                    // below reports through onError.
                    YxdSdkMobileSSLData.setCert(strings[0]);
                    String privateKey = strings[1];
                    String certReq = strings[2];
                    // 类型为 2 时合并私钥并加密后上送
                    if (type.intValue() == 2) {
                        String mergedKey = AZTMobileInterface.mergePrivateKey(strings[0], privateKey);
                        privateKey = CryptoUtils.encryptString(mergedKey);
                    }
                    // The network step is reached only on this success path, so callback hears
                    // either from the catch below or from applyDeviceCert's HTTP result.
                    applyDeviceCert(userVerityData, activity, type, bizId, platform, certReq, privateKey, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.logInfo("certApply Exception:" + e);
                    // The method name is joined to the exception message without a separator, for
                    // example "applyMobileSeal" followed directly by the index error text.
                    callback.onError("applyMobileSeal" + e.getMessage());
                }
            }
        });
    }

    // ===== 请求参数构建 =====

    /** 构建含 userVerityType=2 和 deviceId 的基础 JSONObject */
    private static JSONObject buildBaseParams(Activity activity) {
        // downloadCert uses this when it is given no explicit verification data. When the SDK
        // reports an auth token, userVerityData is left out but userVerityType is still "2".
        // timestamp and businessNo each read the clock separately, so they can differ by a
        // millisecond.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("version", "1.0");
        jsonObject.put("appId", YxdSDKManager.getInstance().getAppId());
        jsonObject.put("timestamp", System.currentTimeMillis());
        jsonObject.put("nonce", NONCE_RANDOM.nextInt(1000000) + "");
        if (!YxdSDKManager.getInstance().isAuthToken()) {
            jsonObject.put("userVerityData", YxdSDKManager.getInstance().getPermanentToken());
        }
        jsonObject.put("userVerityType", "2");
        // A fixed prefix, the current milliseconds and a random suffix make a new business number
        // for each request.
        jsonObject.put("businessNo", "AZTYXD" + System.currentTimeMillis() + StringUtil.generateRandomSuffix());
        jsonObject.put("deviceId", DeviceIdUtils.getDeviceId(activity));
        return jsonObject;
    }

    /** 构建含显式 userVerityData 和 userVerityType 的基础 JSONObject */
    private static JSONObject buildVerityParams(Activity activity, String userVerityData, String userVerifyType) {
        // Has the same fields as buildBaseParams, but the caller supplies the verification data
        // and its type; downloadCert calls it with type "1".
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("version", "1.0");
        jsonObject.put("appId", YxdSDKManager.getInstance().getAppId());
        jsonObject.put("timestamp", System.currentTimeMillis());
        jsonObject.put("nonce", NONCE_RANDOM.nextInt(1000000) + "");
        jsonObject.put("userVerityData", userVerityData);
        jsonObject.put("userVerityType", userVerifyType);
        jsonObject.put("businessNo", "AZTYXD" + System.currentTimeMillis() + StringUtil.generateRandomSuffix());
        jsonObject.put("deviceId", DeviceIdUtils.getDeviceId(activity));
        return jsonObject;
    }

    /** 构建含显式 userVerityData 和 userVerityType，可选 deviceId 的 JSONObject */
    private static JSONObject buildVerityParamsWithDevice(Activity activity, String userVerityData, String userVerifyType, boolean includeDeviceId) {
        // Adds no businessNo, and adds deviceId only when includeDeviceId is true.
        // queryEncryptCertList and subtractAvailableNum both pass false.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("version", "1.0");
        jsonObject.put("appId", YxdSDKManager.getInstance().getAppId());
        jsonObject.put("timestamp", System.currentTimeMillis());
        jsonObject.put("nonce", NONCE_RANDOM.nextInt(1000000) + "");
        jsonObject.put("userVerityData", userVerityData);
        jsonObject.put("userVerityType", userVerifyType);
        if (includeDeviceId) {
            jsonObject.put("deviceId", DeviceIdUtils.getDeviceId(activity));
        }
        return jsonObject;
    }

    /** 构建基于 permanentToken 的 JSONObject，可选 deviceId */
    private static JSONObject buildPermanentTokenParams(Activity activity, boolean includeDeviceId) {
        // Permanent-token variant without businessNo. subtractAvailableNum calls it with
        // includeDeviceId false, so deviceId is never sent on that path.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("version", "1.0");
        jsonObject.put("appId", YxdSDKManager.getInstance().getAppId());
        jsonObject.put("timestamp", System.currentTimeMillis());
        jsonObject.put("nonce", NONCE_RANDOM.nextInt(1000000) + "");
        if (!YxdSDKManager.getInstance().isAuthToken()) {
            jsonObject.put("userVerityData", YxdSDKManager.getInstance().getPermanentToken());
        }
        jsonObject.put("userVerityType", "2");
        if (includeDeviceId) {
            jsonObject.put("deviceId", DeviceIdUtils.getDeviceId(activity));
        }
        return jsonObject;
    }

    /** 短信意愿认证结果查询 */
    public static void querySmsAuthResult(final Activity activity, final String smsCode, final String bizId, final ResultCallback callback) {
        // authType "3" marks the SMS result query. A failure while the object is filled is only
        // printed, and the request is still sent with the fields put before the failure.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appId", YxdSDKManager.getInstance().getAppId());
            jsonObject.put("authType", "3");
            jsonObject.put("smsCode", smsCode);
            jsonObject.put("systemId", "113");
            jsonObject.put("bizId", bizId);
            jsonObject.put("nonce", NONCE_RANDOM.nextInt(1000000) + "");
            jsonObject.put("timestamp", System.currentTimeMillis());
            jsonObject.put("version", "1.0");
            // Must stay the last put: any field added after this line is not part of what signJson
            // receives.
            jsonObject.put("sign", SignUtils.signJson(jsonObject));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String smsQuery = jsonObject.toString();
        // The hooks map the same way in every sender in this class. onSuccess forwards the raw
        // response text, onError and onCancelled both become callback.onError with the exception's
        // toString, and progress is ignored.
        HttpSender httpSender = new HttpSender(BaseData.getFaceStatusURL(), "意愿认证结果查询", smsQuery, activity, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callback.onError(ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                callback.onError(cex.toString());
            }

            @Override
            public void onProgress(String progressInfo) {}
        });
        // send only starts the request; the method returns before any hook runs.
        httpSender.send(HttpSender.HttpMode.AZT);
    }

    public static void queryCertDetail(final Activity activity, final JSONObject jsonObject, final ResultCallback callback) {
        // Signs the caller's object in place, so the passed JSONObject gains a "sign" key.
        // fastjson's put declares no checked exception, so no try is needed. A second call on the
        // same object would sign a body that already contains the earlier sign.
        jsonObject.put("sign", SignUtils.signJson(jsonObject));
        String applyInfo = jsonObject.toString();
        // Posts to the same URL as downloadCert.
        HttpSender httpSender = new HttpSender(BaseData.getCertDownloadURL(), "查询详情", applyInfo, activity, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callback.onError(ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                callback.onError(cex.toString());
            }

            @Override
            public void onProgress(String progressInfo) {}
        });
        httpSender.send(HttpSender.HttpMode.AZT);
    }

    public static void downloadCert(Activity activity, Integer type, String bizId, String platform,
                                    String userVerifyType, String signAuthCode, String userVerityData, ResultCallback callback) {
        JSONObject jsonObject;
        // A non-empty userVerityData is sent with type "1". Null or empty falls back to
        // buildBaseParams and its permanent-token handling with type "2".
        if (!StringUtil.isEmpty(userVerityData)) {
            jsonObject = buildVerityParams(activity, userVerityData, "1");
        } else {
            jsonObject = buildBaseParams(activity);
        }
        try {
            jsonObject.put("codeVerityType", userVerifyType);
            jsonObject.put("bizId", bizId);
            // type is put as the Integer object, so it serializes as a JSON number, while
            // applyDeviceCert sends type as a string.
            jsonObject.put("type", type);
            jsonObject.put("signId", platform);
            // Only null skips authCode; an empty string is still sent and signed.
            if (signAuthCode != null) {
                jsonObject.put("authCode", signAuthCode);
            }
            jsonObject.put("sign", SignUtils.signJson(jsonObject));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String applyInfo = jsonObject.toString();
        HttpSender httpSender = new HttpSender(BaseData.getCertDownloadURL(), "下载证书", applyInfo, activity, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callback.onError(ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                callback.onError(cex.toString());
            }

            @Override
            public void onProgress(String progressInfo) {}
        });
        httpSender.send(HttpSender.HttpMode.AZT);
    }

    /** 简化版下载证书（signAuthCode 和 userVerityData 传 null） */
    public static void downloadCertSimple(Activity activity, Integer type, String bizId, String platform,
                                          String userVerifyType, ResultCallback callback) {
        // With userVerityData null, the body always comes from buildBaseParams, and no authCode
        // key is added.
        downloadCert(activity, type, bizId, platform, userVerifyType, null, null, callback);
    }

    /** 查询一信盾证书DN */
    public static void queryCertDn(final Activity activity, String certType, final ResultCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // certType goes out as typeCode with type fixed at "1". There are no user verification
            // or device fields, so the request carries only app-level data and the given code.
            jsonObject.put("appId", YxdSDKManager.getInstance().getAppId());
            jsonObject.put("typeCode", certType);
            jsonObject.put("type", "1");
            jsonObject.put("nonce", NONCE_RANDOM.nextInt(1000000) + "");
            jsonObject.put("timestamp", System.currentTimeMillis());
            jsonObject.put("version", "1.0");
            jsonObject.put("sign", SignUtils.signJson(jsonObject));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String applyInfo = jsonObject.toString();
        HttpSender httpSender = new HttpSender(BaseData.getDeviceCertDnURL(), "一信盾证书DN获取", applyInfo, activity, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callback.onError(ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                callback.onError(cex.toString());
            }

            @Override
            public void onProgress(String progressInfo) {}
        });
        httpSender.send(HttpSender.HttpMode.AZT);
    }

    /** 获取加解密证书信息 */
    public static void queryEncryptCertList(final Activity activity, String accessToken, final ResultCallback callback) {
        LogUtils.logInfo("============查询加解密证书==========");
        // accessToken is sent as userVerityData with type "2", with no deviceId and no businessNo.
        JSONObject jsonObject = buildVerityParamsWithDevice(activity, accessToken, "2", false);
        try {
            jsonObject.put("sign", SignUtils.signJson(jsonObject));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String applyInfo = jsonObject.toString();
        HttpSender httpSender = new HttpSender(BaseData.getEncryptCertListURL(), "获取加密证书信息", applyInfo, activity, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callback.onError(ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                callback.onError(cex.toString());
            }

            @Override
            public void onProgress(String progressInfo) {}
        });
        httpSender.send(HttpSender.HttpMode.AZT);
    }

    /**
     * 人脸意愿认证结果查询
     *
     * @param activity     上下文
     * @param megLiveData  人脸识别数据
     * @param bizId        业务流水号
     * @param callback     返回处理
     */
    public static void queryFaceAuthResult(final Activity activity, final String megLiveData,
                                           final String bizId, final ResultCallback callback) {
        // authType "4" marks the face result query, posted to the same URL as querySmsAuthResult.
        // smsCode is sent as an empty string, and megLiveData carries the face data.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appId", YxdSDKManager.getInstance().getAppId());
            jsonObject.put("authType", "4");
            jsonObject.put("megLiveData", megLiveData);
            jsonObject.put("bizId", bizId);
            jsonObject.put("systemId", "113");
            jsonObject.put("smsCode", "");
            jsonObject.put("nonce", NONCE_RANDOM.nextInt(1000000) + "");
            jsonObject.put("timestamp", System.currentTimeMillis());
            jsonObject.put("version", "1.0");
            jsonObject.put("sign", SignUtils.signJson(jsonObject));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String queryInfo = jsonObject.toString();
        HttpSender httpSender = new HttpSender(BaseData.getFaceStatusURL(), "意愿认证结果查询", queryInfo, activity, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callback.onError(ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                callback.onError(cex.toString());
            }

            @Override
            public void onProgress(String progressInfo) {}
        });
        httpSender.send(HttpSender.HttpMode.AZT);
    }

    /**
     * 构建基于 permanentToken 的公共请求参数
     */
    public static JSONObject buildUserVerityParams() {
        // Unlike buildPermanentTokenParams, this always puts the permanent token, whatever
        // isAuthToken returns, and adds no sign, deviceId or businessNo. Callers sign the result
        // themselves, as mobileSign does.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("version", "1.0");
        jsonObject.put("appId", YxdSDKManager.getInstance().getAppId());
        jsonObject.put("timestamp", System.currentTimeMillis());
        jsonObject.put("nonce", NONCE_RANDOM.nextInt(1000000) + "");
        jsonObject.put("userVerityData", YxdSDKManager.getInstance().getPermanentToken());
        jsonObject.put("userVerityType", "2");
        return jsonObject;
    }

    /**
     * 获取电子印章列表
     */
    public static void querySealList(Context context, JSONObject jsonObject, final ResultCallback callback) {
        // Sends the object exactly as given and adds no sign, so any signing has to happen before
        // this call.
        String data = jsonObject.toString();
        HttpSender httpSender = new HttpSender(BaseData.getSealURL(), "获取电子印章列表", data, context, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callback.onError(ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                callback.onError(cex.toString());
            }

            @Override
            public void onProgress(String progressInfo) {}
        });
        httpSender.send(HttpSender.HttpMode.AZT);
    }

    // ===== 意愿认证 =====

    /** 申请意愿认证（authType 3，带手机号和银行卡号） */
    public static void requestWillingAuth(final Activity activity, String name, String mobile,
                                          String bankCardNo, ResultCallback callback) {
        // authType "3" sends the idCard from token auth together with the caller's name, mobile
        // and bank card. A failure while filling reports "getToken:" plus the exception and
        // returns without sending, unlike the query methods, which send anyway.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appId", YxdSDKManager.getInstance().getAppId());
            jsonObject.put("authType", "3");
            jsonObject.put("idCard", YxdSDKManager.getTokenAuth().getIdCard());
            jsonObject.put("name", name);
            jsonObject.put("mobile", mobile);
            jsonObject.put("bankCardNo", bankCardNo);
            jsonObject.put("provideAuthPage", "1");
            jsonObject.put("businessNo", "AZTYXD" + System.currentTimeMillis() + StringUtil.generateRandomSuffix());
            jsonObject.put("purpose", "申请证书");
            jsonObject.put("returnUrl", "");
            jsonObject.put("nonce", NONCE_RANDOM.nextInt(1000000) + "");
            jsonObject.put("timestamp", System.currentTimeMillis());
            jsonObject.put("version", "1.0");
            jsonObject.put("sign", SignUtils.signJson(jsonObject));
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError("getToken:" + e);
            return;
        }
        requestWillingToken(activity, jsonObject, callback);
    }

    /** 申请意愿认证（authType 4，使用当前登录账号） */
    public static void requestWillingAuthByToken(final Activity activity, String name,
                                                 ResultCallback callback) {
        // authType "4" takes mobile from the logged-in token auth and sends bankCardNo as an empty
        // string. The rest of the body matches requestWillingAuth.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appId", YxdSDKManager.getInstance().getAppId());
            jsonObject.put("authType", "4");
            jsonObject.put("idCard", YxdSDKManager.getTokenAuth().getIdCard());
            jsonObject.put("name", name);
            jsonObject.put("mobile", YxdSDKManager.getTokenAuth().getMobile());
            jsonObject.put("bankCardNo", "");
            jsonObject.put("provideAuthPage", "1");
            jsonObject.put("businessNo", "AZTYXD" + System.currentTimeMillis() + StringUtil.generateRandomSuffix());
            jsonObject.put("purpose", "申请证书");
            jsonObject.put("returnUrl", "");
            jsonObject.put("nonce", NONCE_RANDOM.nextInt(1000000) + "");
            jsonObject.put("timestamp", System.currentTimeMillis());
            jsonObject.put("version", "1.0");
            jsonObject.put("sign", SignUtils.signJson(jsonObject));
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError("getToken:" + e);
            return;
        }
        requestWillingToken(activity, jsonObject, callback);
    }

    /** 获取用户信息 */
    public static void queryUserInfo(final Activity activity, final ResultCallback callback) {
        // Carries no appId, nonce, timestamp or version. The sign covers only deviceId, deviceType
        // "1", the permanent token and its type, which are the four fields put before it.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deviceId", DeviceIdUtils.getDeviceId(activity));
            jsonObject.put("deviceType", "1");
            jsonObject.put("userVerityData", YxdSDKManager.getInstance().getPermanentToken());
            jsonObject.put("userVerityType", "2");
            jsonObject.put("sign", SignUtils.signJson(jsonObject));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String queryInfo = jsonObject.toString();
        HttpSender httpSender = new HttpSender(BaseData.getUserInfoURL(), "获取用户信息", queryInfo, activity, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callback.onError(ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                callback.onError(cex.toString());
            }

            @Override
            public void onProgress(String progressInfo) {}
        });
        httpSender.send(HttpSender.HttpMode.AZT);
    }

    /** 向指定地址发送已组装好的请求 */
    public static void postRequest(final Activity activity, String url, String title, JSONObject jsonObject,
                                   final ResultCallback callback) {
        // Generic sender: the object is serialized as it stands, so callers must add sign
        // beforehand, as mobileSign does.
        String data = jsonObject.toString();
        HttpSender httpSender = new HttpSender(url, title, data, activity, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callback.onError(ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                callback.onError(cex.toString());
            }

            @Override
            public void onProgress(String progressInfo) {}
        });
        httpSender.send(HttpSender.HttpMode.AZT);
    }

    /** 申请意愿认证统一执行（两个调用的公共部分） */
    private static void requestWillingToken(final Activity activity, JSONObject jsonObject,
                                            ResultCallback callback) {
        // Shared by requestWillingAuth and requestWillingAuthByToken, which both sign and return
        // early on failure before they get here.
        String applyInfo = jsonObject.toString();
        HttpSender httpSender = new HttpSender(BaseData.getTokenURL(), "申请意愿认证", applyInfo, activity, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callback.onError(ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                callback.onError(cex.toString());
            }

            @Override
            public void onProgress(String progressInfo) {}
        });
        httpSender.send(HttpSender.HttpMode.AZT);
    }

    /**
     * 一信盾证书申请
     */
    public static void applyDeviceCert(String userVerityData, Activity activity, Integer type,
                                       String bizId, String platform, String certReq,
                                       String privateKey, ResultCallback callback) {
        // Reached from applyMobileSealFull with the SDK's certificate request and a raw or
        // encrypted private key. A non-empty userVerityData is sent with type "1". Otherwise the
        // permanent token is sent with "2", even when isAuthToken is true, unlike buildBaseParams.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appId", YxdSDKManager.getInstance().getAppId());
            jsonObject.put("businessNo", "AZTYXD" + System.currentTimeMillis() + StringUtil.generateRandomSuffix());
            if (!StringUtil.isEmpty(userVerityData)) {
                jsonObject.put("userVerityData", userVerityData);
                jsonObject.put("userVerityType", "1");
            } else {
                jsonObject.put("userVerityData", YxdSDKManager.getInstance().getPermanentToken());
                jsonObject.put("userVerityType", "2");
            }
            // The empty-string concatenation makes type a string, so a null type is sent as the
            // text "null". certReq + "" likewise turns null into "null".
            jsonObject.put("type", type + "");
            jsonObject.put("deviceId", DeviceIdUtils.getDeviceId(activity));
            jsonObject.put("bizId", bizId);
            jsonObject.put("signId", platform);
            jsonObject.put("certReq", certReq + "");
            jsonObject.put("privateKey", privateKey);
            jsonObject.put("nonce", NONCE_RANDOM.nextInt(1000000) + "");
            jsonObject.put("timestamp", System.currentTimeMillis());
            jsonObject.put("version", "1.0");
            // A failure while filling is only printed, and the upload still proceeds with the
            // fields put so far.
            jsonObject.put("sign", SignUtils.signJson(jsonObject));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String applyInfo = jsonObject.toString();
        HttpSender httpSender = new HttpSender(BaseData.getCertApplyURL(), "一信盾证书申请", applyInfo, activity, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callback.onError(ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                callback.onError(cex.toString());
            }

            @Override
            public void onProgress(String progressInfo) {}
        });
        httpSender.send(HttpSender.HttpMode.AZT);
    }

    /**
     * 设备证书签名：签名并上送签署参数，服务端返回 signData 等签署信息
     */
    public static void mobileSign(Activity activity, JSONObject jsonObject, ResultCallback callback) {
        // Adds sign to the caller's object in place, then delegates to postRequest. Fields added
        // to jsonObject later are not covered by the sign.
        jsonObject.put("sign", SignUtils.signJson(jsonObject));
        postRequest(activity, BaseData.getMobileSignURL(), "一信盾设备证书签名", jsonObject, callback);
    }

    /**
     * 一信盾扣减套餐次数
     */
    public static void subtractAvailableNum(Activity activity, String signAuthCode, String userVerityData, ResultCallback callback) {
        LogUtils.logInfo("============一信盾扣减==========");
        JSONObject jsonObject;
        // Null or empty verification data takes the permanent-token params; otherwise the data is
        // sent with type "1". Either way deviceId is left out.
        if (StringUtil.isEmpty(userVerityData)) {
            jsonObject = buildPermanentTokenParams(activity, false);
        } else {
            jsonObject = buildVerityParamsWithDevice(activity, userVerityData, "1", false);
        }
        try {
            // serviceNum comes from a Constants method and source from a Constants field. All
            // three fields are put before the sign so that it covers them.
            jsonObject.put("serviceNum", Constants.serviceNum());
            jsonObject.put("source", Constants.source);
            jsonObject.put("signAuthCode", signAuthCode);
            jsonObject.put("sign", SignUtils.signJson(jsonObject));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String applyInfo = jsonObject.toString();
        HttpSender httpSender = new HttpSender(BaseData.getSubAvailableNumURL(), "一信盾扣减套餐次数", applyInfo, activity, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callback.onError(ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                callback.onError(cex.toString());
            }

            @Override
            public void onProgress(String progressInfo) {}
        });
        httpSender.send(HttpSender.HttpMode.AZT);
    }

    // ===== 解析工具 =====

    /**
     * 解析返回的 JSON，返回 [code, message]
     */
    public static String[] parseCodeMessage(String jsonStr) {
        // Returns a two-element array with code at index 0 and message at index 1. getString
        // throws JSONException on unparsable text or a missing key. The exception is printed and
        // whatever was already read is kept: {"code":"0"} with no message yields ["0", ""], and
        // invalid text yields ["", ""].
        String code = "";
        String message = "";
        try {
            org.json.JSONObject tokenJson = new org.json.JSONObject(jsonStr);
            code = tokenJson.getString("code");
            message = tokenJson.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new String[]{code, message};
    }
}
