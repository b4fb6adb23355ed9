/*
 * Null-safe emptiness test: true for null or zero-length text.
 */
package com.fenmevo.wisdomseal.utils;

/**
 * 字符串工具类
 */
public abstract class TextUtil {

    /**
     * 判断字符串是否为空
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
