/*
 * Passes parameters from the web layer to the YxdSDKManager SDK for two authorization flows, and
 * both report through AuthCallback. chooseSealAuth first registers the user's token and identity
 * data with the SDK. For business type "2" it also hands the SDK an Activity. It then asks the SDK
 * to choose a seal. authCodeSignPc sends a business-info string straight to the SDK without
 * storing any user data first. In both flows a HashData result becomes an AuthCodeData holding
 * cert data and a sign auth code; any other result becomes a failure message.
 */
package com.fenmevo.wisdomseal.utils;

import android.app.Activity;

import callback.SdkCallback;
import app.sign.SignManager;
import app.util.StringUtil;

import com.fenmevo.sdk.bean.BaseBean;
import com.fenmevo.sdk.bean.HashData;
import com.fenmevo.sdk.bridge.UserPermanentData;
import com.fenmevo.sdk.common.YxdSDKManager;
import com.fenmevo.wisdomseal.bean.JsToBean;
import com.fenmevo.wisdomseal.data.AuthCodeData;

/**
 * 授权管理类
 * 封装印章选择和 PC 端授权码签名操作
 */
public class SealAuthManager {

    /**
     * Created lazily under the synchronized getInstance; the manager itself keeps no per-call
     * state.
     */
    private static SealAuthManager instance;

    public static synchronized SealAuthManager getInstance() {
        if (instance == null) {
            instance = new SealAuthManager();
        }
        return instance;
    }

    /**
     * 授权回调接口
     */
    public interface AuthCallback {
        void onCallSuccess(AuthCodeData certData);
        void onCallFail(String errorMsg);
    }

    /**
     * 用户选择印章授权
     *
     * @param activity   Activity 上下文
     * @param paramObjBean 参数对象
     * @param callback   授权回调
     */
    public void chooseSealAuth(Activity activity, JsToBean.ParamObjBean paramObjBean, final AuthCallback callback) {
        // Kept in a final local so the SDK callback below can put the same code into the result.
        final String signAuthCode = paramObjBean.getSignAuthCode();

        // 存储用户参数
        UserPermanentData userPermanentData = new UserPermanentData();
        userPermanentData.setSignAuthCode(paramObjBean.getSignAuthCode());
        userPermanentData.setPermanentToken(paramObjBean.getPermanentToken());
        userPermanentData.setMobile(paramObjBean.getMobile());
        userPermanentData.setName(paramObjBean.getName());
        userPermanentData.setIdCard(paramObjBean.getIdCard());
        // The user data is registered before getChooseSeal below, so it is already set when the
        // seal request is made.
        YxdSDKManager.getInstance().setTokenAuth(userPermanentData);

        // 业务类型为 2 时设置 Activity
        if (paramObjBean.getBusinessType().equals("2") || paramObjBean.getBusinessType() == "2") {
            AppLog.logInfo("========authCodeSign========:" + signAuthCode);
            SignManager.getInstance().setActivity(activity);
            YxdSDKManager.getInstance().isNativeUpload = false;
        }

        // The SDK reports asynchronously through onResult with a raw result string and an optional
        // data object.
        YxdSDKManager.getInstance().getChooseSeal(activity, signAuthCode, new SdkCallback() {
            @Override
            public void onResult(String result, Object data) {
                AppLog.logDebug("=======getChooseSeal======:" + result);
                // Success requires a HashData result. Otherwise onCallFail runs, with the parsed
                // message when result is non-empty.
                if (data != null && data instanceof HashData) {
                    HashData hashData = (HashData) data;
                    AuthCodeData resultData = new AuthCodeData();
                    resultData.setCertData(hashData.getCertData());
                    // The code put into the result is the one from the request, not one returned
                    // by the SDK.
                    resultData.setSignAuthCode(signAuthCode);
                    callback.onCallSuccess(resultData);
                } else {
                    if (!StringUtil.isEmpty(result)) {
                        // A non-empty result is parsed as a BaseBean, and its message is passed to
                        // onCallFail.
                        BaseBean baseBean = JsonUtil.getInstance().fromJson(result, BaseBean.class);
                        callback.onCallFail(baseBean.getMessage());
                    } else {
                        // A fixed message is used when the SDK gives neither HashData nor any
                        // result text.
                        callback.onCallFail("授权失败");
                    }
                }
            }
        });
    }

    /**
     * PC 端授权码签名
     *
     * @param activity        Activity 上下文
     * @param bizInfoParamStr 业务信息参数字符串
     * @param callback        授权回调
     */
    public void authCodeSignPc(Activity activity, String bizInfoParamStr, final AuthCallback callback) {
        // Unlike chooseSealAuth, this call registers no user data before reaching the SDK.
        YxdSDKManager.getInstance().authCodeSignPC(activity, bizInfoParamStr, new SdkCallback() {
            @Override
            public void onResult(String result, Object data) {
                AppLog.logDebug("=======authCodeSign======:" + result);
                if (data != null && data instanceof HashData) {
                    HashData hashData = (HashData) data;
                    AuthCodeData resultData = new AuthCodeData();
                    resultData.setCertData(hashData.getCertData());
                    // The sign auth code is read from the SDK's signAuthCode field when the result
                    // arrives, since this method takes none as a parameter.
                    resultData.setSignAuthCode(YxdSDKManager.getInstance().signAuthCode);
                    callback.onCallSuccess(resultData);
                } else {
                    if (!StringUtil.isEmpty(result)) {
                        BaseBean baseBean = JsonUtil.getInstance().fromJson(result, BaseBean.class);
                        callback.onCallFail(baseBean.getMessage());
                    } else {
                        callback.onCallFail("授权失败");
                    }
                }
            }
        });
    }

}
