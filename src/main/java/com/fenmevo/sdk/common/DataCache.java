/*
 * Process-wide static store for the current bridge request and certificate state. The bridge sets
 * the JsToBean and the raw response JSON, and getParamObj and getParamJson read the request
 * parameters from them. The scan, selection and local signature beans are set by their own flows.
 * Stored certificates live in SharedPreferencesTools under keys built by getKey, and setCertInfo
 * or setScanSignCertInfo copy a chosen bean's key material into YxdSdkMobileSSLData.signCertInfo
 * for signing.
 */
package com.fenmevo.sdk.common;

import android.app.Activity;
import android.content.Context;

import azt.com.tools.SharedPreferencesTools;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.fenmevo.sdk.bean.YXDSealData;
import com.fenmevo.sdk.bean.mobile.YXDMobileSignSomeBean;
import com.fenmevo.sdk.bridge.JsToBean;
import com.fenmevo.sdk.bridge.ParamObj;
import com.fenmevo.sdk.data.YxdSdkMobileSSLData;

import app.util.LogUtils;
import app.util.StringUtil;

/*************************************************

 * 类说明: 数据缓存静态类
 *************************************************/
public class DataCache {

  public static JsToBean jsBean;
  public static String sign;
  public static String resJson;
  private static String certKey;
  private static ParamObj certSelBean;
  public static String auditstate ;

  public static String appId = "";

  public  static  boolean  isSubAvailableNum = true ;


  private static ParamObj scanBean;//二维码扫描

  public static ParamObj getLocalSignatureBean() {
    return LocalSignatureBean;
  }

  public static void setLocalSignatureBean(ParamObj localSignatureBea) {
    LocalSignatureBean = localSignatureBea;
  }

  private static ParamObj LocalSignatureBean;//本地签章


  public static ParamObj getScanBean() {
    return scanBean;
  }

  public static void setScanBean(ParamObj scanBean) {
    DataCache.scanBean = scanBean;
  }

  public static String getAppId() {
    return appId;
  }

  public static void setAppId(String appId) {
    DataCache.appId = appId;
  }

  public static String getAuditstate() {
    return auditstate;
  }

  public static void setAuditstate(String auditstate) {
    DataCache.auditstate = auditstate;
  }

  public static JSONObject getParamJson() {
    try {
      // resJson holds paramObj as a JSON string inside the outer object, so it is parsed twice.
      // Only JSONException is caught, and that case gives null.
      JSONObject res = JSON.parseObject(resJson);
      return JSON.parseObject( res.getString("paramObj"));
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return null;
  }


  public static ParamObj getParamObj() {

    // Returns null while no JsToBean is stored.
    if (getJsBean() == null) {
      return null;
    }
    return  getJsBean().getParamObj();
  }

  public static String getResJson() {
    return resJson;
  }

  public static void setResJson(String resJson) {
    DataCache.resJson = resJson;
  }

  public static JsToBean getJsBean() {
    return jsBean;
  }

  public static void setJsBean(JsToBean jsBean) {
    DataCache.jsBean = jsBean;
  }

  public static String getCertKey() {
    return certKey;
  }

  private void setCertKey(String certKey) {
    this.certKey = certKey;
  }

  public static ParamObj getCertSelBean() {
    return certSelBean;
  }

  public static void setCertSelBean(ParamObj certSelBean) {
    DataCache.certSelBean = certSelBean;
  }


  public static boolean saveCert(Activity activity, YXDSealData sealData) {
    String key = getKey(sealData);
    // Nothing is written, and false is returned, when YxdSdkMobileSSLData holds no certificate.
    if (StringUtil.isEmpty(YxdSdkMobileSSLData.getCert())) {
      LogUtils.logInfo("saveCert 证书不存在");
      return false;
    }
    boolean isSave = SharedPreferencesTools.saveFirstPrivateKey(activity, key,
        YxdSdkMobileSSLData.getCert());
    LogUtils.logInfo("saveCert 保存状态文件：" + isSave);
    return isSave;
  }

  public static String getKey() {
    // Uses the seal data currently held in YxdSdkMobileSSLData, so that data must be set before
    // this is called.
    return DataCache.getKey(YxdSdkMobileSSLData.getSealData());
  }

  public static String getKey(YXDSealData sealData) {
    // The int 11 is appended as text: an apply id of " A1 " and a project of "P2" give "A1P211".
    return sealData.getApplyId().trim() + sealData.getProjectNo().trim()+11;
  }

  public static String getKey(ParamObj sealData) {
    // Uses the same trimmed parts, but from ParamObj's project field and without the 11 suffix, so
    // A1 and P2 give "A1P2". A value stored under one form is not found under the other for the
    // same ids.
    return new StringBuffer().append(sealData.getApplyId().trim()).append(sealData.getProject().trim()).toString();
  }

  public static String getCert(Context activity, YXDSealData sealData) {
    String key = getKey(sealData);
    LogUtils.logInfo("获取key：" + key);
    if (!StringUtil.isEmpty(key)) {
      String value = SharedPreferencesTools.getFirstPrivateKey(activity, key);
      LogUtils.logInfo("获取value：" + (StringUtil.isEmpty(value) ? "" : "******"));
      return value;
    }
    return "";
  }


  public static String getCert(Context activity) {
    String key = getKey();
    LogUtils.logInfo("获取key：" + key);
    if (!StringUtil.isEmpty(key)) {
      String value = SharedPreferencesTools.getFirstPrivateKey(activity, key);
      LogUtils.logInfo("获取value：" + (StringUtil.isEmpty(value) ? "" : "******"));
      return value;
    }
    return "";
  }

  public static void setScanSignCertInfo(String algorithm) {
       // Computed only when a scan bean has been set.
       if (getScanBean() != null) {
         // certKey caches the ParamObj-form key of the scanned request for getCertKey.
         certKey = getKey(getScanBean());
       }

    LogUtils.logInfo("=======================setScanSignCertInfo=============:"+algorithm);

    //    设置使用的证书信息
    if (getScanBean() != null&& YxdSdkMobileSSLData.signCertInfo == null) {
      YxdSdkMobileSSLData.signCertInfo = new YXDMobileSignSomeBean();
      YxdSdkMobileSSLData.signCertInfo.setPrivateHalf(getScanBean().getPrivateKey());
      YxdSdkMobileSSLData.signCertInfo.setCerData(getScanBean().getCertData());
      YxdSdkMobileSSLData.signCertInfo.setAlgorithm(algorithm);
      return;
    }

  }

  public static void setCertInfo(String algorithm) {

    //    设置使用的证书信息
    if (getCertSelBean() != null) {
      // Unlike the scan path, this replaces any existing signing info whenever a selection bean is
      // present. With no selection bean, signCertInfo is left as it was.
      YxdSdkMobileSSLData.signCertInfo = new YXDMobileSignSomeBean();
      YxdSdkMobileSSLData.signCertInfo.setPrivateHalf(getCertSelBean().getPrivateKey());
      YxdSdkMobileSSLData.signCertInfo.setCerData(getCertSelBean().getCertData());
      YxdSdkMobileSSLData.signCertInfo.setAlgorithm(algorithm);
      return;
    }

  }
}
