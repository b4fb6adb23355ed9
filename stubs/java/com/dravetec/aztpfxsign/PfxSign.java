package com.dravetec.aztpfxsign;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Enumeration;

/**
 * Stand-in for the vendor's PFX hash signer (native libraries androidcrypto, webpkcs7sign and
 * androidssl, not to be had): the key is taken from the PKCS#12 file with its password and signs
 * the given hash as RSA PKCS#1 v1.5 over the DigestInfo of hash type 1 (SHA-256), with Java's
 * own crypto. A wrong password or file gives null, as the native call's nonzero status did.
 */
public class PfxSign {

    private static final byte[] SHA256_DIGEST_INFO = {0x30, 0x31, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01,
            0x65, 0x03, 0x04, 0x02, 0x01, 0x05, 0x00, 0x04, 0x20};

    public static byte[] getSign(byte[] hashValue, byte[] pfxfile, String pfxPwd, int hashtype) {
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(new ByteArrayInputStream(pfxfile), pfxPwd.toCharArray());
            for (Enumeration<String> aliases = store.aliases(); aliases.hasMoreElements(); ) {
                String alias = aliases.nextElement();
                if (store.isKeyEntry(alias) && hashtype == 1 && hashValue.length == 32) {
                    Signature signature = Signature.getInstance("NONEwithRSA");
                    signature.initSign((PrivateKey) store.getKey(alias, pfxPwd.toCharArray()));
                    signature.update(SHA256_DIGEST_INFO);
                    signature.update(hashValue);
                    return signature.sign();
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }
}
