/*
 * Handles the certificate-parse result that SignCertCallback requests from
 * EasySignSafetyAPI.certInfo. On errCode "0000" it caches the certificate's algorithm name, then
 * checks the locally stored key against the downloaded certificate with
 * FaceVerifyUtils.signAndCheck. A passing check moves the activity on according to scanSignType
 * and skipAuth. A failing one deletes the local key and reloads the seal list. Any other errCode
 * leaves the activity as it is.
 */
package com.fenmevo.sdk.activity.register;

import android.content.Intent;

import azt.com.mobile_interface.CertInfoResult;
import azt.com.tools.SharedPreferencesTools;

import com.fenmevo.sdk.common.CommonUtil;
import com.fenmevo.sdk.common.DataCache;
import com.fenmevo.sdk.data.YxdSdkMobileSSLData;

import java.util.ArrayList;
import java.util.List;

import app.util.FaceVerifyUtils;
import app.util.LogUtils;
import app.util.StringUtil;
import app.util.ToastUtils;

class CertInfoCallback implements CertInfoResult {
    final SignCertCallback callback;
    final String cerData;

    CertInfoCallback(SignCertCallback callback, String cerData) {
        this.callback = callback;
        this.cerData = cerData;
    }

    @Override
    public void getResult(String errCode, String errMsg, String certInfoMsg) {
        if (errCode.equals("0000")) {
            // The pattern is a character class, so it splits on every single '|'; index 10 is the
            // eleventh field, which must parse as an int algorithm code.
            String[] split = certInfoMsg.split("[||||]");
            String KeyPassword = DataCache.getKey(callback.activity.selectedSeal);
            callback.activity.algorithm = CommonUtil.getAlgorithmInfo(Integer.parseInt(split[10]));
            LogUtils.logInfo("saveScanQRCodeToken algorithm:" + callback.activity.algorithm);
            DataCache.setCertInfo(callback.activity.algorithm);
            List<String> keyList = new ArrayList<>();
            String rsaPublicKey = SharedPreferencesTools.getFirstPrivateKey(callback.activity.getActivity(), KeyPassword);
            keyList.add(YxdSdkMobileSSLData.signCertInfo.getPrivateHalf());
            keyList.add(cerData);
            keyList.add(callback.activity.algorithm);
            // The list order is privateHalf, certificate data, then algorithm name; an empty
            // result counts as a failed key check.
            String base64data = FaceVerifyUtils.signAndCheck(callback.activity.getActivity(), rsaPublicKey, keyList);
            if (!StringUtil.isEmpty(base64data)) {
                LogUtils.logInfo("秘钥验证成功！");
                if (callback.activity.scanSignType == 3) {//二维码签章
                    // savePwd comes from loadSignInfo, which verifySignPassword calls with true,
                    // so the password it just accepted is cached for later signs.
                    if (callback.savePwd) {
                        YxdSdkMobileSSLData.setCertPwd(callback.activity.pendingCertPwd);
                    }
                    Intent intent = new Intent();
                    intent.putExtra("MobileSealBeanFlag", true);
                    callback.activity.setResult(8001, intent);
                    callback.activity.finish();
                } else if (YxdSdkMobileSSLData.signCertInfo != null) {
                    if (callback.savePwd) {
                        YxdSdkMobileSSLData.setCertPwd(callback.activity.pendingCertPwd);
                    }
                    // With skipAuth false only scanSignType 1 continues, re-reading the algorithm
                    // before polling; skipAuth true opens the polling dialog directly.
                    if(!callback.activity.skipAuth){
                        if (callback.activity.scanSignType == 1) {//扫码签章
                            callback.activity.refreshAlgorithm();
                        }
                    }else {
                        callback.activity.onSignReady();
                    }
                }
            } else {
                CommonUtil.deleteKey(callback.activity.getActivity(), KeyPassword);
                ToastUtils.showToast(callback.activity.getActivity(), "当前设备密钥验证失败，请重新下载");
                callback.activity.fetchSealBeans();
            }
        }
    }
}
