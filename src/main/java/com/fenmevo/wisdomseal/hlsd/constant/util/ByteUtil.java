/*
 * Turns a hex string into bytes, two characters at a time.
 */
package com.fenmevo.wisdomseal.hlsd.constant.util;

/**
 * 十六进制字符串转字节
 */
public abstract class ByteUtil {

    /** "EE00" -> {0xEE, 0x00}；奇数长度时忽略最后一个字符 */
    public static byte[] hexStr2bytes(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Non-hex characters throw NumberFormatException. Values above 127 wrap, so "EE"
            // becomes 238 and then the byte -18.
            out[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return out;
    }
}
