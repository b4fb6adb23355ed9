package org.ebookdroid.pdfdroid.analysis;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the PDF signing SDK's AES helper (vendor, not served). It does the real work:
 * AES/ECB/PKCS5Padding, the cipher text sent as Base64. {@code jiami}/{@code jiemi} use the app's
 * transport key; {@code updateJiami}/{@code updateJiemi} take the key as text (its UTF-8 bytes,
 * cut or zero-padded to 16). Text that cannot be decrypted gives null.
 */
public class AES {

    /** Placeholder transport key, shared with the server. */
    private static final String KEY = "YOUR_AES_KEY_128";

    public static String jiami(String text) {
        return updateJiami(text, KEY);
    }

    public static String jiemi(String text) {
        return updateJiemi(text, KEY);
    }

    public static String updateJiami(String text, String key) {
        if (text == null) {
            return null;
        }
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public static String updateJiemi(String text, String key) {
        if (text == null) {
            return null;
        }
        try {
            byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.DEFAULT));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] raw = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(raw, "AES"));
        return cipher;
    }
}
