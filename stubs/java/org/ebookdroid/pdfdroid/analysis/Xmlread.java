package org.ebookdroid.pdfdroid.analysis;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the PDF signing SDK's Base64 helpers (vendor, not served). They do the real
 * encoding: request bodies are sent as Base64 of their UTF-8 text and replies come back the same
 * way. A value that is not Base64 decodes to "" (text) or null (bytes).
 */
public class Xmlread {

    /** UTF-8 text to Base64. */
    public static String getFromBASE64ByteEncode(String value) {
        if (value == null) {
            return null;
        }
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** Bytes to Base64. */
    public static String getFromBASE64StringEncode(byte[] value) {
        if (value == null) {
            return null;
        }
        return Base64.encodeToString(value, Base64.NO_WRAP);
    }

    /** Base64 to bytes. */
    public static byte[] getFromBASE64Byte(String value) {
        if (value == null) {
            return null;
        }
        try {
            return Base64.decode(value, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Base64 to UTF-8 text. */
    public static String getFromBASE64StringUtf(String value) {
        byte[] bytes = getFromBASE64Byte(value);
        return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
    }

    /** Base64 to text. */
    public static String getFromBASE64String(String value) {
        return getFromBASE64StringUtf(value);
    }
}
