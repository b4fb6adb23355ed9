/*
 * Shared constants and static helpers for certificate handling. It holds request codes, intent
 * keys and the login page URL. It stores and reads a certificate in SharedPreferencesTools under a
 * key built by DataCache, maps algorithm codes to names, and turns an array of parsed certificate
 * fields into a DecryptionResult. The algorithm code is one static value shared by every caller.
 */
package com.fenmevo.sdk.common;

import android.app.Activity;

import azt.com.tools.SharedPreferencesTools;

import com.fenmevo.sdk.bean.YXDSealData;
import com.fenmevo.sdk.data.DecryptionResult;

import app.util.LogUtils;
import app.util.StringUtil;

public class CommonUtil {
    public   static   String subAvailableNum = "subAvailableNum";

    public static  int ACT_0 = 0;
    public static int ACT_22 = 22;
    public static int ACT_33 = 33;

    public static String cartCall = "cartCall";
    public static String bridgeCall = "bridgeCall";
    /**
     * Host and port come from the system property yxd.sdkHost when it is set, otherwise from the
     * built-in default; url and baseUrl are built the same way.
     */
    public static String url  = "http://" + System.getProperty("yxd.sdkHost", "203.0.113.10:8580") + "/sdk/#/pages/sdk/authLogin";

    public static String baseUrl  = "http://" + System.getProperty("yxd.sdkHost", "203.0.113.10:8580") + "/sdk/#/pages/sdk/authLogin";


    public static boolean deleteKey(Activity activity, String key) {
        // Writes an empty string under the key rather than removing the entry, so a later lookup
        // reads back an empty value.
        return SharedPreferencesTools.saveFirstPrivateKey(activity, key,
                "");
    }

    public static String replaceAll(String signValue) {
        return signValue;
    }

    //保存证书
    public  static  boolean saveCert(Activity activity,String  privateKey){
        // Stores under the key that DataCache builds from the current ParamObj, which is the
        // trimmed apply id followed by the project.
        return	SharedPreferencesTools.saveFirstPrivateKey(activity, DataCache.getKey(DataCache.getParamObj()),privateKey);
    }

  //请求码
    public static final int REQUEST_CODE = 1111;
    public static final int REQUEST_CODE_PDF = 2222;

    public static final int REQUEST_CODE_VIEWFILE = 3333;
    public static final int REQUEST_CODE_SCAC = 4444;

    public static final int Choose_photo_REQUEST_CODE = 2;
    public static String KEY = "KEY";
    public static String KEY1 = "KEY1";
    public static String KEY_BEAN = "KEY_BEAN";
    public static String CART = "CART";
    public static String DATA = "DATA";


    public static String getCert(Activity activity) {
        // The key comes from the seal data held by YxdSdkMobileSSLData. An empty key returns an
        // empty string without touching preferences.
        String key = DataCache.getKey();
        LogUtils.logInfo("获取key："+ key);
        if(!StringUtil.isEmpty(key)) {
            String value = SharedPreferencesTools.getFirstPrivateKey(activity, key);
            // Only whether a value exists is logged; a present value is masked.
            LogUtils.logInfo("获取value："+ (StringUtil.isEmpty(value) ? "" : "******"));
     return  value;
        }
        return "";
    }

    public static String getCert(Activity activity, YXDSealData sealData) {
        String key = DataCache.getKey(sealData);
        LogUtils.logInfo("获取key："+ key);
        if(!StringUtil.isEmpty(key)) {
            String value = SharedPreferencesTools.getFirstPrivateKey(activity, key);
            LogUtils.logInfo("获取value："+ (StringUtil.isEmpty(value) ? "" : "******"));
            return  value;
        }
        return "";
    }
    private static String algorithm = "1";//1:表示rsa算法 2:表示sm2算法

    private static String getAlgorithmInfo() {
        // Code "1" yields RSA and "2" yields SM2; any other code, or null, yields an empty string.
        if (algorithm != null) {
            if (algorithm.equals("1")){
                return "RSA";
            }else if (algorithm.equals("2")){
                return "SM2";
            }
        }
        return "";
    }

    /**
     * This is an instance method, yet it changes the static code that getAlgorithm reads for all
     * callers.
     */
    public void setAlgorithm(String algorithm) {
        CommonUtil.algorithm = algorithm;
    }

    public static String getAlgorithm() {
        return getAlgorithmInfo();
    }

    public static String getAlgorithmInfo(Integer algorithm){

        // Unlike the string form, every code other than 1 maps to SM2.
        if (algorithm == 1){
            return "RSA";
        }else {
            return "SM2";
        }
    }

    public static String getOwner(String [] certInfoArON){
        // Index 4 holds the subject, and everything from the first '@' on is dropped, so
        // "user@corp" becomes "user".
        String certSubject=certInfoArON[4];
        if (certSubject.indexOf('@')>-1)
        {
            certSubject = certSubject.substring(0, certSubject.indexOf('@'));
        }
        return  certSubject;
    }

    /**
     * Reads indexes 0, 2, 4, 6 and 8 of the array, so the array needs at least nine entries. A
     * certType of "0" selects the first type label; any other value selects the second.
     */
    public static  DecryptionResult getDecryptionResult(String userName,String certType,String algorithm,String [] certInfoArON ) {
        //        证书解析结果
        DecryptionResult decryptionResult = new DecryptionResult();
        decryptionResult.setUserName(userName);
        //        证书用户
        decryptionResult.setCertUser(userName+"证书");
        //        证书类型
        decryptionResult.setCertType(certType.equals("0")?"即构":"个人");
        //        证书算法
        decryptionResult.setAlgorithm(algorithm);
        //        证书编号
        decryptionResult.setCertNumber(certInfoArON[0]);
        //        颁发者
        decryptionResult.setCertIssuer(certInfoArON[2]);
        //        证书拥有者
        String certSubject=getOwner(certInfoArON);
        decryptionResult.setCertSubject(certSubject);
        //        有效时间从
        decryptionResult.setCertStartTime(certInfoArON[6]);
        //        有效时间至
        decryptionResult.setCertEndTime(certInfoArON[8]);
        return decryptionResult;
    }

}
