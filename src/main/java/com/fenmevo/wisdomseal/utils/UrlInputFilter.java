/*
 * Input filter that keeps ASCII letters, digits and URL punctuation and drops everything else,
 * including spaces and non-ASCII characters.
 */
package com.fenmevo.wisdomseal.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 地址输入：只允许网址中可用的 ASCII 字符（不含空格）
 */
public class UrlInputFilter implements InputFilter {

    private static final String ALLOWED = "-._~:/?#[]@!$&'()*+,;=%";

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            // The c < 128 test is needed because isLetterOrDigit also accepts non-ASCII letters
            // such as Chinese characters. Typing "a b/é" inserts "ab/".
            if ((c < 128 && Character.isLetterOrDigit(c)) || ALLOWED.indexOf(c) >= 0) {
                kept.append(c);
            }
        }
        return kept.length() == end - start ? null : kept;
    }
}
