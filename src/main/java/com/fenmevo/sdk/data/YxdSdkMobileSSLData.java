/*
 * Keeps static, process-wide state for a mobile signing session: seal lists, the selected seal,
 * encrypted certificate entries, the certificate, its password and bizId. Seal lists are refilled
 * in place, and sealBeans is filtered by the sealRelateType from YxdSDKManager's token auth. The
 * check methods report whether a list holds anything. clearAll resets the session but leaves cert
 * and selBean as they are.
 */
package com.fenmevo.sdk.data;

import com.fenmevo.sdk.bean.EncryptCertBean;
import com.fenmevo.sdk.bean.YXDSealData;
import com.fenmevo.sdk.bean.mobile.YXDMobileSealSignBean;
import com.fenmevo.sdk.bean.mobile.YXDMobileSignSomeBean;
import com.fenmevo.sdk.common.YxdSDKManager;

import java.util.ArrayList;
import java.util.List;

import app.util.StringUtil;

/**
 * SSL_APP应用数据 管理类
 */

public class YxdSdkMobileSSLData {

    /**
     * 存储签署时的印章数据集合
     */
    private static ArrayList<YXDSealData> sealBeans = new ArrayList<>();
    /**
     * This list is one instance that setEncryptlist refills and clearAll empties, so a reference
     * returned by getEncryptlist sees later changes.
     */
    private static List<EncryptCertBean> encryptlist = new ArrayList<>();

    public static ArrayList<YXDSealData> sealQrBeans = new ArrayList<>();
    public static YXDMobileSignSomeBean signCertInfo;
    public static EncryptCertBean selBean;

    private static YXDSealData selectedSeal;
    public static List<YXDMobileSealSignBean> mobileSealSignBeans;

    /**
     * Returns true only when the list is non-null and holds at least one seal. The null check
     * matters because the field is public and can be reassigned.
     */
    public static boolean checkQrBeans(){
        if (sealQrBeans == null ){
            return false;
        } else if (sealQrBeans.size() > 0){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Delegates to checkSealSignBeans, so both methods test sealBeans.
     */
    public static boolean checkSealBeans(){
        return checkSealSignBeans();
    }

    public static boolean checkSealSignBeans(){
        if (sealBeans == null ){
            return false;
        } else if (sealBeans.size() > 0){
            return true;
        } else {
            return false;
        }
    }

    public static boolean checkSealSignBeans1(){
        if (mobileSealSignBeans == null ){
            return false;
        } else if (mobileSealSignBeans.size() > 0){
            return true;
        } else {
            return false;
        }
    }


    /**
     * The final setCertPwd(null) also calls setBizId(""), so after this call bizId is an empty
     * string, not the null set just before.
     */
    public static void clearAll(){
        mobileSealSignBeans = null;
        selectedSeal = null;
        sealQrBeans.clear();
        sealBeans.clear();
        encryptlist.clear();

        signCertInfo = null;
        bizId = null;
        setCertPwd(null);
    }


    public static ArrayList<YXDSealData> getSealBeans() {
        return sealBeans;
    }

    /**
     * A null or empty argument is ignored and the previous seals stay; otherwise the list is
     * cleared and refilled. The filter type defaults to "0" when there is no token auth or its
     * sealRelateType is empty.
     */
    public static void setSealBeans(ArrayList<YXDSealData> sealDatas) {
        if (sealDatas!= null && sealDatas.size() > 0){
            sealBeans.clear();
            String uType = "0";
            if (YxdSDKManager.getTokenAuth()!=null&&!StringUtil.isEmpty(YxdSDKManager.getTokenAuth().getSealRelateType())){
                uType = YxdSDKManager.getTokenAuth().getSealRelateType();
            }
            // sealRelateType 为 0 时表示全部类型，不做筛选
            if (uType.equals("0")){
                sealBeans.addAll(sealDatas);
            } else {
                // If no seal matches, sealBeans stays empty because it was cleared above.
                filterData(sealDatas,uType);
            }
        }
    }

    /**
     * sealRelateType筛选印章,根据用户类型筛选
     * @param sealDatasIn
     * @param sdType
     */
    private static void filterData(ArrayList<YXDSealData> sealDatasIn ,String sdType){
        List<YXDSealData> sealFilterBeans = new ArrayList<>();

        for (YXDSealData s : sealDatasIn) {
            // For example, sdType "1" over seals typed 1, 2, 1 keeps the first and third. Each
            // seal's sealRelateType must be non-null, since equals is called on it.
            if (s.getSealRelateType().equals(sdType)){
                sealFilterBeans.add(s);
            }
        }

        if (sealFilterBeans.size() > 0 ){
            sealBeans.addAll(sealFilterBeans);
        }
    }

    /**
     * This follows the same rule as setSealBeans but without filtering: null or empty input keeps
     * the current QR seals.
     */
    public static void setSealQRBeans(ArrayList<YXDSealData> sealDatas) {
        if (sealDatas!= null && sealDatas.size() > 0) {
            sealQrBeans.clear();
            sealQrBeans.addAll(sealDatas);
        }
    }

    public static YXDSealData getSealData() {
        return selectedSeal;
    }

    public static void setSealData(YXDSealData sealData) {
        YxdSdkMobileSSLData.selectedSeal = sealData;
    }

    private static String cert;
    private static String certPwd;
    // 秘钥焕发的随机数
    private static String bizId;

    public static List<EncryptCertBean> getEncryptlist() {
        return encryptlist;
    }

    /**
     * Copies the elements into the held list instead of storing the argument, so later changes to
     * the caller's list do not show here.
     */
    public static void setEncryptlist(List<EncryptCertBean> encryptlist) {
        YxdSdkMobileSSLData.encryptlist.clear();
        YxdSdkMobileSSLData.encryptlist.addAll(encryptlist);
    }

    public static String getCert() {
        return cert;
    }

    public static void setCert(String cert) {
        YxdSdkMobileSSLData.cert = cert;
    }

    public static String getCertPwd() {
        return certPwd;
    }

    /**
     * A null or empty password also resets bizId to an empty string.
     */
    public static void setCertPwd(String certPwd) {
        YxdSdkMobileSSLData.certPwd = certPwd;
        if (certPwd == null || certPwd.isEmpty()){
            setBizId("");
        }
    }


    public static String getBizId() {
        return bizId;
    }

    public static void setBizId(String bizId) {
        YxdSdkMobileSSLData.bizId = bizId;
    }

}
