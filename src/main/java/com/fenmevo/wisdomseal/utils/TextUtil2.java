/*
 * Reports whether any given string is null or empty, stopping at the first one found; called with
 * no arguments, it returns false.
 */
package com.fenmevo.wisdomseal.utils;

import android.text.TextUtils;

public abstract class TextUtil2 {

    public static boolean isAnyEmpty(String... array) {


        for (int index = 0; index < array.length; ++index) {
            String value = array[index];
            if (TextUtils.isEmpty(value)) {
                return true;
            }
        }
        return false;
    }
}
