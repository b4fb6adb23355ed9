/*
 * Wraps android.util.Base64 for decoding to bytes, encoding UTF-8 text and decoding back to UTF-8
 * text. Each method returns null for null input and returns null instead of throwing when the
 * conversion fails.
 */
package app.util;

import android.util.Base64;

/**
 * Base64加解辅助类
 */

public abstract class Base64Utils {


    public static byte[] decodeBytes(String encodedString) {
        if (encodedString == null) {
            return null;
        }
        try {
            byte[] s = Base64.decode(encodedString.getBytes(),
                    Base64.DEFAULT);
            return s;

        } catch (Exception e) {
            return null;
        }
    }

    public static String encodeUtf8Base64(String encodedString) {
        if (encodedString == null) {
            return null;
        }
        try {
            // NO_WRAP keeps the encoded text on a single line with no trailing newline, unlike the
            // DEFAULT flag used by the decoders.
            byte[] encode = Base64.encode(encodedString.getBytes("utf-8"),
                    Base64.NO_WRAP);
            String encodeS = new String(encode);
            return encodeS;

        } catch (Exception e) {

        }
        return null;
    }

    public static String decodeUtf8(String encodedString) {

        if (encodedString == null) {
            return null;
        }

        try {
            byte[] s = Base64.decode(encodedString.getBytes(),
                    Base64.DEFAULT);


            return new String(s, "utf-8");

        } catch (Exception e) {

        }
        return null;
    }

}
