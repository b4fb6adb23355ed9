/*
 * Keeps a device identifier in the private "AZTWisdomSeal" preferences file and also stores it
 * through KeyFileManager. Reads fall back to that second copy when the preference is empty. Writes
 * use commit, which stores the value before returning.
 */
package com.fenmevo.wisdomseal.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SharedPreferencesTools {
    public static boolean saveDeviceID(Context mContext, String code) {
        SharedPreferences preferences = mContext.getSharedPreferences("AZTWisdomSeal", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("AZTWisdomSeal_OnlyId", code);
        editor.commit();
        // The returned flag reflects only the KeyFileManager write; the boolean from the
        // preference commit is ignored.
        return KeyFileManager.saveKey("AZTWisdomSeal_OnlyId", code);
    }

    public static String getDeviceID(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences("AZTWisdomSeal", Context.MODE_PRIVATE);
        // With an empty-string default, a missing key and a stored empty value both fall back to
        // KeyFileManager, and a null backup is returned as "".
        String storedId = preferences.getString("AZTWisdomSeal_OnlyId", "");
        if (TextUtils.isEmpty(storedId)) {
            String backupId = KeyFileManager.readKey("AZTWisdomSeal_OnlyId");
            if (backupId != null)
                return backupId;
            else
                return "";
        } else
            return storedId;
    }

    public static void setUmeng(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("AZTWisdomSeal", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("uminit", true);
        editor.commit();
    }
}
