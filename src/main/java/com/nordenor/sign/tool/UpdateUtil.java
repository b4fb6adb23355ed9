/*
 * Builds the encrypted update-check request and decodes the server's reply. getUpdateInfo makes a
 * fresh random code, keeps it in the static uuidRand, and sends it inside an AES-encrypted block
 * with the app version, wrapped in begin/end markers. parsingUpdateData then passes that same
 * uuidRand to AES.updateJiemi to decrypt the DETAIL section. So getUpdateInfo must run first, in
 * the same process, and no newer request may be built before the reply is parsed.
 */
package com.nordenor.sign.tool;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.nordenor.sign.data.UpdateBean;

import org.ebookdroid.pdfdroid.analysis.Xmlread;

/**
 * 自动更新工具类
 */
public class UpdateUtil {
    /**
     * Random code from the latest getUpdateInfo call, and the decrypt key that parsingUpdateData
     * hands to AES.updateJiemi. It is null until the first request is built and is overwritten by
     * each new one.
     */
    static String uuidRand;

    /**
     * <EasysignBegin>
     * <information>
     * <projectNo>项目编号</projectNo>
     * <productNo>30003</productNo>
     * <versionNo>APP当前版本号</versionNo>
     * </information>
     * <randCode>azt#Sign@随机7位</randCode>
     * <EasysignEnd>
     * （information 与 randCode 部分经 AES 加密）
     */
    public static String getUpdateInfo(Context context) {
        // A new code is made on every call, so only the reply to the most recent request can be
        // decoded.
        uuidRand = "azt#Sign@" + RandomUntil.getNumLargeSmallLetter(7);

        try {
                String version = getVersionName(context);
                String randCode = "<randCode>" + uuidRand + "</randCode>";
                String updatestring = AES.updateJiami("<information>" +
                        "<projectNo>" + "YOUR_PROJECT_NO" + "</projectNo>" +
                        "<productNo>" + "30003" + "</productNo>" +
                        "<versionNo>" + version + "</versionNo>" +
                        "</information>" + randCode, "YOUR_UPDATE_PASSWORD");
                String head = "<EasysignBegin>";
                String end = "<EasysignEnd>";
                return head + updatestring + end;

        } catch (Exception e) {
            // Any failure, such as the package lookup in getVersionName throwing, yields null
            // instead of an exception.
            return null;
        }
    }

    /**
     * 获取版本号
     * @return 当前应用的版本号
     */
    public static String getVersionName(Context context) throws Exception{
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        // getPackageName()是当前应用的包名
        PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
        return packInfo.versionName;
    }

    public static UpdateBean parsingUpdateData(String returndata){
        UpdateBean data = new UpdateBean();
        // Tags are cut out by indexOf plus the tag length (6 for "<CODE>"), so "<CODE>0</CODE>"
        // gives "0". If a tag is missing, indexOf returns -1 and substring throws.
        data.code = returndata.substring(returndata.indexOf("<CODE>")+6,returndata.indexOf("</CODE>"));
        if (data.code.equals("0")){
            String infodata = returndata.substring(returndata.indexOf("<DETAIL>")+8,returndata.indexOf("</DETAIL>"));
            infodata = AES.updateJiemi(infodata,uuidRand);
            data.version = infodata.substring(infodata.indexOf("<version>") + 9,infodata.indexOf("</version>"));
            // Only version "1" fills versionMessage, versionUrl1 and newVersion; any other value
            // leaves them as UpdateBean created them.
            if (data.version.equals("1")){
                data.versionMessage = Xmlread.getFromBASE64StringUtf(infodata.substring(infodata.indexOf("<versionMessage>") + 16,infodata.indexOf("</versionMessage>")));
                data.versionUrl1 = infodata.substring(infodata.indexOf("<versionUrl1>") + 13,infodata.indexOf("</versionUrl1>"));
                data.newVersion = infodata.substring(infodata.indexOf("<newVersion>") + 12,infodata.indexOf("</newVersion>"));
            }
        }else {
            // When the code is not "0", only the Base64-decoded MSG text is filled in and DETAIL
            // is not read.
            data.msg = Xmlread.getFromBASE64String(returndata.substring(returndata.indexOf("<MSG>")+5,returndata.indexOf("</MSG>")));
        }

        return data;
    }

}
