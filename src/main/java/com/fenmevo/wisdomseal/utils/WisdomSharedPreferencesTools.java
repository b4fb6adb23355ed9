package com.fenmevo.wisdomseal.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 共享偏好设置/文件保存类
 */
public class WisdomSharedPreferencesTools {

    /**
     * 保存初次开启同意协议
     *
     * @param context 上下文
     */
    public static void saveFirstMarkWithAgreement(Context context) {
        // Stores false. An absent key reads as true, so the flag stays true until this is first
        // called.
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "WisdomSeal_message", Context.MODE_PRIVATE).edit();
        editor.putBoolean("FirstMarkWithAgreement", false);
        editor.commit();
    }

    /**
     * 获取是否尚未同意协议
     *
     * @param context 上下文
     * @return true:是
     */
    public static Boolean getFirstMarkWithAgreement(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("WisdomSeal_message", Context.MODE_PRIVATE);
        // Defaults to true when the key has never been written.
        return preferences.getBoolean("FirstMarkWithAgreement", true);
    }

    /**
     * 保存数据
     *
     * @param context 上下文
     * @param key     key
     * @param val     值
     */
    public static boolean saveStorage(Context context, String key, String val) {
        // Shares the "WisdomSeal_message" file with the boolean flags. Saving a string under
        // "FirstMarkWithAgreement" or "WisdomSeal_update_show" would make their getBoolean reads
        // throw. The write is synchronous and its result is returned.
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "WisdomSeal_message", Context.MODE_PRIVATE).edit();
        editor.putString(key, val);
        return editor.commit();
    }

    /**
     * 获取保存值
     *
     * @param context 上下文
     * @param key     key
     * @return 值
     */
    public static String getStorage(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("WisdomSeal_message", Context.MODE_PRIVATE);
        // Returns "" when the key is absent.
        return preferences.getString(key, "");
    }

    /**
     * 获取是否显示更新
     *
     * @param context 上下文
     * @return true:是
     */
    public static boolean getIsShowUpdate(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("WisdomSeal_message", Context.MODE_PRIVATE);
        // Defaults to true, so the update prompt shows until saveIsShowUpdate(false) is stored.
        return preferences.getBoolean("WisdomSeal_update_show", true);
    }

    /**
     * 保存是否显示更新
     *
     * @param context 上下文
     * @param val     true：显示
     */
    public static void saveIsShowUpdate(Context context, boolean val) {
        SharedPreferences.Editor editor = context.getSharedPreferences("WisdomSeal_message", Context.MODE_PRIVATE).edit();
        editor.putBoolean("WisdomSeal_update_show", val);
        editor.commit();
    }
}
