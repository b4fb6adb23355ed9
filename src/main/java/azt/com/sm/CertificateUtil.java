package azt.com.sm;

import android.util.Base64;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

/** SM2 helpers of the SDK (Bouncy Castle). */
public class CertificateUtil {

    /**
     * Decrypts Base64 SM2 cipher text with a Base64 PKCS#8 SM2 private key and returns the plain
     * text as UTF-8.
     */
    public static String sm2PrivateDecrypt(String encrypted, String privateKey) throws Exception {
        BouncyCastleProvider provider = new BouncyCastleProvider();
        PrivateKey key = KeyFactory.getInstance("EC", provider)
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("SM2", provider);
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)), "UTF-8");
    }
}
