/*
 * Static string tests built on trim and whole-string regular expressions.
 */
package com.nordenor.sign.tool;

/** 字符串判断 */
public class StringUtil {

    /** null、空串或只有空白 */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /** 只由数字组成 */
    public static boolean isNum(String str) {
        // The + means an empty string fails, and only ASCII digits count.
        return str != null && str.matches("[0-9]+");
    }

    /** 只由字母组成 */
    public static boolean isChar(String str) {
        return str != null && str.matches("[a-zA-Z]+");
    }

    /** 密码 8-20 位，含大写字母、小写字母、数字、特殊字符中至少三种 */
    public static boolean psSetOk(String str) {
        if (str == null || str.length() < 8 || str.length() > 20) {
            return false;
        }
        // Each of four character classes counts once, and anything not an ASCII letter or digit, a
        // space included, is special; Abcdefg1 scores 3 and passes, abcdefg1 scores 2 and fails.
        int kinds = 0;
        if (str.matches(".*[A-Z].*")) kinds++;
        if (str.matches(".*[a-z].*")) kinds++;
        if (str.matches(".*[0-9].*")) kinds++;
        if (str.matches(".*[^A-Za-z0-9].*")) kinds++;
        return kinds >= 3;
    }
}
