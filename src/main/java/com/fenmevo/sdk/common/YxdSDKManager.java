/*
 * Serves as the process-wide entry point of a signing SDK. A lazily created singleton holds the
 * app credentials, the server and login URLs and the current caller's SdkCallback, while the
 * user's token data lives in static fields. Public entry points validate their input and store
 * fresh or updated UserPermanentData. They then call ApiClient or CertService, and on the
 * asynchronous reply either open a screen (seal detail, seal picker, certificate detail or web
 * login) or report through callSuccess and onCallFail, which forward to whichever listener is held
 * when the reply arrives. init must run first, because the broadcast receiver is registered on the
 * stored Application. Broadcasts sent by sendReceiver and sendReceiverLogin reach the inner
 * receiver, which fans them out to every AztBroadcastCall added with addAction.
 */
package com.fenmevo.sdk.common;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import azt.com.aztmobilesslsdk.AZTMobileInterface;
import azt.com.aztmobilesslsdk.EasySignSafetyAPI;
import azt.com.mobile_interface.CertInfoResult;
import azt.com.sm.CertificateUtil;
import azt.com.tools.SharedPreferencesTools;

import com.alibaba.fastjson.JSON;
import com.fenmevo.sdk.activity.register.CertDetailActivity;
import com.fenmevo.sdk.activity.register.QRSealDetailActivity;
import com.fenmevo.sdk.activity.register.YxdMobileDeviceSealActivity;
import com.fenmevo.sdk.activity.register.YxdMobileDeviceSealNewActivity;
import com.fenmevo.sdk.activity.web.YxdWebViewActivity;
import com.fenmevo.sdk.bean.BaseBean;
import com.fenmevo.sdk.bean.BaseResultBean;
import com.fenmevo.sdk.bean.Dn;
import com.fenmevo.sdk.bean.EncryptCertBean;
import com.fenmevo.sdk.bean.LoginSuccessInfo;
import com.fenmevo.sdk.bean.QrCodeResult;
import com.fenmevo.sdk.bean.SealBaseBean;
import com.fenmevo.sdk.bean.YXDSealData;
import com.fenmevo.sdk.bean.mobile.YXDMobileSignSomeBean;
import com.fenmevo.sdk.bridge.BaseH5Callback;
import com.fenmevo.sdk.bridge.JsToBean;
import com.fenmevo.sdk.bridge.UserPermanentData;
import com.fenmevo.sdk.bridge.callback.CertSignCallback;
import com.fenmevo.sdk.data.DefConfig;
import com.fenmevo.sdk.data.YxdSdkMobileSSLData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import callback.SdkCallback;
import app.seal.cert.ApiClient;
import app.seal.cert.CertService;
import callback.ResultCallback;
import sdk.core.SdkInitHelper;
import app.util.CryptoUtils;
import app.util.DeviceIdUtils;
import app.util.FaceVerifyUtils;
import app.util.JsonUtils;
import app.util.LogUtils;
import app.util.SignUtils;
import app.util.StringUtil;
import app.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several methods call getInstance() internally, for example to set credentials or check the click
 * clock. A separately constructed object would therefore still read and write the singleton's
 * appId, appSecret and debounce time.
 */
public class YxdSDKManager {
    /**
     * Created on the first getInstance call and never reassigned afterwards, so every caller
     * shares one manager for the life of the process.
     */
    private static YxdSDKManager instance;
    /**
     * Static, so the user set through setUserInfo is shared by all callers; clearDataCache does
     * not clear it.
     */
    private static LoginSuccessInfo userInfo;
    /**
     * tokenAuth carries the current user's permanent token, name, ID card, mobile and sign auth
     * code. It is static, null until an entry point stores token data and null again after
     * clearDataCache. encryptionObj is only reset to null in clearDataCache.
     */
    private static UserPermanentData tokenAuth,encryptionObj;
    /**
     * Set by init or setApplication. The broadcast receiver is registered and unregistered on this
     * object, so it must be set before initRegisterReceiver runs.
     */
    private Application mApplication;
    private String SDKVERSION = "1.0.0";
    /**
     * Single shared callback that each entry point overwrites. A reply to an earlier request that
     * arrives later is therefore delivered to whichever listener was set last.
     */
    private SdkCallback listener;
    private String projectNo;
    /**
     * Copy of the credentials given to registerWithAppKey. restoreAppKey uses it to undo the appId
     * and appSecret that authCodeSignPC overwrites from a QR payload.
     */
    private DefConfig config;

    // 商户号
    private String appId;
    private String appSecret;
    private boolean isPermission = false;
    public boolean isNativeUpload = true;
    /**
     * Login page address for the web view. The host comes from the yxd.sdkHost system property
     * with a built-in fallback, and getPermanentToken replaces the whole value with its url
     * argument.
     */
    private String url = "http://" + System.getProperty("yxd.sdkHost", "203.0.113.10:8580") + "/sdk/#/pages/sdk/authLogin";
    /**
     * Empty until registerWithAppKey or setServerUrl runs, so checkSetParams fails on it before
     * registration.
     */
    private String serverUrl = "";
    private String callbackUrl;
    private String serviceNo;

    /**
     * Auth code taken from the last scanned QR payload in authCodeSignPC; the same value is also
     * copied into tokenAuth.
     */
    public String signAuthCode;

    /**
     * Listeners for the inner broadcast receiver, keyed by tag. Adding the same tag again replaces
     * the earlier listener, and romeveAction drops it.
     */
    public HashMap<String, AztBroadcastCall> broadMap = new HashMap<>();

    /**
     * Time of the last accepted guarded call in epoch milliseconds. Starting at 0 lets the first
     * guarded call through.
     */
    private long startTime = 0;
    /**
     * Minimum gap in milliseconds that isLongClick requires between two accepted calls.
     */
    private int delay = 3000;

    /**
     * RSA算法解密
     *
     * @return String        解密结果
     */
    public static String UKDecryptDataRSAKey(byte[] UKList, byte[] iDecryptDataRSAKey) {
        // The key length is read from the array before the native call, so a null key array throws
        // here.
        return AZTMobileInterface.UKDecryptDataRSAKey(UKList, iDecryptDataRSAKey, iDecryptDataRSAKey.length);
    }

    /**
     * Decrypts an SM2 ciphertext with the given private key. Any exception is printed and turned
     * into an empty string instead of being thrown.
     */
    public static String UKDecryptDataSM2Key(String enc,String priKey){
        try {
            return CertificateUtil.sm2PrivateDecrypt(enc,priKey);
        } catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Requires a sign auth code, and requires the permanent token and mobile to be given together
     * or both left empty. It then replaces tokenAuth with a new object holding them and opens the
     * seal detail for the code, checking the token with the server first when one is given.
     */
    private void authCodeSign( Activity activity,String signAuthCode, String permanentToken,String mobile, SdkCallback listener){
        this.listener = listener;
        if(StringUtil.isEmpty(signAuthCode)){
            callError("signAuthCode不能为空");
            return;
        }
        UserPermanentData userPermanentData =  new UserPermanentData();
        // Example: a token without a mobile fails here, and a mobile without a token fails at the
        // next check. Both values or neither pass on.
        if(!StringUtil.isEmpty(permanentToken) && StringUtil.isEmpty(mobile)){
            callError("Mobile不能为空");
            return;
        }
        if(!StringUtil.isEmpty(mobile) && StringUtil.isEmpty(permanentToken)){
            callError("PermanentToken不能为空");
            return;
        }
        if(!StringUtil.isEmpty(permanentToken)){
            userPermanentData.setPermanentToken(permanentToken);
        }
        if(!StringUtil.isEmpty(mobile)){
            userPermanentData.setMobile(mobile);
        }
        // Stored before the server check, because the check below reads the token back through
        // getPermanentToken().
        setTokenAuth(userPermanentData);
        if(!StringUtil.isEmpty(permanentToken)){
            ApiClient.checkPermanentToken(activity, getInstance().getPermanentToken(), new BaseListener() {
                @Override
                public void onError(String errMsg) {
                    onCallFail(errMsg);
                }

                @Override
                public void onSuccess(Object certs) {
                    // A valid token is answered with the string 0. Any other reply is reported
                    // with code 10999 and the reply text as the message.
                    if (certs.equals("0")) {
                        getChooseSeal(activity,signAuthCode);
                    } else {
                        onCallFail("10999", "" + certs);
                    }
                }
            });
        } else {
            getChooseSeal(activity,signAuthCode);
        }
    }

    /**
     * Runs the native RSA decryption and only logs the first returned element; nothing is returned
     * to the caller.
     */
    public static void decryptData(String rsaKey,byte[] decryptRsaKey){
        String[] EncryptDataInfo = AZTMobileInterface.decryptData(rsaKey,
                null,
                decryptRsaKey,
                decryptRsaKey.length,
                "RSA");
        LogUtils.logInfo("decryptData:"+EncryptDataInfo[0]);
    }

    /**
     * Fetches the seal bound to the auth code and opens QRSealDetailActivity with the code and the
     * fetched YXDSealData under BEAN_DATA. Fetch errors go to callError.
     */
    private void getChooseSeal(Activity activity,String signAuthCode){
        if(StringUtil.isEmpty(signAuthCode)){
            callError("signAuthCode不能为空");
            return;
        }
        ApiClient.getSealDetail(activity, signAuthCode,new BaseListener() {
            @Override
            public void onError(String errMsg) {
                callError(errMsg);
            }

            @Override
            public void onSuccess(Object yxdSealData) {
                YXDSealData chooseBean = (YXDSealData) yxdSealData;
                //跳转到指定界面
                Intent intent_home = new Intent(activity, QRSealDetailActivity.class);
                intent_home.putExtra("signAuthCode", signAuthCode);
                intent_home.putExtra("BEAN_DATA", chooseBean);
                activity.startActivity(intent_home);
            }
        });
    }

    /**
     * Loads the user's encryption certificates using the stored permanent token, so tokenAuth must
     * be set before this runs. In encryption mode the list is cached and the seal picker opened;
     * in decryption mode the list goes to getData, which looks for the certificate named by the
     * auth code.
     */
    private void getEncryptCertList(Activity activity,boolean isEncryp){
        CertService.queryEncryptCertList(activity, getTokenAuth().getPermanentToken(), new ResultCallback() {
            @Override
            public void onError(String errMsg) {
                onCallFail(errMsg);
            }

            @Override
            public void onSuccess(String result) {
                BaseBean baseBean = JsonUtils.getInstance().fromJson(result, BaseBean.class);
                String desc = baseBean.getMessage();
                try {
                    if (baseBean.isSuccess()) {
                        // The data field is read from the raw reply text and parsed as a list of
                        // EncryptCertBean.
                        JSONObject object = new JSONObject(result);
                        String data = object.get("data").toString();
                        List<EncryptCertBean> listData = JsonUtils.getInstance().parseList(data, EncryptCertBean.class);
                        // A missing or empty list is reported as a failure with the server's code,
                        // and no screen opens.
                        if (listData != null && listData.size() > 0) {
                            LogUtils.logInfo("list size:" + listData.size());
                            // The picker is started with startActivityForResult, so its result
                            // returns to the calling activity rather than to this manager.
                            if(isEncryp){
                                YxdSdkMobileSSLData.setEncryptlist(listData);
                                Intent intent = new Intent();
                                intent.setClass(activity, YxdMobileDeviceSealNewActivity.class);
                                activity.startActivityForResult(intent,0);
                            }else {
                                getData(listData, activity);
                            }
                        } else {
                            onCallFail(baseBean.getCode(), "暂无列表数据");
                        }
                    } else {
                        onCallFail(baseBean.getCode(), desc);
                    }
                }catch (Exception e){
                    onCallFail(e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Creates the manager on first use and returns that same object on every later call.
     */
    public static YxdSDKManager getInstance() {
        if (instance == null) {
            instance = new YxdSDKManager();
        }
        return instance;
    }

    public static UserPermanentData getTokenAuth() {
        return tokenAuth;
    }

    public static LoginSuccessInfo getUserInfo() {
        return userInfo;
    }

    private void goActivity(Context context, Class cls) {
        Intent intent = new Intent();
        intent.setClass(context, cls);
        context.startActivity(intent);
    }

    /**
     * Any earlier receiver is unregistered first, so repeated init calls leave exactly one
     * registration. The receiver is registered as not exported, so other apps cannot deliver to
     * it.
     */
    private void initRegisterReceiver(){
        unregisterReceiver();
        if(mAZTBroadcastReceiver == null){
            mAZTBroadcastReceiver = new AZTBroadcastReceiver();
            IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(AztTag.aeceiverAction);
            androidx.core.content.ContextCompat.registerReceiver(mApplication, mAZTBroadcastReceiver, mIntentFilter, androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Wraps a bridge reply for the web page. The code is 0 when jsToBean reports success and -1
     * otherwise, and an empty message becomes 成功 or 失败 to match. If building the JSON throws, the
     * handler still runs, with an empty string.
     */
    public static <T> void resCallBack(JsToBean jsToBean, T t, Methods.HandlerCallBack handlerCallBack){
        String result = "";
        try{
            String message = jsToBean.getMessage();
            int code = -1;
            if (jsToBean.isSuceed()) {
                code = 0;
            }
            if (StringUtil.isEmpty(message)) {
                message = code==0?"成功":"失败";
            }
            result = YxdSDKManager.toJSON(code,jsToBean.getCallback(),message,t);
            LogUtils.logInfo("send:"+result);
        }catch (Exception e) {
            e.printStackTrace();
            LogUtils.logInfo("resCallBack Exception:"+ e.getMessage());
        }
        handlerCallBack.onCallBack(result);
    }

    /**
     * Replaces the singleton's credentials, here with values decrypted from a QR payload.
     * restoreAppKey can put back the registered ones.
     */
    private void setAcocuntPwd( String appId, String appSercret){
        getInstance().setAppId(appId);
        getInstance().setAppSecret(appSercret);
    }

    public static void setUserInfo(LoginSuccessInfo userInfo) {
        YxdSDKManager.userInfo = userInfo;
    }

    private void startActivity(Context context, Intent intent) {
        context.startActivity(intent);
    }

    /**
     * The code is stored as text, so 0 becomes "0", and data is set only when non-null. Returns an
     * empty string if serialization throws.
     */
    public static <T> String toJSON(int code, String callback, String message, T t) {
        try {
            BaseH5Callback baseH5CallBack = new BaseH5Callback();
            baseH5CallBack.setCode(""+code);
            baseH5CallBack.setCallbackMethod(callback);
            baseH5CallBack.setMessage(message);
            if(t!=null){
                baseH5CallBack.setData(t);
            }
            return JsonUtils.getInstance().toJson(baseH5CallBack);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logInfo("toJSON Exception:"+ e.getMessage());
        }
        return "";
    }

    /**
     * Does nothing when no receiver is held. Clearing the field afterwards lets
     * initRegisterReceiver create a new receiver.
     */
    private void unregisterReceiver(){
        if(mAZTBroadcastReceiver != null) {
            mApplication.unregisterReceiver(mAZTBroadcastReceiver);
            mAZTBroadcastReceiver = null;
        }
    }

    /**
     * Must be called before the matching broadcast is sent, since each broadcast reaches only the
     * entries present at that moment.
     */
    public void addAction(String actionTag,AztBroadcastCall aztBroadcastCall){
        broadMap.put(actionTag,aztBroadcastCall);
    }

    /**
     * Handles a scanned PC QR code and is ignored entirely inside the debounce window. Otherwise
     * it parses the JSON part, stores its auth code, decrypts the project account and password
     * into appId and appSecret, and picks a flow by the payload type.
     */
    public void authCodeSignPC(Activity activity,String content, SdkCallback callback){
        if(getInstance().isLongClick()){
            setListener(callback);
            try{
                // The JSON starts at the first brace, so any prefix is dropped. For text abc
                // followed by a JSON object, start is 3 and the rest is parsed. Text without a
                // brace gives -1, substring throws, and the catch below reports it.
                int start = content.indexOf('{');
                int currentLength = content.length();
                String qrCodeJson = content.substring(start,currentLength);
                QrCodeResult qrCodeResult = JsonUtils.getInstance().fromJson(qrCodeJson, QrCodeResult.class);
                signAuthCode = qrCodeResult.getAuthCode();
                // The screens and SignManager read the code from the token auth.
                if (tokenAuth == null) {
                    tokenAuth = new UserPermanentData();
                }
                tokenAuth.setSignAuthCode(signAuthCode);
                // Both values are decrypted before the switch, so every payload type runs with the
                // QR's credentials rather than the registered ones.
                String prjAccount = CryptoUtils.decryptString(qrCodeResult.getPrjAccount());
                String prjPwd = CryptoUtils.decryptString(qrCodeResult.getPrjPwd());
                LogUtils.logInfo("appId:"+prjAccount);
                setAcocuntPwd(prjAccount,prjPwd);
                LogUtils.logInfo(qrCodeJson);
                // Type 1 starts seal selection or signing, and type 2 opens the detail screen in
                // reset mode. Any other type does nothing and makes no callback.
                switch (qrCodeResult.getType()) {
                    case "1":
                        ApiClient.getSealDetail(activity, qrCodeResult.getAuthCode(),new BaseListener() {
                            @Override
                            public void onError(String errMsg) {
                                callError(errMsg);
                            }

                            @Override
                            public void onSuccess(Object o) {
                                YXDSealData chooseBean = (YXDSealData) o;
                                // A seal detail without a sign ID has no seal chosen yet. The seal
                                // list of kind 1 is then loaded, cached in YxdSdkMobileSSLData and
                                // shown in the picker with scanSignType 1. A detail that has a
                                // sign ID goes straight to the detail screen.
                                if (chooseBean != null && StringUtil.isEmpty(chooseBean.getSignId())) {
                                    if (StringUtil.isEmpty(chooseBean.getSignId())) {
                                        ApiClient.getSealList(activity,1, new BaseListener() {
                                            @Override
                                            public void onError(String errMsg) {
                                                callError("getSealList:" + errMsg);
                                            }

                                            @Override
                                            public void onSuccess(Object o) {
                                                ArrayList dataList = (ArrayList) o;
                                                YxdSdkMobileSSLData.setSealBeans(dataList);
                                                Intent intent = new Intent();
                                                intent.putExtra("update", true);
                                                intent.putExtra("scanSignType",1);
                                                intent.putExtra("signAuthCode", qrCodeResult.getAuthCode());
                                                intent.setClass(activity, YxdMobileDeviceSealActivity.class);
                                                activity.startActivityForResult(intent,0);
                                            }
                                        });
                                    }
                                } else {
                                    Intent intent_home = new Intent(activity, QRSealDetailActivity.class);
                                    intent_home.putExtra("signAuthCode", qrCodeResult.getAuthCode());
                                    intent_home.putExtra("BEAN_DATA", chooseBean);
                                    activity.startActivity(intent_home);
                                }
                            }
                        });
                        break;
                    case "2":
                        Intent intent_home = new Intent(activity, QRSealDetailActivity.class);
                        intent_home.putExtra("reset", true);
                        intent_home.putExtra("signAuthCode", qrCodeResult.getAuthCode());
                        activity.startActivity(intent_home);
                        break;
                }
            }catch (Exception e){
                e.printStackTrace();
                onCallFail("authCodeSign:"+e);

            }
        }
    }

    /**
     * Reports a failure without a code; nothing is sent when no listener is set.
     */
    public void callError(String msg) {
        onCallFail(msg);
    }
    public void callSuccess(String msg) {
        getSDKCallback(msg);
    }

    /**
     * Starts decryption with a fresh UserPermanentData built from the arguments, replacing any
     * stored token data. It then loads the encryption certificate list in decryption mode.
     */
    public void certDecryption(Activity activity, String signAuthCode, String name, String idCard,String permanentToken,String mobile, SdkCallback listener){
        setListener(listener);
       UserPermanentData data = new UserPermanentData();
        data.setSignAuthCode(signAuthCode);
        data.setName(name);
        data.setIdCard(idCard);
        data.setPermanentToken(permanentToken);
        data.setMobile(mobile);
        YxdSDKManager.getInstance().setTokenAuth(data);
        getEncryptCertList(activity,false);
    }

    /**
     * Stores the caller's object itself, so later changes the SDK makes to tokenAuth, for example
     * in sealListDownloadCert, show up in that object.
     */
    public void certDecryption(Activity activity, UserPermanentData data, SdkCallback listener){
        setListener(listener);
        YxdSDKManager.getInstance().setTokenAuth(data);
        getEncryptCertList(activity,false);
    }

    /**
     * Delegates with a null organisation code, which leaves orgCode unset.
     */
    public void certEncryption(Activity activity, String signAuthCode, String name, String idCard,String permanentToken,String mobile, SdkCallback listener){
        certEncryption(activity, signAuthCode, name, idCard, permanentToken, mobile, null, listener);
    }


    /**
     * Replaces the stored token data with the arguments and loads the encryption certificate list
     * in encryption mode, which opens the seal picker.
     */
    public void certEncryption(Activity activity, String signAuthCode, String name, String idCard,String permanentToken,String mobile,String orgCode,SdkCallback listener){
        setListener(listener);
        UserPermanentData data = new UserPermanentData();
        data.setSignAuthCode(signAuthCode);
        data.setName(name);
        data.setIdCard(idCard);
        data.setPermanentToken(permanentToken);
        data.setMobile(mobile);
        if(orgCode!=null)
        {
            data.setOrgCode(orgCode);
        }
        YxdSDKManager.getInstance().setTokenAuth(data);
        getEncryptCertList(activity,true);
    }

    /**
     * Requests a mobile signature with a millisecond timestamp, a random nonce below 1000000, the
     * user's encrypted data, the business and biz IDs, the auth code as signId and the device ID.
     * The returned certificate bean is signed with the locally stored private key. SignUtils does
     * this for any signDataType other than 1, and getEasySignCertInfo does it for 1. Both report a
     * CertSignCallback on success.
     */
    public void certSign(Activity activity, String userEncData, String certCode, String bizSn, String signAuthCode, String signInfo, String applyId, String projectNo, Integer signDataType, String signData, Integer hashType, SdkCallback listener){
        this.listener = listener;
        // Only applyId and projectNo are set, because this bean is used here only to derive the
        // DataCache key of the stored private key.
        YXDSealData data = new YXDSealData();
        data.setApplyId(applyId);
        data.setProjectNo(projectNo);
        com.alibaba.fastjson.JSONObject param = new com.alibaba.fastjson.JSONObject();
        param.put("version", "1.0");
        param.put("appId", getInstance().getAppId());
        param.put("timestamp", System.currentTimeMillis());
        param.put("nonce", ""+new Random().nextInt(1000000));
        param.put("userVerityType","1");
        param.put("userVerityData", userEncData);
        param.put("businessNo", signInfo);
        param.put("codeVerityType", certCode);
        param.put("bizId", bizSn);
        param.put("signId", signAuthCode);
        param.put("deviceId", DeviceIdUtils.getDeviceId(activity));
        CertService.mobileSign(activity, param, new ResultCallback(){
            @Override
            public void onError(String errMsg) {
                onCallFail(errMsg);
            }

            @Override
            public void onSuccess(String result) {
                BaseBean baseBean = JsonUtils.getInstance().fromJson(result, BaseBean.class);
                String desc = baseBean.getMessage();
                try {
                    if (baseBean.isSuccess()) {
                        JSONObject jsonObject = new JSONObject(result);
                        Gson gson = new Gson();
                        Type cerType = new TypeToken<YXDMobileSignSomeBean>() {
                        }.getType();
                        YXDMobileSignSomeBean signCertInfo = gson.fromJson(jsonObject.getString("data"), cerType);
                        String enc = signCertInfo.getCerData();
                        String certkey = DataCache.getKey(data);
                        // signDataType is unboxed here, so a null value throws, and the catch
                        // below reports it through onCallFail.
                        if (signDataType != 1) {
                            app.sign.SignUtils.signWithBean(activity,signData,SharedPreferencesTools.getFirstPrivateKey(activity, certkey),hashType,signCertInfo,new app.sign.SignUtils.SignResultCallback(){
                                @Override
                                public void onResult(String signatureValue) {
                                    callSuccess(new CertSignCallback(signatureValue));
                                }
                                @Override
                                public void onSignError(String errorMsg) {
                                    onCallFail(errorMsg);
                                }
                            });
                        } else {
                            getEasySignCertInfo(activity, enc, certkey, signCertInfo, new EasySignSafetyAPIListener() {
                                @Override
                                public void getResult(boolean success, String certInfo,String info) {
                                    if(success){
                                        callSuccess(new CertSignCallback(certInfo));
                                    } else {
                                        onCallFail(info);
                                    }
                                }
                            });
                        }
                    } else {
                        onCallFail(baseBean.getCode(), desc);
                    }
                }catch (Exception e){
                    onCallFail(e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 检测sdk初始化参数是否正常 true正常
     * */
    public boolean checkSetParams(){
        // Checks run in a fixed order and stop at the first empty value, which is reported through
        // callError. For a manager that was never registered, appId fails first even though
        // serverUrl is empty too.
        if(StringUtil.isEmpty(getAppId())){
            callError("appId不能为空");
            return false;
        }
        if(StringUtil.isEmpty(getAppSecret())){
            callError("appSecret不能为空");
            return false;
        }
        if(StringUtil.isEmpty(getServerUrl())){
            callError("serverUrl不能为空");
            return false;
        }
        if(StringUtil.isEmpty(getUrl())){
            callError("url不能为空");
            return false;
        }
        if(StringUtil.isEmpty(getCallbackUrl())){
            callError("callbackUrl不能为空");
            return false;
        }
        return true;
    }

    /**
     * Clears per-user state: both static token objects, the callback URL and service number (set
     * to empty strings) and the shared SSL data. appId, appSecret, the listener, userInfo and the
     * receiver are kept.
     */
    public void clearDataCache(){
        LogUtils.logInfo("=============clearDataCache=============");
        tokenAuth = null;
        encryptionObj = null;
        callbackUrl = "";
        serviceNo = "";
        YxdSdkMobileSSLData.clearAll();
    }

    /**
     * Clears user data and then unregisters the receiver. init must run again before broadcasts
     * can reach addAction listeners.
     */
    public void destoryAll(){
        LogUtils.logInfo("=============destoryAll=============");
        clearDataCache();
        unregisterReceiver();
    }

    /**
     * Encrypts the bytes of a fixed sample string with RSA under an embedded public key and logs
     * the first two returned elements. It takes no input and returns nothing.
     */
    public void encryptDatatest(){
        byte[] b = "123123".getBytes();
        String[] EncryptDataInfo = AZTMobileInterface.encryptData(("-----BEGIN PUBLIC KEY-----\n" +
                        "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAwDwAvTB44CplhpsTwuTf\n" +
                        "x7QUOyNM3H3GGQQzey9sTJu8Ysw7rIVst0OagOyJqcTRMJVvZzals11QvzASmbBZ\n" +
                        "D7C5dB4mwWX4FoNE46fVce83jkbbkC/jc9h3jB3mI0q6zLj7KNdAjDTGJa4BZMbt\n" +
                        "JkGCnlhl3BRfbO3jE7AdSpamh42R5xkzy32tAWBf8b5gLIpzQfOyGXkkXI19BTjE\n" +
                        "7Js6WTi9r9Hw2XOK5fik63ofgin29QdAFKwb9XsxvMpQlHgl9Pk58YJF419Cnro2\n" +
                        "r7qksEa1OKUoL22flAMheu6r0HQkrCHQLbLdgJNkYm2cDcaZwDTiWRgGwkt+cD/Y\n" +
                        "hQIDAQAB\n" +
                        "-----END PUBLIC KEY-----").getBytes(),
                b,
                b.length,
                "RSA");
        LogUtils.logInfo("encrypt:"+EncryptDataInfo[0]);
        LogUtils.logInfo("encrypt:"+EncryptDataInfo[1]);
    }

    /**
     * Returns the same Application object as getApplication.
     */
    public Application getAppContext(){
        return mApplication;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public Application getApplication(){
        return mApplication;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public DefConfig getConfig() {
        return config;
    }

    /**
     * Fetches auth-code data of type 6 for the stored sign auth code and reads certCode and
     * encryptKey from its bizData. It then opens CertDetailActivity in decryption mode for the
     * first certificate in listData whose certCode matches. When none matches, no screen opens and
     * no callback is made.
     */
    public void getData(List<EncryptCertBean> listData,Activity activity){
        LogUtils.logInfo("==========getData===========");
        try {
            ApiClient.getAuthCodeData(activity, getTokenAuth().getSignAuthCode(), "6",new ResultCallback() {
                @Override
                public void onError(String e) {
                    callError(e);
                }

                @Override
                public void onSuccess(String response) {
                    LogUtils.logInfo("result:" + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String code = jsonObject.getString("code");
                        String message = jsonObject.getString("message");
                        if (code.equals("200") || code == "200") {
                            // A data field holding JSON null is reported with the server message.
                            // An absent field makes get throw, and the catch reports it.
                            if (jsonObject.get("data") == null || jsonObject.get("data") == JSONObject.NULL) {
                                callError(message);
                                return;
                            }
                            BaseResultBean data = JsonUtils.getInstance().fromJson(response, BaseResultBean.class);
                            if (data != null && data.isSuccess()) {
                                // bizData is nested as a string, so the data object is parsed
                                // first and its bizData string is parsed a second time.
                                String listStr = data.getData().toString();
                                com.alibaba.fastjson.JSONObject datas = JSON.parseObject(listStr);
                                String decryDate = datas.getString("bizData");
                                com.alibaba.fastjson.JSONObject bizData = JSON.parseObject(decryDate);
                                String certCode = bizData.getString("certCode");
                                String encryptKey = bizData.getString("encryptKey");
                                LogUtils.logInfo(decryDate);
                                for (EncryptCertBean bean : listData) {
                                    if (certCode.equals(bean.getCertCode())) {
                                        Intent intent = new Intent(activity, CertDetailActivity.class);
                                        intent.putExtra("isDecryp", true);
                                        intent.putExtra("encryptKey", encryptKey);
                                        intent.putExtra("databean", bean);
                                        activity.startActivity(intent);
                                        break;
                                    }
                                }
                            } else {
                                // Only codes 8888 and 999 are reported here; other failure codes
                                // end without a callback.
                                if (data.getCode().equals("8888") || data.getCode().equals("999")) {
                                    callError(data.getMessage());
                                }
                            }
                        } else {
                            callError(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callError(e.getMessage());
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Looks up the certificate subject DN for a serial number and reports the DN string through
     * callSuccess. A null bean parsed from the data field is reported as having no list data.
     */
    public void getDeviceCertDn(Activity activity, String sn){
        CertService.queryCertDn(activity, sn, new ResultCallback() {
            @Override
            public void onError(String errMsg) {
                onCallFail(errMsg);
            }
            @Override
            public void onSuccess(String result) {
                BaseBean baseBean = JsonUtils.getInstance().fromJson(result, BaseBean.class);
                String desc = baseBean.getMessage();
                try {
                    if (baseBean.isSuccess()) {
                        JSONObject jsonObject = new JSONObject(result);
                        Gson gson = new Gson();
                        Type type = new TypeToken<Dn>() {
                        }.getType();
                        String data = jsonObject.getString("data");
                        Dn cert = gson.fromJson(data, type);
                        if (cert == null) {
                            onCallFail(baseBean.getCode(), "暂无列表数据");
                            return;
                        }
                        callSuccess(cert.getDn());
                    } else {
                        onCallFail(baseBean.getCode(), desc);
                    }
                } catch (Exception e) {
                    onCallFail(e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the certificate info of enc, takes the algorithm code from field 10 of the result and
     * stores the algorithm's name in DataCache. It then signs the private half, the certificate
     * and the algorithm name with the key stored under certkey, and verifies the signature when
     * signing returns status 0. The listener gets true with the signature only after verification
     * succeeds.
     */
    public void getEasySignCertInfo(Context mContext,String enc, String certkey, YXDMobileSignSomeBean signCertInfo, EasySignSafetyAPIListener listener){
        EasySignSafetyAPI.certInfo(enc, 0, new CertInfoResult() {
            @Override
            public void getResult(String resultCode, String resultInfo, String userCertInfo) {
                if(resultCode.equals("0000")){
                    // The bracket expression is a character class matching a single pipe. Each
                    // pipe therefore separates fields and doubled pipes produce empty ones, and
                    // index 10 must hold an integer for parseInt.
                    String[] strings = userCertInfo.split("[||||]");
                    String algorithmName = CommonUtil.getAlgorithmInfo(Integer.parseInt(strings[10]));
                    DataCache.setCertInfo(algorithmName);
                    String signatureValue1 = SharedPreferencesTools.getFirstPrivateKey(mContext, certkey);
                    ArrayList<String> arrayList = new ArrayList();
                    arrayList.add(signCertInfo.getPrivateHalf());
                    arrayList.add(enc);
                    arrayList.add(algorithmName);
                    ArrayList<String> list = FaceVerifyUtils.signData(mContext, signatureValue1, arrayList);
                    LogUtils.logInfo("check.get(0):" + list.get(0));
                    // Element 0 is the status and element 1 the signature. Any status other than 0
                    // is reported as a device key check failure, and the verifier is not called.
                    if (list.get(0).equals("0")) {
                        LogUtils.logInfo("check.get(1):" + list.get(1));
                        String signData = list.get(1);
                        FaceVerifyUtils.verifySignature(mContext, signData, new FaceVerifyUtils.VerifyCallback() {
                            @Override
                            public void onSuccess(String message) {
                                listener.getResult(true,signData,"成功");
                            }

                            @Override
                            public void onError(String errorMessage) {
                                // On a verification failure the signature is still passed along,
                                // together with the verifier's message.
                                listener.getResult(false,signData,errorMessage);
                            }
                        });
                    } else {
                        listener.getResult(false,"","当前设备密钥验证失败");
                    }
                } else {
                    listener.getResult(false,"",resultInfo);
                }
            }
        });
    }

    public void getEncryptCertLists(Activity activity){
        CertService.queryEncryptCertList(activity, getTokenAuth().getPermanentToken(), new ResultCallback() {
            @Override
            public void onError(String errMsg) {
                onCallFail(errMsg);
            }
            @Override
            public void onSuccess(String result) {
                BaseBean baseBean = JsonUtils.getInstance().fromJson(result, BaseBean.class);
                String desc = baseBean.getMessage();
                try {
                    if (baseBean.isSuccess()) {
                        JSONObject object = new JSONObject(result);
                        String data = object.get("data").toString();
                        List<EncryptCertBean> listData = JsonUtils.getInstance().parseList(data, EncryptCertBean.class);
                        if (listData != null && listData.size() > 0) {
                            LogUtils.logInfo("list size:" + listData.size());
                            for (EncryptCertBean bean : listData) {
                            }
                        } else {
                            onCallFail(baseBean.getCode(), "暂无列表数据");
                        }
                    } else {
                        onCallFail(baseBean.getCode(), desc);
                    }
                } catch (Exception e) {
                    onCallFail(e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    public SdkCallback getListener() {
        return listener;
    }

    /**
     *
     * @param activity context
     * @param callbackUrl 回调地址
     * @param url 用户登录地址
     * @param serviceNo 服务编码
     * @param listener 回调接口
     */
    public void getPermanentToken(Activity activity, String callbackUrl, String url, String serviceNo, SdkCallback listener){
        // Ignored inside the debounce window, and rejected with a toast when no listener is given.
        // serviceNo is kept unless a non-empty one is passed, while url and callbackUrl are always
        // replaced, so a null url then fails checkSetParams.
        if(getInstance().isLongClick()){
            if (listener==null){
                ToastUtils.showCenteredToast(activity, "AZTCallback不能为空");
                return;
            }
            setListener(listener);
            if (!StringUtil.isEmpty(serviceNo))
                this.setServiceNo(serviceNo);
            this.setUrl(url);
            this.setCallbackUrl(callbackUrl);
            if( checkSetParams()) {
                Intent intent = new Intent();
                goActivity(activity, intent.setClass(activity, YxdWebViewActivity.class));
            }
        }
    }

    public String getProjectNo() {
        return projectNo;
    }

    /**
     * Forwards any value to the listener and does nothing when none is set.
     */
    public <T> void getSDKCallback(T t) {
        if (getListener() != null) {
            Methods.onCallSuccess(listener,t);
        }
    }

    public String getSDKVersion() {
        return SDKVERSION;
    }

    /**
     * Builds a signed seal-list request for certificate types 4 and 5 from the stored ID card and
     * permanent token, and caches the returned seals in YxdSdkMobileSSLData. A successful load
     * makes no callback, and a transport error is always reported as 暂无印章.
     */
    public void getSealList(Context context){
        com.alibaba.fastjson.JSONObject param = new com.alibaba.fastjson.JSONObject();
        try {
            param.put("appId", getInstance().getAppId());
            param.put("certType", "4,5");
            param.put("nonce", ""+new Random().nextInt(1000000));
            param.put("sealType", "0");
            param.put("timestamp", System.currentTimeMillis());
            param.put("version", "1.0");
            param.put("deviceId", DeviceIdUtils.getDeviceId(context));
            param.put("orgCode","");
            param.put("idCard", getTokenAuth().getIdCard());
            param.put("certificateNumber", "");
            param.put("userVerityData", getTokenAuth().getPermanentToken());
            param.put("userVerityType", "1");
            // The sign entry is computed after every other field is in place. A null tokenAuth
            // throws earlier in this block and is reported without sending.
            param.put("sign", SignUtils.signJson(param));
        }catch (Exception e){
            e.printStackTrace();
            callError("getSealList Exception:"+ e.getMessage());
            return;
        }

        CertService.querySealList(context, param, new ResultCallback() {
            @Override
            public void onError(String errMsg) {
                callError("暂无印章");
            }

            @Override
            public void onSuccess(String result) {
                SealBaseBean sealBaseBean = JsonUtils.getInstance().fromJson(result, SealBaseBean.class);
                if (sealBaseBean != null && sealBaseBean.isSuccess()) {
                    YxdSdkMobileSSLData.setSealBeans(sealBaseBean.getData());
                } else {
                    callError(sealBaseBean != null ? sealBaseBean.getMessage() : "暂无印章");
                }

            }
        });

    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getServiceNo() {
        return serviceNo;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Stores the Application and re-registers the broadcast receiver on it. This must happen
     * before sendReceiver results can reach addAction listeners.
     */
    public void init(Application application) {
        mApplication = application;
        initRegisterReceiver();
    }

    /**
     * The Application is stored and the receiver registered first, then logging and the core
     * helper are set up. Finally any SSL data cached in an earlier session is cleared.
     */
    public void initSDK(Application application){
        this.init(application);
        LogUtils.initLog();
        SdkInitHelper.init(application);
        YxdSdkMobileSSLData.clearAll();
    }

    /**
     * True when no permanent token is held, that is when tokenAuth is null or its token is empty.
     * Callers treat true as not logged in.
     */
    public boolean isAuthToken() {
        return StringUtil.isEmpty(getPermanentToken());
    }

    /**
     * Returns true at most once per 3000 ms and moves the clock only when it accepts. Example:
     * after a call accepted at 10000, a call at 11000 is refused and one at 13000 is accepted,
     * because refused calls do not restart the window.
     */
    public boolean isLongClick() {
        long endTime = System.currentTimeMillis();
        //判断两次点击细节够不够长
        if(endTime - startTime >= delay){
            startTime = endTime;
            return true;

        } else {
            LogUtils.logInfo("请勿多次触发！！！");
            return false;
        }
    }

    /**
     * Reports a failure without a code and stays silent when no listener is set.
     */
    public void onCallFail(String msg){
        if (getListener() != null) {
            Methods.onCallFail(getListener(),msg);
        }
    }

    /**
     * @param appId  商户申请的appid
     * @param appSecret  商户申请的appsecret
     */
    public void registerWithAppKey(String appId, String appSecret, String serverUrl) {
        // Also keeps a copy of the credentials in config, so restoreAppKey can restore them later.
        this.setAppId(appId);
        this.setAppSecret(appSecret);
        this.setServerUrl(serverUrl);
        config = new DefConfig(appId,appSecret);
    }

    /**
     * Puts back the credentials given to registerWithAppKey; it does nothing if that was never
     * called.
     */
    public void restoreAppKey(){
        if(config != null) {
            this.setAppId(config.getAppId());
            this.setAppSecret(config.getAppSecret());
        }
    }

    /**
     * Removing an absent tag is harmless; the emptiness check only skips the lookup.
     */
    public void romeveAction(String actionTag){
        try {
            if(!broadMap.isEmpty()) {
                broadMap.remove(actionTag);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Delegates with a null seal relation type.
     */
    public void sealListDownloadCert(Activity activity,String permanentToken,String name,String idCard, String account, SdkCallback listener){
        sealListDownloadCert(activity,permanentToken,name,idCard,account,null,listener);
    }

    /**
     * Broadcasts an authentication result on the SDK action. The receiver passes status, codeInfo
     * and result to every registered AztBroadcastCall.
     */
    public void sendReceiver(Context context, int status, String codeInfo, boolean result){
        Intent broadintent = new Intent();
        broadintent.setAction(AztTag.aeceiverAction);
        broadintent.putExtra("type","reveiver_authentication");
        broadintent.putExtra("status",status);
        broadintent.putExtra("data",codeInfo);
        broadintent.putExtra("result",result);
        context.sendBroadcast(broadintent);
    }

    /**
     * Puts no status extra, so listeners receive status 0 with a 登录成功 or 登录失败 text.
     */
    public void sendReceiverLogin(Context context, boolean result){
        Intent broadintent = new Intent();
        broadintent.setAction(AztTag.aeceiverAction);
        broadintent.putExtra("type","reveiver_login");
        broadintent.putExtra("result",result);
        context.sendBroadcast(broadintent);
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setApplication(Application mApplication) {
        this.mApplication = mApplication;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public void setListener(SdkCallback listener) {
        this.listener = listener;
    }

    public void setProjectNo(String projectNo) {
        this.projectNo = projectNo;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setServiceNo(String serviceNo) {
        this.serviceNo = serviceNo;
    }

    /**
     * Instance setter for a static field: calling it on any instance replaces the token data for
     * the whole SDK.
     */
    public void setTokenAuth(UserPermanentData tokenAuth) {
        this.tokenAuth = tokenAuth;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Result of getEasySignCertInfo: the success flag, the signature (empty when none was
     * produced) and a message.
     */
    public interface EasySignSafetyAPIListener{
        abstract void getResult(boolean isSuccess,String certInfo,String info);
    }

    /**
     * Checks a permanent token with the server and is ignored inside the debounce window. An empty
     * token fails at once, a reply of 0 reports 成功, and any other reply fails with code 10999.
     */
    public void verifyPermanentToken(Activity activity, String permanentToken, SdkCallback listener){
        if(getInstance().isLongClick()){
            setListener(listener);
            if(StringUtil.isEmpty(permanentToken)){
                callError("permanentToken不能为空");
                return;
            }
            ApiClient.checkPermanentToken(activity, permanentToken, new BaseListener() {
                @Override
                public void onError(String errMsg) {
                    callError(errMsg);
                }

                @Override
                public void onSuccess(Object certs) {
                    if (certs.equals("0")) {
                        callSuccess("成功");
                    } else {
                        onCallFail("10999", "" + certs);
                    }
                }
            });
        }
    }

    /**
     * Forwards a message together with a data object through the two-argument success path.
     */
    public void callSuccess(String msg,Object data) {
        getSDKCallback(msg,data);
    }

    /**
     * Implemented by callers of addAction and called once per matching broadcast with the status,
     * text and result flag.
     */
    public interface AztBroadcastCall{
        void onBroadcastResult(int status, String info, boolean result);
    }

    /**
     * Reuses the token data saved by an earlier login and fails with 请先登录 when no permanent token
     * is held.
     */
    public void sealListDownloadCert(Activity activity, String typeCert ,SdkCallback listener){
        setListener(listener);
        if(getInstance().isAuthToken()){
            callError("请先登录!");
            return;
        }
        UserPermanentData tokenAuth = getTokenAuth();
        sealListDownloadCert(activity,tokenAuth.getPermanentToken(),tokenAuth.getName(),tokenAuth.getIdCard(),tokenAuth.getMobile(),typeCert,listener);
    }

    public <T> void callSuccess(T t) {
        getSDKCallback(t);
    }

    public void getSDKCallback(String data) {
        if (getListener() != null) {
            Methods.onCallSuccess(listener,data);
        }
    }

    public void getSDKCallback(String data, Object obj) {
        if (getListener() != null) {
            Methods.onCallSuccess(listener,data,obj);
        }
    }

    /**
     * Reports a failure with an explicit code, such as a server code or 10999.
     */
    public void onCallFail(String code,String errMsg){
        if (getListener() != null) {
            Methods.onCallFail(listener,code,errMsg);
        }
    }

    private void goActivity(Context context, Intent intent) {
        context.startActivity(intent);
    }

    /**
     * Relays each SDK broadcast, by its type extra, to every AztBroadcastCall in broadMap and
     * ignores other types. Missing extras default to false, null and 0.
     */
    public class AZTBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type");
            boolean result = intent.getBooleanExtra("result",false);
            String data = intent.getStringExtra("data");
            int status = intent.getIntExtra("status",0);
            switch (type){
                case "reveiver_authentication":
                    if(!broadMap.isEmpty()) {
                        for(Map.Entry<String,AztBroadcastCall> entry:broadMap.entrySet()){
                            AztBroadcastCall aztBroadcastCall = entry.getValue();
                            aztBroadcastCall.onBroadcastResult(status,data,result);
                        }
                    }
                    break;
                case "reveiver_login":
                    if(!broadMap.isEmpty()) {
                        for(Map.Entry<String,AztBroadcastCall> entry:broadMap.entrySet()){
                            AztBroadcastCall aztBroadcastCall = entry.getValue();
                            // Login broadcasts carry no data extra, so a fixed success or failure
                            // text is sent in its place.
                            aztBroadcastCall.onBroadcastResult(status,result?"登录成功":"登录失败",result);
                        }
                    }
                    break;
            }
        }
    }
    /**
     * Held so that unregisterReceiver detaches the same receiver that was registered.
     */
    private AZTBroadcastReceiver mAZTBroadcastReceiver;

    /**
     * An empty token with no stored login reports 请先登录. An empty token with a stored login, or any
     * other missing value, reports 缺少必填参数. Otherwise the values are written into the existing
     * tokenAuth and seal list kind 0 is loaded, cached and returned as JSON text.
     */
    public void sealListDownloadCert(Activity activity, String permanentToken,String name,String idCard ,String account, String typeCert ,SdkCallback listener){
        this.listener = listener;
        if(StringUtil.isEmpty(permanentToken) && getInstance().isAuthToken()){
            callError("请先登录!");
            return;
        }
        try {
            if (StringUtil.isAnyEmpty(permanentToken, name, idCard, account)) {
                callError("缺少必填参数");
                return;
            }
            // Created only when missing, so fields already stored there, such as the sign auth
            // code, survive the updates below.
            if (getTokenAuth() == null) {
                setTokenAuth(new UserPermanentData());
            }
            getTokenAuth().setPermanentToken(permanentToken);
            getTokenAuth().setName(name);
            getTokenAuth().setIdCard(idCard);
            getTokenAuth().setMobile(account);
            // typeCert is null from the shorter overloads, which clears any earlier value.
            getTokenAuth().setSealRelateType(typeCert);
            ApiClient.getSealList(activity,0, new BaseListener() {
                @Override
                public void onError(String errMsg) {
                    callError("getSealList:" + errMsg);
                }

                @Override
                public void onSuccess(Object o) {
                    ArrayList dataList = (ArrayList) o;
                    YxdSdkMobileSSLData.setSealBeans(dataList);
                    // The list is returned to the caller as JSON text and is also kept in
                    // YxdSdkMobileSSLData.
                    String msg = JsonUtils.getInstance().toJson(dataList);
                    callSuccess(msg);
                }
            });
        }catch (Exception e){
            callError("getSealList Exception:"+ e.getMessage());
        }
    }

    /**
     * Same authentication broadcast without a data extra, so listeners receive null as the info
     * text.
     */
    public void sendReceiver(Context context, int status, boolean result){
        Intent broadintent = new Intent();
        broadintent.setAction(AztTag.aeceiverAction);
        broadintent.putExtra("type","reveiver_authentication");
        broadintent.putExtra("status",status);
        broadintent.putExtra("result",result);
        context.sendBroadcast(broadintent);
    }

    /**
     * Returns an empty string rather than null when no token is stored, which is what isAuthToken
     * tests.
     */
    public String getPermanentToken(){
        return getTokenAuth()==null|| StringUtil.isEmpty(getTokenAuth().getPermanentToken())?"": getTokenAuth().getPermanentToken();
    }

    /**
     * Sets the listener first, so failures of the seal detail fetch are reported to this caller.
     */
    public void getChooseSeal(Activity activity, String authCode, SdkCallback listener){
        this.listener = listener;
        getChooseSeal(activity,authCode);
    }
}
