/*
 * Thin null-safe wrappers over android.util.Base64. Each returns null for null input, or when
 * decoding or charset conversion throws, instead of propagating the error.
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
            return Base64.decode(encodedString.getBytes(),
                    Base64.DEFAULT);

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * NO_WRAP keeps the result on one line. The DEFAULT mode used by the decoders also accepts
     * line breaks in the input.
     */
    public static String encodeUtf8Base64(String plainText) {
        if (plainText == null) {
            return null;
        }
        try {
            byte[] encoded = Base64.encode(plainText.getBytes("utf-8"),
                    Base64.NO_WRAP);
            return new String(encoded);

        } catch (Exception e) {

        }
        return null;
    }

    public static String decodeUtf8(String encodedString) {

        if (encodedString == null) {
            return null;
        }

        try {
            byte[] decoded = Base64.decode(encodedString.getBytes(),
                    Base64.DEFAULT);


            return new String(decoded, "utf-8");

        } catch (Exception e) {

        }
        return null;
    }

}
