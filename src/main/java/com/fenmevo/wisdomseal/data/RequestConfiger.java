/*
 * Holds app-wide static state: request codes, broadcast action names, feature flags and the last
 * JsToBean with its nested parameter objects. Every field is a mutable static, so any class can
 * read or change it, and values last as long as the process.
 */
package com.fenmevo.wisdomseal.data;

import com.fenmevo.wisdomseal.bean.JsToBean;

/**
 * @RequestCode,BroadcastReceiver收发配置项
 */

public class RequestConfiger {
    public static JsToBean jsToBean;
    public static boolean isStopBatch;
    /**
     * Request codes are plain ints that the matching result handler compares against.
     */
    public static int Open_Local_REQUEST_CODE = 11;
    public static int Take_Photo_more_REQUEST_CODE = 9;
    public static int Take_Photo_more_REQUEST_CODE_ZGJ = 10;
    public static int Take_Photo_more_REQUEST_CODE_BaiHe = 11;
    public static int Take_Photo_more_REQUEST_CODE_ZGJ_platfrom = 81;
    public static int Take_Photo_more_REQUEST_CODE_ZGJ_ADD = 82;
    public static int Take_Photo_more_REQUEST_CODE_HLSD = 100;
    public static int Lock_Setting_REQUEST_CODE = 5;
    public static int REQUEST_PERMISSION_ACCESS_LOCATION = 1121;
    public static int Take_Photo_Front_REQUEST_CODE = 12;
    public static int Take_photo_REQUEST_CODE = 1;
    public static int Choose_photo_REQUEST_CODE = 2;
    public static int Open_Blue_REQUEST_CODE = 3;
    public static int Choose_File_REQUEST_CODE = 4;

    public static String photoOneMore;
    public static String photoMore;


    /**
     * Broadcast action strings: a sender and a receiver must use the same value for a broadcast to
     * reach it.
     */
    public static String BLE_BroadcastReceiver = "BLE_BroadcastReceiver";
    public static String BaiHe_BroadcastReceiver = "WisdomSeal_BH_BroadcastReceiver";
    public static String BaiHe_TO_Sign_BroadcastReceiver = "WisdomSeal_BH_to_sign_BroadcastReceiver";
    public static String Other_BroadcastReceiver = "WisdomSeal_Other_BroadcastReceiver";
    public static String main_TO_other_BroadcastReceiver = "WisdomSeal_Other_to_main_BroadcastReceiver";
    public static String ZGJ_BroadcastReceiver = "WisdomSeal_ZGJ_BroadcastReceiver";
    public static String ZGJ_TO_Sign_BroadcastReceiver = "WisdomSeal_ZGJ_to_sign_BroadcastReceiver";

    public static boolean IS_SHU = false;
    public static boolean setFallback=true;


    public static boolean noCheckLock = false;    //关闭
    public static JsToBean.ParamObjBean.Lefty lefty;
    public static JsToBean.ParamObjBean.WhiteCrane whiteCrane;
    public static JsToBean.ParamObjBean.Zhiyin zhiyin;


    /**
     * All three flags start false, and any class can change them at runtime.
     */
    public static boolean GZ_QF = false;//关闭
    public static boolean GZ_PT = false;//关闭
    public static boolean GZ_PL = false;//关闭
    public static boolean isBatval = false;
    /**
     * These have no initializer, so they start as null (strings) or false (booleans) until
     * assigned.
     */
    public static String macAddress;
    public static String deviceCode;
    public static boolean linkBlueConnection;
    public static boolean isQunjie = false;

    public static boolean isAuto = false;


}
