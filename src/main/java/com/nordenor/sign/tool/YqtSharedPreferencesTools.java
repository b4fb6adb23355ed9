/*
 * Persists the app's login, account, home-page and message data as key-value pairs in two private
 * SharedPreferences files, "YQT" and "YQT_message", through static save/get pairs that each reopen
 * the file by name. Strings default to "" when absent, and the two first-use flags default to
 * true. Record and message lists are stored as Gson JSON strings under one key each. Gesture
 * hashes, the home-page guide flag and signed-file records are keyed per account by prefixing a
 * login name or the stored user id. clearAllInfo wipes only "YQT", so the update code and
 * first-use flags survive it.
 */
package com.nordenor.sign.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordenor.sign.data.NewsInfo;
import com.nordenor.sign.data.SignedRecord;

import java.util.ArrayList;
import java.util.List;

public class YqtSharedPreferencesTools {

    public static void saveToken(Context context ,String token){
        // commit() writes to disk synchronously before returning; its boolean success result is
        // ignored here and in every other setter.
        SharedPreferences  sharedPreferences =context.getSharedPreferences("YQT",context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("token",token);
        editor.commit();
    }
    public static String getToken(Context context){
        SharedPreferences  sharedPreferences =context.getSharedPreferences("YQT",context.MODE_PRIVATE);
        // Returns "" until saveToken has run, or after clearAllInfo.
        return sharedPreferences.getString("token", "");
    }
    public static void saveUserId(Context context ,String userId){
        SharedPreferences  sharedPreferences =context.getSharedPreferences("YQT",context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The user id is stored under "loginname", a key separate from "Loginnameinfo" used by
        // saveLoginnameinfo, so the two values are independent.
        editor.putString("loginname",userId);
        editor.commit();
    }
    public static String getUserId(Context context){
        SharedPreferences  sharedPreferences =context.getSharedPreferences("YQT",context.MODE_PRIVATE);
        return sharedPreferences.getString("loginname", "");
    }

    public static  void saveLogininfo(Context mContext , String LoginInfo){
        SharedPreferences  sharedPreferences = mContext.getSharedPreferences("YQT", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("logininfo",LoginInfo);
        editor.commit();
    }
    public static String getsaveLogininfo(Context mContext){
        SharedPreferences  sharedPreferences = mContext.getSharedPreferences("YQT", Context.MODE_PRIVATE);
        return sharedPreferences.getString("logininfo","");
    }
    public static  void saveWeixininfo(Context mContext , String weixinInfo){
        SharedPreferences  sharedPreferences = mContext.getSharedPreferences("YQT", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("Weixininfo",weixinInfo);
        editor.commit();
    }
    public static String getsaveWeixininfo(Context mContext){
        SharedPreferences  sharedPreferences = mContext.getSharedPreferences("YQT", Context.MODE_PRIVATE);
        return sharedPreferences.getString("Weixininfo","");
    }
    public static  void saveLoginnameinfo(Context mContext , String loginName){
        SharedPreferences  sharedPreferences = mContext.getSharedPreferences("YQT", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("Loginnameinfo",loginName);
        editor.commit();
    }
    public static String getsaveLoginnameinfo(Context mContext){
        SharedPreferences  sharedPreferences = mContext.getSharedPreferences("YQT", Context.MODE_PRIVATE);
        return sharedPreferences.getString("Loginnameinfo","");
    }
    public static  void saveLoginpwdinfo(Context mContext , String loginPwd){
        SharedPreferences  sharedPreferences = mContext.getSharedPreferences("YQT", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("Loginpwdinfo",loginPwd);
        editor.commit();
    }
    public static String getsaveLoginpwdinfo(Context mContext){
        SharedPreferences  sharedPreferences = mContext.getSharedPreferences("YQT", Context.MODE_PRIVATE);
        return sharedPreferences.getString("Loginpwdinfo","");
    }
    public static void saveFrgId(Context mContext ,String frgId){
        SharedPreferences  sharedPreferences = mContext.getSharedPreferences("YQT", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("FrgId",frgId);
        editor.commit();
    }
    public static String getFrgId(Context mContext){
        SharedPreferences  sharedPreferences = mContext.getSharedPreferences("YQT", Context.MODE_PRIVATE);
        return sharedPreferences.getString("FrgId","");
    }
    /**
     * 保存主页面总收益
     * */
    public static void saveMaintotal(Context mContext,String maintotal){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("YQT", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("Maintotal",maintotal);
        editor.commit();
    }
    public static String getMaintotal(Context mContext){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("YQT", Context.MODE_PRIVATE);
        return sharedPreferences.getString("Maintotal","");
    }

    /**
     * 保存主页面收税总额型
     * */
    public static void saveMaintotal1(Context mContext,String maintotal1){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("YQT", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("Maintotal1",maintotal1);
        editor.commit();
    }
    public static String getMaintotal1(Context mContext){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("YQT", Context.MODE_PRIVATE);
        return sharedPreferences.getString("Maintotal1","");
    }



    /** 保存手势密码MD5码 */
    public static void saveGesturesMd5(Context context ,String md5){
        SharedPreferences  sharedPreferences =context.getSharedPreferences("YQT",context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The key is the currently stored user id, trimmed, plus "GesturesMd5", so saveUserId must
        // run first for the hash to be tied to the right account; e.g. user id " u1 " gives key
        // "u1GesturesMd5".
        editor.putString(getUserId(context).trim()+"GesturesMd5",md5);//手势密码/账户
        editor.commit();
    }
    /** 读取手势密码MD5码 */
    public static String getGesturesMd5(Context context ){
        SharedPreferences  sharedPreferences =context.getSharedPreferences("YQT",context.MODE_PRIVATE);
        // Builds the same per-user key as saveGesturesMd5, so a hash saved under one user id is
        // not found after the id changes.
        return sharedPreferences.getString(getUserId(context).trim()+"GesturesMd5", "");//手势密码/账户
    }

    /** 保存签署了的文件记录 */
    public static void saveSignRecord(Context context ,String loginName, SignedRecord signedRecord){
        // Read-modify-write: loads the whole existing list, appends, then re-serializes it all;
        // there is no de-duplication, so saving the same record twice stores it twice.
        List<SignedRecord> signedRecordList = getSignRecord(context,loginName);
        signedRecordList.add(signedRecord);
        SharedPreferences  sharedPreferences =context.getSharedPreferences("YQT",context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String json = new Gson().toJson(signedRecordList);
        // Key is loginName plus "SignRecord" (e.g. "abcSignRecord"), which keeps each account's
        // history apart inside the shared "YQT" file.
        editor.putString(loginName+"SignRecord",json);//用户名区分
        editor.commit();
    }
    /** 读取签署了的文件记录 */
    public static List<SignedRecord> getSignRecord(Context context,String loginName){
        ArrayList<SignedRecord> signedRecordList =new ArrayList<>();
        SharedPreferences  sharedPreferences =context.getSharedPreferences("YQT",context.MODE_PRIVATE);
        // A null default, rather than "", tells "never saved" apart from saved data, so the empty
        // new list is returned for a first read.
        String list = sharedPreferences.getString(loginName+"SignRecord", null);
        Gson gson = new Gson();
        if (list==null){
            return signedRecordList;
        }else {
            // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
            // builds SignedRecord objects instead of untyped maps.
            signedRecordList = gson.fromJson(list, new TypeToken<List<SignedRecord>>() {
            }.getType());
            Log.d("devtag","share,getSignRecord,size: "+signedRecordList.size());
        }
        return signedRecordList;
    }
    public static void clearSignRecord(Context context,String loginName){
        SharedPreferences sharedPreferences =context.getSharedPreferences("YQT",context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Removes only this account's record list; other keys in "YQT" stay.
        editor.remove(loginName+"SignRecord");//用户名区分
        editor.commit();
    }
    /** 保存合同消息记录 */
    public static void saveContractMessage(Context context ,List<NewsInfo> newsInfos){
        Gson gson = new Gson();
        String json = gson.toJson(newsInfos);
        SharedPreferences  sharedPreferences =context.getSharedPreferences("YQT",context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Overwrites the whole stored list with the given one; callers must pass the full list,
        // not just new entries.
        editor.putString("ContractMessage",json);
        editor.commit();
    }
    /** 读取合同消息记录 */
    public static List<NewsInfo> getContractMessage(Context context){
        ArrayList<NewsInfo> newsInfoList =new ArrayList<>();
        SharedPreferences  sharedPreferences =context.getSharedPreferences("YQT",context.MODE_PRIVATE);
        // Same null-default pattern as getSignRecord: absent key yields an empty list.
        String list = sharedPreferences.getString("ContractMessage", null);
        Gson gson = new Gson();
        if (list==null){
            return newsInfoList;
        }else {
            newsInfoList = gson.fromJson(list, new TypeToken<List<NewsInfo>>() {
            }.getType());
        }
        return newsInfoList;
    }
    /** 保存系统消息记录 */
    public static void saveSysMessage(Context context ,List<NewsInfo> newsInfos){
        Gson gson = new Gson();
        String json = gson.toJson(newsInfos);
        SharedPreferences  sharedPreferences =context.getSharedPreferences("YQT",context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stored separately from "ContractMessage", so contract and system messages never
        // overwrite each other.
        editor.putString("SysMessage",json);
        editor.commit();
    }
    /** 读取系统消息记录 */
    public static List<NewsInfo> getSysMessage(Context context){
        ArrayList<NewsInfo> newsInfoList =new ArrayList<>();
        SharedPreferences  sharedPreferences =context.getSharedPreferences("YQT",context.MODE_PRIVATE);
        String list = sharedPreferences.getString("SysMessage", null);
        Gson gson = new Gson();
        if (list==null){
            return newsInfoList;
        }else {
            newsInfoList = gson.fromJson(list, new TypeToken<List<NewsInfo>>() {
            }.getType());
        }
        return newsInfoList;
    }

    public static void clearAllInfo(Context mContext ){
        SharedPreferences  sharedPreferences = mContext.getSharedPreferences("YQT", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // clear() empties only the "YQT" file; entries in "YQT_message" are kept.
        editor.clear();
        editor.commit();
    }

    /** 更新码 */
    public static void saveUpdateCode(Context mContext,String UpdateCode){
        // Kept in "YQT_message" so clearAllInfo does not erase it.
        SharedPreferences  sharedPreferences = mContext.getSharedPreferences("YQT_message", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("UpdateCode",UpdateCode);
        editor.commit();
    }
    public static String getUpdateCode(Context mContext){
        SharedPreferences  sharedPreferences = mContext.getSharedPreferences("YQT_message", Context.MODE_PRIVATE);
        return sharedPreferences.getString("UpdateCode","");
    }
    /** 主页面引导 */
    public static void saveFirstMark(Context context ){
        SharedPreferences  sharedPreferences =context.getSharedPreferences("YQT_message",context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Writing false marks the guide as shown for this user id; nothing here sets it back to
        // true except removing the key.
        editor.putBoolean(getUserId(context).trim()+"FirstMark",false);
        editor.commit();
    }
    public static Boolean getFirstMark(Context context){
        SharedPreferences  sharedPreferences =context.getSharedPreferences("YQT_message",context.MODE_PRIVATE);
        // Defaults to true, so each user id sees the guide until saveFirstMark has run under that
        // same id.
        return sharedPreferences.getBoolean(getUserId(context).trim()+"FirstMark", true);
    }
    /** 协议首次使用标记 */
    public static void saveFirstMarkWithAgreement(Context context ){
        SharedPreferences  sharedPreferences =context.getSharedPreferences("YQT_message",context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Not prefixed by a user id, so one agreement acceptance covers every account on the
        // device.
        editor.putBoolean("FirstMarkWithAgreement",false);
        editor.commit();
    }
    public static Boolean getFirstMarkWithAgreement(Context context){
        SharedPreferences  sharedPreferences =context.getSharedPreferences("YQT_message",context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("FirstMarkWithAgreement", true);
    }

}
