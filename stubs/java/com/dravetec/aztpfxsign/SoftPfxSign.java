package com.dravetec.aztpfxsign;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.IssuerAndSerialNumber;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.pkcs.SignerInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Signature;
import java.security.interfaces.RSAKey;
import java.util.Enumeration;

/**
 * Stand-in for the native PFX signer (libandroidcrypto, libwebpkcs7sign, libandroidssl), used by
 * {@link PfxSign} when those libraries are not installed. Own code on Java's crypto and Bouncy
 * Castle: it opens the PKCS#12 file with its password, signs the given hash with the first key in
 * it and writes a detached PKCS#7 SignedData (with the key's certificate, no signed attributes)
 * into resultBuf, its length into finalSignSize[0]. The hash algorithm is told by the hash's
 * length (16 MD5, 20 SHA-1, 32 SHA-256, or SM3 when hashtype is 4). Returns 0, or 1 when the file,
 * the password or the hash is refused, 2 when the buffer is too small.
 */
final class SoftPfxSign {

    private static final Provider BC = new BouncyCastleProvider();

    private SoftPfxSign() {
    }

    static int SignHash(byte[] hashValue, int hashtype, byte[] pfxfile, String pfxPwd, byte[] resultBuf, int[] finalSignSize) {
        try {
            String digestOid = digestOid(hashValue.length, hashtype);
            if (digestOid == null) return 1;
            KeyStore store = KeyStore.getInstance("PKCS12", BC);
            store.load(new ByteArrayInputStream(pfxfile), pfxPwd.toCharArray());
            for (Enumeration<String> names = store.aliases(); names.hasMoreElements(); ) {
                String alias = names.nextElement();
                if (!store.isKeyEntry(alias)) continue;
                PrivateKey key = (PrivateKey) store.getKey(alias, pfxPwd.toCharArray());
                Certificate cert = Certificate.getInstance(store.getCertificate(alias).getEncoded());
                byte[] pkcs7 = pkcs7(cert, key, digestOid, hashValue);
                if (pkcs7.length > resultBuf.length) return 2;
                System.arraycopy(pkcs7, 0, resultBuf, 0, pkcs7.length);
                finalSignSize[0] = pkcs7.length;
                return 0;
            }
            return 1;
        } catch (Exception refused) {
            return 1;
        }
    }

    private static String digestOid(int length, int hashtype) {
        switch (length) {
            case 16: return "1.2.840.113549.2.5";
            case 20: return "1.3.14.3.2.26";
            case 32: return hashtype == 4 ? "1.2.156.10197.1.401" : "2.16.840.1.101.3.4.2.1";
            default: return null;
        }
    }

    private static byte[] pkcs7(Certificate cert, PrivateKey key, String digestOid, byte[] hash) throws Exception {
        AlgorithmIdentifier digestAlgorithm = new AlgorithmIdentifier(new ASN1ObjectIdentifier(digestOid), DERNull.INSTANCE);
        boolean rsa = key instanceof RSAKey;
        Signature signer = rsa ? Signature.getInstance("NONEwithRSA", BC) : Signature.getInstance("NONEwithECDSA", BC);
        signer.initSign(key);
        signer.update(rsa ? new DigestInfo(digestAlgorithm, hash).getEncoded("DER") : hash);
        AlgorithmIdentifier keyAlgorithm = rsa ? new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE)
                : new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.156.10197.1.301.1"));
        SignerInfo signerInfo = new SignerInfo(new ASN1Integer(1),
                new IssuerAndSerialNumber(cert.getIssuer(), cert.getSerialNumber().getValue()),
                digestAlgorithm, null, keyAlgorithm, new DEROctetString(signer.sign()), null);
        SignedData signed = new SignedData(new ASN1Integer(1), new DERSet(digestAlgorithm),
                new ContentInfo(PKCSObjectIdentifiers.data, null), new DERSet(cert), null, new DERSet(signerInfo));
        return new ContentInfo(PKCSObjectIdentifiers.signedData, signed).getEncoded("DER");
    }
}
