/*
 * Holds static state shared between screens, which lasts until the process ends, plus a helper
 * that derives a device id from build properties.
 */
package com.nordenor.sign.base;

import android.os.Build;

import com.nordenor.sign.data.ContractFile;

import java.util.UUID;

/** 全局数据：登录状态、第三方打开的文件、分页大小等 */
public class BaseData {

    /** 本次进程是否已登录 */
    public static boolean isLogin = false;
    /** 登录页已打开手势解锁，避免重复打开 */
    public static boolean isLoginToLock = false;
    /** 其他应用打开的PDF路径，登录或解锁后再打开 */
    public static String thirtpartyfilepath;
    /** 扫码得到的面签账号和密码 */
    public static String faceAuthAccount;
    public static String faceAuthPwd;
    /** 套餐购买：1个人，2企业 */
    public static int isperson = 1;
    /** 当前用户是否为合同发起人 */
    public static boolean isOriginator;
    /** 合同列表的类型标识 */
    public static String mark;
    /** 每页条数 */
    public static int pageSize = 10;
    /** 下载的合同PDF版本 */
    public static int pdf_version;
    /** 当前面签的签约人 */
    public static ContractFile.Subscriber subscriber;

    /** 由设备硬件信息生成的设备标识，同一设备上不变 */
    public static String getMyUUID() {
        // Builds "35" followed by twelve digits, each the length mod 10 of one Build field; for
        // example, a BOARD of 12 characters contributes 2.
        String devIdShort = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
                + Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10
                + Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10
                + Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10 + Build.TYPE.length() % 10
                + Build.USER.length() % 10;
        // Both halves are int hash codes widened to long, so the id depends only on the digit
        // string and on FINGERPRINT; any change to FINGERPRINT gives a different id.
        return new UUID(devIdShort.hashCode(), Build.FINGERPRINT.hashCode()).toString();
    }
}
