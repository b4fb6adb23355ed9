/*
 * Provides AES-CBC string encryption with a built-in key and IV, plus Base64 helpers.
 * encryptString Base64-encodes the input bytes, appends ';' and fills with 'i' to a multiple of 32
 * characters (padToBlock). encryptAes then applies PKCS5 padding and returns Base64 ciphertext.
 * decryptString reverses this: decryptAes decodes and decrypts without removing padding and reads
 * GBK text. The text after the last ';' is then dropped, leaving the Base64 form of the original
 * input.
 */
package app.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 *  加解密工具
 */
public abstract class CryptoUtils {



    /**
     * 解密
     *
     * @param content 待解密内容（Base64）
     */
    public static String decryptAes(String content) {
        // NoPadding keeps the PKCS5 bytes that encryptAes added, so the result ends in padding
        // characters; decryptString removes them, along with the 'i' fill, by cutting at the last
        // ';'. Bad Base64, a length that is not a multiple of 16, or any cipher error gives null.
        try {

            String key = "AES_KEY_16_BYTES";
            String iv = "AES_IV_16_BYTES_";
            byte[] raw = key.getBytes();

            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);

            byte[] encrypted = decodeBase64(content);

            try {
                byte[] original = cipher.doFinal(encrypted);
                return new String(original,"GBK");
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Throws instead of catching, unlike decryptAes. Base64.DEFAULT output contains line breaks,
     * which decodeBase64 accepts on the way back.
     */
    public static String encryptAes(byte[] data)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        String key = "AES_KEY_16_BYTES";
        String iv = "AES_IV_16_BYTES_";

        byte[] raw = key.getBytes();

        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);

        byte[] encrypted = cipher.doFinal(data);

        byte[] base64 = Base64.encode(encrypted, Base64.DEFAULT);
        return new String(base64);
    }

    // Base64编码后追加分号，再用"i"补足到32的整数倍
    private static byte[] padToBlock(byte[] data) {
        byte[] base64 = Base64.encode(data, Base64.DEFAULT);
        String s = new String(base64);
        s = s + ";";
        // For input "abc", DEFAULT Base64 gives "YWJj" plus a newline (5 chars); with ';' that is
        // 6, so 26 'i' follow to reach 32. A length that is already a multiple of 32 gets no fill.
        int modVal = s.length() % 32;
        if (modVal > 0) {
            int padCount = 32 - modVal;
            for (int i = 0; i < padCount; i++) {
                s = s + "i";
            }
        }
        return s.getBytes();
    }

    /**
     * Returns null for null or malformed input rather than throwing.
     */
    public static byte[] decodeBase64(String Base64Str) {
        if (Base64Str == null)
            return null;

        try {
            return Base64.decode(Base64Str.getBytes(), Base64.DEFAULT);
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Same as decodeBase64 but reads the bytes as GBK text.
     */
    public static String decodeBase64Gbk(String Base64Str) {
        if (Base64Str == null) {
            return null;
        }

        try {
            byte[] s = Base64.decode(Base64Str.getBytes(), Base64.DEFAULT);

            return new String(s, "gbk");

        } catch (Exception e) {
            return null;
        }

    }

    /**
     * A null input throws inside the try, and encryption errors are caught too; both give an empty
     * string rather than null.
     */
    public static String encryptString(String string) {
        String encipherString = "";
        try {
            ByteArrayInputStream inStream = new ByteArrayInputStream(string.getBytes());
            byte[] bytes = readStream(inStream);

            byte[] content = padToBlock(bytes);

            encipherString = encryptAes(content);
        } catch (Exception ex) {
            encipherString = "";
            ex.printStackTrace();
        }
        return encipherString;
    }

    // 读取数据
    public static byte[] readStream(InputStream inStream) {
        // Copies the whole stream into memory in 4 KB chunks and returns null on IOException. The
        // > 0 test also stops on a zero-length read.
        ByteArrayOutputStream outSteam = null;
        try {
            outSteam = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len = -1;
            while ((len = inStream.read(buffer, 0, buffer.length)) > 0) {
                outSteam.write(buffer, 0, len);
                outSteam.flush();
            }
            return outSteam.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();

            return null;
        } finally {
            try {
                if (outSteam != null)
                    outSteam.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 解密字符串
     *
     * @param serString 加密后的字符串
     */
    public static String decryptString(String serString) {
        // A null input or a failed decryption makes a call inside the try throw, so the result is
        // null.
        String string = "";
        try {
            ByteArrayInputStream inStream = new ByteArrayInputStream(serString.getBytes());
            byte[] bytes = readStream(inStream);
            String cipherText = new String(bytes);
            String plainString = decryptAes(cipherText);
            // Plaintext ending with ';' has only that final ';' removed.
            if (plainString.endsWith(";")) {
                return plainString.substring(0, plainString.length() - 1);
            }
            // Splitting "YWJj\n;iii…" plus padding bytes gives two parts, and only the first is
            // kept. With more parts, all but the last are rejoined with ';'. With no ';' at all,
            // the whole text is returned.
            String[] sz = plainString.split(";");
            long length = sz.length;

            if (length == 1) {
                return plainString;
            }

            // 丢弃最后一个分号之后的补位内容
            for (int i = 0; i < length - 1; i++) {
                if (i == length - 2) {
                    string += sz[i];
                } else {
                    string += sz[i] + ";";
                }
            }
        } catch (Exception ex) {
            string = null;
            ex.printStackTrace();
        }

        return string;
    }
}
