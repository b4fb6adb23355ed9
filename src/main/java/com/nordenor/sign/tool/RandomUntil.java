/*
 * Builds random strings from the 62 digits and ASCII letters using one shared SecureRandom.
 */
package com.nordenor.sign.tool;

import java.security.SecureRandom;

/** 随机字符串 */
public class RandomUntil {

    private static final String CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom random = new SecureRandom();

    /** length 位数字与大小写字母 */
    public static String getNumLargeSmallLetter(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn independently and uniformly from the 62; a length of 0
            // yields an empty string.
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
