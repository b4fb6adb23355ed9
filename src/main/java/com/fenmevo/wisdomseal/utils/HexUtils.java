/*
 * Turns bytes into uppercase hex text, two characters per byte. A null array gives an empty
 * string.
 */
package com.fenmevo.wisdomseal.utils;

/**
 * 字节与十六进制字符串
 */
public abstract class HexUtils {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask after the shift drops sign extension. Byte -91 gives (-91 >> 4) & 0x0F = 10
            // → 'A', and -91 & 0x0F = 5 → '5', so the output is "A5".
            out[i * 2] = DIGITS[(bytes[i] >> 4) & 0x0F];
            out[i * 2 + 1] = DIGITS[bytes[i] & 0x0F];
        }
        return new String(out);
    }
}
