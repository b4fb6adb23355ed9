/*
 * Converts Han characters in a string to toneless lowercase pinyin and leaves every other
 * character as it is, through a lazily created shared instance.
 */
package com.nordenor.sign.data;

import android.icu.text.Transliterator;
import android.os.Build;

/** 汉字转拼音（小写，无空格），如 "张三" 得 "zhangsan"；其他字符不变 */
public class CharacterParser {

    private static CharacterParser instance;
    private Transliterator transliterator;

    public static synchronized CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    private CharacterParser() {
        // The android.icu Transliterator exists only from API 29; below that the field stays null
        // and getSelling returns its input unchanged.
        if (Build.VERSION.SDK_INT >= 29) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
    }

    public String getSelling(String chs) {
        if (chs == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            // Works per UTF-16 unit, so a Han character outside the BMP arrives as surrogates, is
            // not classed HAN and is copied as it is; for example, "李A" gives "liA".
            if (transliterator != null && Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                out.append(transliterator.transliterate(String.valueOf(c)).replace(" ", "").toLowerCase());
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
