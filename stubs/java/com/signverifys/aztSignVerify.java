package com.signverifys;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Stand-in for the vendor's request signer (not served). a signs the data with a PKCS#8 key (PEM or
 * Base64 text) and returns the Base64 signature; b checks one with an X.509 public key. Mode 0 is
 * SHA256withRSA, 3 is SM3withSM2. The unused int arguments of the vendor calls are kept.
 */
public class aztSignVerify {

    private static Signature signature(int mode) throws Exception {
        return mode == 3 ? Signature.getInstance("SM3withSM2", new BouncyCastleProvider()) : Signature.getInstance("SHA256withRSA");
    }

    private static byte[] der(byte[] keyText) {
        return Base64.getMimeDecoder().decode(new String(keyText).replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", ""));
    }

    private static KeyFactory factory(int mode) throws Exception {
        return mode == 3 ? KeyFactory.getInstance("EC", new BouncyCastleProvider()) : KeyFactory.getInstance("RSA");
    }

    public static String a(byte[] data, byte[] privateKey, int mode, int unused) {
        try {
            PrivateKey key = factory(mode).generatePrivate(new PKCS8EncodedKeySpec(der(privateKey)));
            Signature signer = signature(mode);
            signer.initSign(key);
            signer.update(data);
            return Base64.getEncoder().encodeToString(signer.sign());
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean b(byte[] data, byte[] publicKey, byte[] sign, int mode) {
        try {
            PublicKey key = factory(mode).generatePublic(new X509EncodedKeySpec(der(publicKey)));
            Signature verifier = signature(mode);
            verifier.initVerify(key);
            verifier.update(data);
            return verifier.verify(Base64.getMimeDecoder().decode(new String(sign).trim()));
        } catch (Exception e) {
            return false;
        }
    }
}
