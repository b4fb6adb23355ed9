/*
 * Reads and writes string values and two boolean flags in one private SharedPreferences file,
 * which every method opens by the same name. Reads of strings default to an empty string. The
 * agreement flag defaults to true, so it reads as true until clearFirstMark commits false. Writers
 * use commit, which writes synchronously; only putStringCommit returns whether the write
 * succeeded.
 */
package com.fenmevo.wisdomseal.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存储工具类
 */
public abstract class PrefsStore {

    /**
     * Every method here uses this file name, so values stored under another name are not seen.
     */
    private static final String _SP_NAME = "WisdomSeal_message";
    private static final String _Key_FirstMarkWithAgreement = "FirstMarkWithAgreement";

    /**
     * 获取字符串值，默认返回空字符串
     */
    public static String getString(Context ctx, String key) {
        SharedPreferences sp = ctx.getSharedPreferences(_SP_NAME, Context.MODE_PRIVATE);
        // A missing key returns an empty string, never null.
        return sp.getString(key, "");
    }

    /**
     * 获取字符串值（同 getString）
     */
    public static String getStringValue(Context ctx, String key) {
        // Same file and default as getString.
        SharedPreferences sp = ctx.getSharedPreferences(_SP_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    /**
     * 清除首次标记
     */
    public static void clearFirstMark(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(_SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Nothing in this class sets the flag back to true once false is committed.
        editor.putBoolean(_Key_FirstMarkWithAgreement, false);
        editor.commit();
    }

    /**
     * 设置更新提示是否显示
     */
    public static void setUpdateShow(Context ctx, boolean isShow) {
        SharedPreferences sp = ctx.getSharedPreferences(_SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The key is written inline here, and this class has no method that reads it.
        editor.putBoolean("WisdomSeal_update_show", isShow);
        editor.commit();
    }

    /**
     * 获取首次标记，默认 true
     */
    public static Boolean isFirstMarkWithAgreement(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(_SP_NAME, Context.MODE_PRIVATE);
        // Returns true when the key has never been written.
        return sp.getBoolean(_Key_FirstMarkWithAgreement, true);
    }

    /**
     * 存储字符串值
     */
    public static void putString(Context ctx, String key, String value) {
        SharedPreferences sp = ctx.getSharedPreferences(_SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // The commit result is dropped here. putStringCommit returns it instead.
        editor.commit();
    }

    /**
     * 存储字符串值（同步提交）
     *
     * @param ctx   上下文
     * @param key   键
     * @param value 字符串值
     * @return 是否保存成功
     */
    public static boolean putStringCommit(Context ctx, String key, String value) {
        SharedPreferences sp = ctx.getSharedPreferences(_SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // False means the write to disk failed.
        return editor.commit();
    }
}
