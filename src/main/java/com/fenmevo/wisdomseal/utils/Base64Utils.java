/*
 * Static helpers that convert between strings, bytes and Base64 with android.util.Base64. The
 * string-taking methods return null for null input, and every method returns null when its charset
 * lookup or codec call throws, so callers see null rather than an exception.
 */
package com.fenmevo.wisdomseal.utils;

import android.util.Base64;

/**
 * Base64编解码工具类
 */
public abstract class Base64Utils {

    /**
     * Base64解码
     */
    public static byte[] decodeBase64(String base64Str) {
        if (base64Str == null) {
            return null;
        }
        try {
            // getBytes uses the platform charset, which is enough because Base64 text is ASCII;
            // malformed input makes Base64.decode throw IllegalArgumentException, which is
            // returned here as null.
            byte[] bytes = base64Str.getBytes();
            return Base64.decode(bytes, Base64.DEFAULT);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Base64编码 (UTF-8)
     */
    public static byte[] encodeBase64Utf8(String plainText) {
        if (plainText == null) {
            return null;
        }
        try {
            byte[] bytes = plainText.getBytes("utf-8");
            // NO_WRAP yields a single line with no line terminators; for example "hi" becomes
            // "aGk=".
            return Base64.encode(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Base64编码 (带日志输出)
     */
    public static String encodeBase64Logged(String plainText) {
        if (plainText == null) {
            return null;
        }
        try {
            // Logs the plain input text before encoding.
            AppLog.logDebug("input:" + plainText);
            byte[] bytes = plainText.getBytes("utf-8");
            byte[] encoded = Base64.encode(bytes, Base64.NO_WRAP);
            return new String(encoded);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 字节数组转Base64字符串
     */
    public static String encodeBytesBase64(byte[] bytes) {
        if (bytes.length < 0) {
            return null;
        }
        try {
            byte[] encoded = Base64.encode(bytes, Base64.NO_WRAP);
            return new String(encoded);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Base64解码 (UTF-8)
     */
    public static String decodeBase64Utf8(String base64Str) {
        if (base64Str == null) {
            return null;
        }
        try {
            byte[] bytes = base64Str.getBytes();
            byte[] decoded = Base64.decode(bytes, Base64.NO_WRAP);
            // Decoded bytes are read as UTF-8; decodeBase64Gbk differs only in reading them as GBK
            // and passing DEFAULT instead of NO_WRAP.
            return new String(decoded, "utf-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Base64解码 (GBK)
     */
    public static String decodeBase64Gbk(String base64Str) {
        if (base64Str == null) {
            return null;
        }
        try {
            byte[] bytes = base64Str.getBytes();
            byte[] decoded = Base64.decode(bytes, Base64.DEFAULT);
            return new String(decoded, "gbk");
        } catch (Exception e) {
            return null;
        }
    }
}
