/*
 * Percent-encodes strings for URLs and computes MD5 hex digests. The public-facing canonicalize
 * scans for the first code point that needs encoding. If it finds none, it returns the substring
 * unchanged. Otherwise it copies the clean prefix into an Okio Buffer and hands the rest to the
 * Buffer overload, which writes each offending code point as uppercase %HH escapes. md5 is
 * independent of the encoding helpers.
 */
package com.baidu.ocr.sdk.utils;

import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;

import okio.Buffer;

public class Util {

    /**
     * True only when the character at pos is '%' (37) and both following characters are hex digits
     * inside the limit, e.g. "%4" at the end of input fails because pos + 2 is not below limit.
     */
    private static boolean percentEncoded(String encoded, int pos, int limit) {
        return pos + 2 < limit && encoded.charAt(pos) == 37 && decodeHexDigit(encoded.charAt(pos + 1)) != -1 && decodeHexDigit(encoded.charAt(pos + 2)) != -1;
    }

    private static String canonicalize(String input, int pos, int limit, String encodeSet, boolean alreadyEncoded, boolean strict, boolean plusIsSpace, boolean asciiOnly) {

        int i = pos;

        while (i < limit) {
            int codePoint = input.codePointAt(i);
            // The test for whether a code point needs encoding. It must stay in step with the
            // skip/encode branches of the Buffer overload, or the fast path would return text that
            // the slow path would have changed.
            if (codePoint < 32 || codePoint == 127 || codePoint >= 128 && asciiOnly || encodeSet.indexOf(codePoint) != -1 || codePoint == 37 && (!alreadyEncoded || strict && !percentEncoded(input, i, limit)) || codePoint == 43 && plusIsSpace) {
                Buffer out = new Buffer();
                // Everything before i already passed the test, so it is copied verbatim and only
                // the remainder is re-scanned.
                out.writeUtf8(input, pos, i);
                canonicalize(out, input, i, limit, encodeSet, alreadyEncoded, strict, plusIsSpace, asciiOnly);
                return out.readUtf8();
            }

            i += Character.charCount(codePoint);
        }

        return input.substring(pos, limit);
    }

    private static void canonicalize(Buffer out, String input, int pos, int limit, String encodeSet, boolean alreadyEncoded, boolean strict, boolean plusIsSpace, boolean asciiOnly) {
        Buffer utf8Buffer = null;

        int codePoint;
        for (int i = pos; i < limit; i += Character.charCount(codePoint)) {
            codePoint = input.codePointAt(i);
            // In already-encoded input, tab, LF, FF and CR are dropped from the output entirely
            // and only logged.
            if (alreadyEncoded && (codePoint == 9 || codePoint == 10 || codePoint == 12 || codePoint == 13)) {
                // 已编码输入中的制表符和换行符被跳过
                Log.d(Util.class.getName(), "codePoint:" + codePoint);
            } else {
                if (codePoint == 43 && plusIsSpace) {
                    // With plusIsSpace, an already-encoded '+' is kept as is, while a raw '+'
                    // becomes %2B so it is not later read back as a space.
                    out.writeUtf8(alreadyEncoded ? "+" : "%2B");
                } else if (codePoint >= 32 && codePoint != 127 && (codePoint < 128 || !asciiOnly) && encodeSet.indexOf(codePoint) == -1 && (codePoint != 37 || alreadyEncoded && (!strict || percentEncoded(input, i, limit)))) {
                    out.writeUtf8CodePoint(codePoint);
                } else {
                    if (utf8Buffer == null) {
                        utf8Buffer = new Buffer();
                    }

                    // The code point is first written as UTF-8, then every byte is emitted as an
                    // escape, e.g. U+00E9 gives bytes C3 A9 and output "%C3%A9".
                    utf8Buffer.writeUtf8CodePoint(codePoint);
                    while (!utf8Buffer.exhausted()) {
                        // Masking with 255 turns the signed byte into 0..255 so the nibble shifts
                        // index HEX_DIGITS correctly.
                        int b = utf8Buffer.readByte() & 255;
                        out.writeByte(37);
                        out.writeByte(HEX_DIGITS[b >> 4 & 15]);
                        out.writeByte(HEX_DIGITS[b & 15]);
                    }
                }
            }
        }

    }

    /**
     * Entry point that covers the whole string, with plusIsSpace and asciiOnly both forced to
     * true.
     */
    static String canonicalize(String input, String encodeSet, boolean alreadyEncoded, boolean strict) {
        return canonicalize(input, 0, input.length(), encodeSet, alreadyEncoded, strict, true, true);
    }

    /**
     * Maps '0'-'9', 'a'-'f' and 'A'-'F' to 0..15, e.g. 'b' gives 11, and returns -1 for any other
     * character.
     */
    private static int decodeHexDigit(char c) {
        if (c >= 48 && c <= 57) {
            return c - 48;
        } else if (c >= 97 && c <= 102) {
            return c - 97 + 10;
        } else {
            return c >= 65 && c <= 70 ? c - 65 + 10 : -1;
        }
    }

    private static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * 计算字符串的md5值（十六进制）
     */
    public static String md5(String json) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the digest of non-ASCII text depends
            // on it.
            md5.update(json.getBytes());
            // Signum 1 keeps the value non-negative, and %032x left-pads with zeros because
            // leading zero bytes vanish in the BigInteger.
            BigInteger integer = new BigInteger(1, md5.digest());
            return String.format("%032x", integer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the digest throws; callers get an empty string rather than an
        // exception.
        return "";
    }

}
