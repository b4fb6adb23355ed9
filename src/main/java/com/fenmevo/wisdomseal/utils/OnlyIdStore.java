/*
 * Keeps one app-wide identifier in two places, a private SharedPreferences file and
 * KeyFileManager. On reads the preferences copy is preferred, and KeyFileManager is used only when
 * that copy is empty.
 */
package com.fenmevo.wisdomseal.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 应用唯一标识存储工具类
 */
public abstract class OnlyIdStore {

    public static final String _SP_NAME = "AZTWisdomSeal";
    private static final String _KEY_ONLY_ID = "AZTWisdomSeal_OnlyId";

    /**
     * 保存应用唯一标识到 SharedPreferences 和 KeyFileManager
     */
    public static boolean saveOnlyId(Context appContext, String onlyId) {
        SharedPreferences sp = appContext.getSharedPreferences(_SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(_KEY_ONLY_ID, onlyId);
        // commit writes synchronously, but its result is ignored, so the returned boolean reflects
        // only the KeyFileManager save.
        editor.commit();
        return KeyFileManager.saveKey(_KEY_ONLY_ID, onlyId);
    }

    /**
     * 获取应用唯一标识，优先从 SharedPreferences 读取，没有则从 KeyFileManager 读取
     */
    public static String getOnlyId(Context appContext) {
        SharedPreferences sp = appContext.getSharedPreferences(_SP_NAME, Context.MODE_PRIVATE);
        String onlyId = sp.getString(_KEY_ONLY_ID, "");

        String keyStrFromAssets = "";
        // An empty preferences value triggers the fallback, and the fallback value is not written
        // back to preferences. If both sources are empty or null, the method returns "".
        if (TextUtils.isEmpty(onlyId)) {
            keyStrFromAssets = KeyFileManager.readKey(_KEY_ONLY_ID);
            if (keyStrFromAssets != null && keyStrFromAssets.length() > 0) {
                return keyStrFromAssets;
            }
        } else {
            return onlyId;
        }
        return "";
    }
}
