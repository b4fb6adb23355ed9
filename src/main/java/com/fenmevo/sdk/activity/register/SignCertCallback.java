/*
 * Receives the certificate-download response for loadSignInfo. On success it parses the data field
 * into YXDMobileSignSomeBean and stores it as the shared signCertInfo. It then asks
 * EasySignSafetyAPI to parse the certificate, handing the result to CertInfoCallback along with
 * this object's activity and savePwd. A failure response or a parse exception goes to
 * failAndFinish.
 */
package com.fenmevo.sdk.activity.register;

import azt.com.aztmobilesslsdk.EasySignSafetyAPI;

import com.fenmevo.sdk.bean.BaseBean;
import com.fenmevo.sdk.bean.mobile.YXDMobileSignSomeBean;
import com.fenmevo.sdk.data.YxdSdkMobileSSLData;
import com.google.gson.Gson;

import org.json.JSONObject;

import app.util.JsonUtils;

import callback.ResultCallback;

class SignCertCallback implements ResultCallback {
    final YxdMobileDeviceSealActivity activity;
    final boolean savePwd;

    SignCertCallback(YxdMobileDeviceSealActivity activity, boolean savePwd) {
        this.activity = activity;
        this.savePwd = savePwd;
    }

    @Override
    public void onError(String err) {
        activity.failAndFinish(err);
    }

    @Override
    public void onSuccess(String data) {
        BaseBean baseBean = JsonUtils.getInstance().fromJson(data, BaseBean.class);
        String msg = baseBean.getMessage();
        try {
            if (baseBean.isSuccess()) {
                JSONObject jsonObject = new JSONObject(data);
                Gson gson = new Gson();
                YXDMobileSignSomeBean dataBean = gson.fromJson(jsonObject.getString("data"), new SignCertTypeToken(this).getType());
                // Stored before certInfo runs because CertInfoCallback reads getPrivateHalf() from
                // this shared field.
                YxdSdkMobileSSLData.signCertInfo = dataBean;
                EasySignSafetyAPI.certInfo(dataBean.getCerData(), 0, new CertInfoCallback(this, dataBean.getCerData()));
            } else {
                activity.failAndFinish(msg);
            }
        } catch (Exception e) {
            activity.failAndFinish(e.getMessage());
            e.printStackTrace();
        }
    }
}
