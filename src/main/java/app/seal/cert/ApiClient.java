package app.seal.cert;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenmevo.sdk.bean.YXDSealData;
import com.fenmevo.sdk.common.BaseListener;
import com.fenmevo.sdk.common.YxdSDKManager;
import com.fenmevo.sdk.data.BaseData;

import java.util.ArrayList;

import app.util.SignUtils;
import callback.ResultCallback;

/**
 * Requests of the sign-auth-code jobs: seal detail and list, the data behind an auth code (hashes
 * to sign, decryption data) and the pushes back to it (certificate, signed data, revoke, cancel).
 * Each request carries the common verify parameters and the merchant signature, like CertService.
 * ResultCallback gets the raw answer; BaseListener gets the answer's data once its code is "200".
 */
public class ApiClient {

    private static JSONObject params(String signAuthCode) {
        JSONObject json = CertService.buildUserVerityParams();
        json.put("signAuthCode", signAuthCode);
        return json;
    }

    private static void send(Activity activity, String url, String title, JSONObject json, ResultCallback callback) {
        json.put("sign", SignUtils.signJson(json));
        CertService.postRequest(activity, url, title, json, callback);
    }

    /** Sends and hands the answer's data (text) to the listener, or its message as an error. */
    private static void sendForData(Activity activity, String url, String title, JSONObject json, final DataParser parser,
                                    final BaseListener listener) {
        send(activity, url, title, json, new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject answer = JSON.parseObject(result);
                    if ("200".equals(answer.getString("code"))) {
                        listener.onSuccess(parser.parse(answer.getString("data")));
                    } else {
                        listener.onError(answer.getString("message"));
                    }
                } catch (Exception e) {
                    listener.onError(title + "：" + e.getMessage());
                }
            }

            @Override
            public void onError(String msg) {
                listener.onError(msg);
            }
        });
    }

    private interface DataParser {
        Object parse(String data);
    }

    /** The listener gets the token's state, "0" when it is valid. */
    public static void checkPermanentToken(Activity activity, String permanentToken, BaseListener listener) {
        JSONObject json = params(null);
        json.put("permanentToken", permanentToken);
        sendForData(activity, BaseData.getCheckTokenURL(), "校验永久授权码", json, data -> data, listener);
    }

    /** The listener gets the YXDSealData chosen for the auth code. */
    public static void getSealDetail(Activity activity, String signAuthCode, BaseListener listener) {
        sendForData(activity, BaseData.getSealDetailURL(), "获取印章详情", params(signAuthCode),
                data -> JSON.parseObject(data, YXDSealData.class), listener);
    }

    /** The listener gets an ArrayList of YXDSealData; type 1 lists the seals a PC request may use. */
    public static void getSealList(Activity activity, int type, BaseListener listener) {
        JSONObject json = params(null);
        json.put("type", type);
        json.put("sealRelateType", YxdSDKManager.getTokenAuth() == null ? null : YxdSDKManager.getTokenAuth().getSealRelateType());
        sendForData(activity, BaseData.getSealURL(), "获取印章列表", json,
                data -> new ArrayList<>(JSON.parseArray(data, YXDSealData.class)), listener);
    }

    public static void getAuthCodeData(Activity activity, String signAuthCode, String type, ResultCallback callback) {
        JSONObject json = params(signAuthCode);
        json.put("type", type);
        send(activity, BaseData.getAuthCodeDataURL(), "获取授权数据", json, callback);
    }

    /** Fetches the hashes to sign for an auth code of an app (SignManager). */
    public static void fetchData(Activity activity, String signAuthCode, String type, String appCode, ResultCallback callback) {
        JSONObject json = params(signAuthCode);
        json.put("type", type);
        json.put("appCode", appCode);
        send(activity, BaseData.getAuthCodeDataURL(), "获取签名数据", json, callback);
    }

    /** Fetches the hashes to sign for an auth code with the seal's key. */
    public static void fetchSignData(Activity activity, String signAuthCode, String type, String sealKey, ResultCallback callback) {
        JSONObject json = params(signAuthCode);
        json.put("type", type);
        json.put("sealKey", sealKey);
        send(activity, BaseData.getAuthCodeDataURL(), "获取签名数据", json, callback);
    }

    /** Pushes data to an auth code: type 1 certificate, 3 signed data, 5 encryption certificate, 7 decryption key. */
    public static void pushData(Activity activity, String signAuthCode, int type, String data, String sealKey, ResultCallback callback) {
        JSONObject json = params(signAuthCode);
        json.put("type", type);
        json.put("data", data);
        json.put("sealKey", sealKey);
        send(activity, BaseData.getAuthCodePushURL(), "推送数据", json, callback);
    }

    public static void pushData(Activity activity, String signAuthCode, int type, String data, ResultCallback callback) {
        pushData(activity, signAuthCode, type, data, null, callback);
    }

    public static void pushSignedData(Activity activity, String signAuthCode, int type, String data, String appCode, ResultCallback callback) {
        JSONObject json = params(signAuthCode);
        json.put("type", type);
        json.put("data", data);
        json.put("appCode", appCode);
        send(activity, BaseData.getAuthCodePushURL(), "推送签名数据", json, callback);
    }

    /** Pushes a batch of signed hashes; retry counts the attempts made so far. */
    public static void pushBatchData(Activity activity, String signAuthCode, int retry, String data, ResultCallback callback) {
        JSONObject json = params(signAuthCode);
        json.put("type", 3);
        json.put("retry", retry);
        json.put("data", data);
        send(activity, BaseData.getAuthCodePushURL(), "推送批量签名", json, callback);
    }

    /** Ends an auth code: type 1 revoke, 3 signed, 4 cancel. */
    public static void pushResult(Activity activity, String signAuthCode, int type, String data, ResultCallback callback) {
        JSONObject json = params(signAuthCode);
        json.put("type", type);
        json.put("data", data);
        send(activity, BaseData.getAuthCodePushURL(), "推送结果", json, callback);
    }

    public static void uploadCert(Activity activity, String signAuthCode, int type, String data, ResultCallback callback) {
        pushData(activity, signAuthCode, type, data, null, callback);
    }

    /** Asks for a sign auth code for the chosen seal (a PC request that named no seal). */
    public static void requestSignAuthCode(Activity activity, int type, String signAuthCode, YXDSealData seal, ResultCallback callback) {
        JSONObject json = params(signAuthCode);
        json.put("type", type);
        json.put("signId", seal.getSignId());
        send(activity, BaseData.getSignAuthCodeURL(), "申请签章授权码", json, callback);
    }
}
