/*
 * Input filter that keeps letters and digits, including Chinese characters, plus space, '-' and
 * '_', and drops any other typed or pasted characters.
 */
package com.fenmevo.wisdomseal.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 名称输入：只允许汉字、字母、数字、空格、- 和 _
 */
public class NameInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (Character.isLetterOrDigit(c) || c == ' ' || c == '-' || c == '_') {
                kept.append(c);
            }
        }
        // Returning null accepts the input unchanged. Otherwise the kept characters replace it, so
        // typing "ab!c" inserts "abc".
        return kept.length() == end - start ? null : kept;
    }
}
