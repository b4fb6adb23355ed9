package azt.com.aztmobilesslsdk;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.IssuerAndSerialNumber;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.pkcs.SignerInfo;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the native key library behind {@link AZTMobileSSL}, used when libAZTMobileSSL is
 * not installed. It does the work with Java's crypto (SM2 and SM3 through Bouncy Castle):
 * key type 0 makes an SM2 key, 1 an RSA-2048 key. The private key is kept split in two halves,
 * as the callers expect: the device half is a random mask, the other half the PKCS#8 key XOR
 * that mask, both Base64 text; mergePrivateKey joins them. Signatures of data and hashes are
 * detached PKCS#7 SignedData holding the certificate, so UKVerifyData needs no other input.
 * Hash types: 1 MD5, 2 SHA-1, 3 SHA-256, 4 SM3.
 */
public class SoftMobileSSL implements AZTMobileSSL {

    private static final int OK = 0, FAIL = 1, SHORT = 0x0D, SHORT_SIGN = 0x1A;
    private static final Provider BC = new BouncyCastleProvider();
    private static final String[] HASHES = {null, "MD5", "SHA-1", "SHA-256", "SM3"};
    private static final String[] HASH_OIDS = {null, "1.2.840.113549.2.5", "1.3.14.3.2.26",
            "2.16.840.1.101.3.4.2.1", "1.2.156.10197.1.401"};
    private static final ASN1ObjectIdentifier SM2_SIGN = new ASN1ObjectIdentifier("1.2.156.10197.1.301.1");
    private static final SecureRandom RANDOM = new SecureRandom();

    private String deviceSn;

    @Override
    public int initKey(String deviceSn) {
        this.deviceSn = deviceSn;
        return deviceSn == null || deviceSn.isEmpty() ? FAIL : OK;
    }

    @Override
    public int UKCreateKey(int keyType, Pointer privateKey, IntByReference privateKeyLength, Pointer primaryKey,
                           IntByReference primaryKeyLength, Pointer publicKey, IntByReference publicKeyLength) {
        try {
            KeyPairGenerator generator;
            if (keyType == 0) {
                generator = KeyPairGenerator.getInstance("EC", BC);
                generator.initialize(new ECGenParameterSpec("sm2p256v1"), RANDOM);
            } else if (keyType == 1) {
                generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048, RANDOM);
            } else {
                return FAIL;
            }
            KeyPair pair = generator.generateKeyPair();
            byte[] pkcs8 = pair.getPrivate().getEncoded();
            byte[] mask = new byte[pkcs8.length];
            RANDOM.nextBytes(mask);
            int result = write(b64(mask).getBytes(), privateKey, privateKeyLength, SHORT);
            if (result == OK) result = write(b64(xor(pkcs8, mask)).getBytes(), primaryKey, primaryKeyLength, SHORT);
            if (result == OK) result = write(b64(pair.getPublic().getEncoded()).getBytes(), publicKey, publicKeyLength, SHORT);
            return result;
        } catch (Exception e) {
            return FAIL;
        }
    }

    @Override
    public int UKGetPKCS10(String privateKey, String primaryKey, Pointer publicKey, int publicKeyLength, int keyType,
                           String cn, String country, String organization, String unit, Pointer pkcs10, IntByReference pkcs10Length) {
        return pkcs10("CN=" + cn + ",C=" + country + ",O=" + organization + ",OU=" + unit,
                privateKey, primaryKey, publicKey, publicKeyLength, pkcs10, pkcs10Length);
    }

    @Override
    public int UKGetPKCS10Ex(String privateKey, String primaryKey, Pointer publicKey, int publicKeyLength, int keyType,
                             String dn, Pointer pkcs10, IntByReference pkcs10Length) {
        return pkcs10(dn.contains("=") ? dn : "CN=" + dn, privateKey, primaryKey, publicKey, publicKeyLength, pkcs10, pkcs10Length);
    }

    private int pkcs10(String subject, String half, String otherHalf, Pointer publicKey, int publicKeyLength,
                       Pointer out, IntByReference outLength) {
        try {
            PrivateKey key = privateKey(half, otherHalf);
            SubjectPublicKeyInfo spki = SubjectPublicKeyInfo.getInstance(
                    unb64(new String(publicKey.getByteArray(0, publicKeyLength), StandardCharsets.US_ASCII)));
            CertificationRequestInfo info = new CertificationRequestInfo(new X500Name(subject), spki, new DERSet());
            boolean rsa = isRsa(key);
            Signature signer = rsa ? Signature.getInstance("SHA256withRSA") : Signature.getInstance("SM3withSM2", BC);
            signer.initSign(key);
            signer.update(info.getEncoded("DER"));
            AlgorithmIdentifier algorithm = new AlgorithmIdentifier(rsa ? PKCSObjectIdentifiers.sha256WithRSAEncryption
                    : new ASN1ObjectIdentifier("1.2.156.10197.1.501"));
            CertificationRequest request = new CertificationRequest(info, algorithm, new DERBitString(signer.sign()));
            return write(b64(request.getEncoded("DER")).getBytes(), out, outLength, SHORT);
        } catch (Exception e) {
            return FAIL;
        }
    }

    @Override
    public int UKGetCertInfo(Pointer cert, int certLength, int infoType, Pointer info, IntByReference infoLength) {
        try {
            Certificate c = Certificate.getInstance(cert.getByteArray(0, certLength));
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            boolean rsa = PKCSObjectIdentifiers.rsaEncryption.equals(c.getSubjectPublicKeyInfo().getAlgorithm().getAlgorithm());
            String[] fields = {c.getSerialNumber().getValue().toString(16), name(c.getIssuer()), name(c.getSubject()),
                    format.format(c.getStartDate().getDate()), format.format(c.getEndDate().getDate()), rsa ? "1" : "2"};
            String text = infoType == 0 ? String.join("||", fields) : fields[infoType - 1];
            return write(text.getBytes(StandardCharsets.UTF_8), info, infoLength, SHORT);
        } catch (Exception e) {
            return FAIL;
        }
    }

    @Override
    public int UKVerifyData(Pointer data, int dataLength, Pointer signData, int signDataLength) {
        try {
            SignedData signed = SignedData.getInstance(ContentInfo.getInstance(signData.getByteArray(0, signDataLength)).getContent());
            Certificate cert = Certificate.getInstance(signed.getCertificates().getObjectAt(0));
            SignerInfo signer = SignerInfo.getInstance(signed.getSignerInfos().getObjectAt(0));
            int hashAlg = Arrays.asList(HASH_OIDS).indexOf(signer.getDigestAlgorithm().getAlgorithm().getId());
            byte[] digest = MessageDigest.getInstance(HASHES[hashAlg], BC).digest(data.getByteArray(0, dataLength));
            PublicKey key = publicKey(cert.getSubjectPublicKeyInfo().getEncoded());
            Signature verifier = digestSignature(key, hashAlg, digest);
            verifier.initVerify(key);
            verifier.update(toBeSigned(key, hashAlg, digest));
            return verifier.verify(signer.getEncryptedDigest().getOctets()) ? OK : FAIL;
        } catch (Exception e) {
            return FAIL;
        }
    }

    @Override
    public int UKGetHashData(Pointer data, int dataLength, int hashAlg, Pointer hash, IntByReference hashLength) {
        try {
            return write(MessageDigest.getInstance(HASHES[hashAlg], BC).digest(data.getByteArray(0, dataLength)), hash, hashLength, SHORT);
        } catch (Exception e) {
            return FAIL;
        }
    }

    @Override
    public int UKEncryptDataRSA(Pointer plain, int plainLength, Pointer cert, int certLength, Pointer out, IntByReference outLength) {
        try {
            PublicKey key = publicKeyOf(cert.getByteArray(0, certLength));
            return write(rsaBlocks(Cipher.ENCRYPT_MODE, key, plain.getByteArray(0, plainLength), plainLength), out, outLength, SHORT);
        } catch (Exception e) {
            return FAIL;
        }
    }

    @Override
    public int UKEncryptDataSM2(Pointer plain, int plainLength, Pointer cert, int certLength, Pointer out, IntByReference outLength) {
        try {
            Cipher cipher = Cipher.getInstance("SM2", BC);
            cipher.init(Cipher.ENCRYPT_MODE, publicKeyOf(cert.getByteArray(0, certLength)), RANDOM);
            return write(cipher.doFinal(plain.getByteArray(0, plainLength)), out, outLength, SHORT);
        } catch (Exception e) {
            return FAIL;
        }
    }

    /** The call carries no data length: RSA blocks of the key's size are read until one does not decrypt. */
    @Override
    public int UKDecryptDataRSAKey(Pointer data, Pointer key, int keyLength, Pointer out, IntByReference outLength) {
        try {
            PrivateKey privateKey = privateKey(keyText(key.getByteArray(0, keyLength)), null);
            int block = ((RSAKey) privateKey).getModulus().bitLength() / 8;
            long available = data instanceof Memory ? ((Memory) data).size() : block;
            return write(rsaBlocks(Cipher.DECRYPT_MODE, privateKey, data.getByteArray(0, (int) available), (int) available), out, outLength, SHORT);
        } catch (Exception e) {
            return FAIL;
        }
    }

    /** The call carries no data length: the whole buffer is taken as the SM2 cipher text. */
    @Override
    public int UKDecryptDataSM2Key(Pointer data, Pointer key, int keyLength, Pointer out, IntByReference outLength) {
        try {
            byte[] cipherText = data.getByteArray(0, data instanceof Memory ? (int) ((Memory) data).size() : keyLength);
            return write(sm2Decrypt(privateKey(keyText(key.getByteArray(0, keyLength)), null), cipherText), out, outLength, SHORT);
        } catch (Exception e) {
            return FAIL;
        }
    }

    /** Self test: an SM2 key encrypts and decrypts a sample. */
    @Override
    public int UKDecryptDataSM2KeyTest() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", BC);
            generator.initialize(new ECGenParameterSpec("sm2p256v1"), RANDOM);
            KeyPair pair = generator.generateKeyPair();
            Cipher cipher = Cipher.getInstance("SM2", BC);
            cipher.init(Cipher.ENCRYPT_MODE, pair.getPublic(), RANDOM);
            byte[] sample = "AZTMobileSSL".getBytes();
            return Arrays.equals(sample, sm2Decrypt(pair.getPrivate(), cipher.doFinal(sample))) ? OK : FAIL;
        } catch (Exception e) {
            return FAIL;
        }
    }

    @Override
    public int UKDecryptDataRSA(String privateKey, String primaryKey, Pointer data, int dataLength, Pointer out, IntByReference outLength) {
        try {
            return write(rsaBlocks(Cipher.DECRYPT_MODE, privateKey(privateKey, primaryKey), data.getByteArray(0, dataLength), dataLength), out, outLength, SHORT);
        } catch (Exception e) {
            return FAIL;
        }
    }

    @Override
    public int UKDecryptDataSM2(String privateKey, String primaryKey, Pointer data, int dataLength, Pointer out, IntByReference outLength) {
        try {
            return write(sm2Decrypt(privateKey(privateKey, primaryKey), data.getByteArray(0, dataLength)), out, outLength, SHORT);
        } catch (Exception e) {
            return FAIL;
        }
    }

    @Override
    public int UKSignData(Pointer cert, int certLength, Pointer data, int dataLength, String privateKey, String primaryKey,
                          Pointer signature, IntByReference signatureLength) {
        try {
            PrivateKey key = privateKey(privateKey, primaryKey);
            int hashAlg = isRsa(key) ? 3 : 4;
            byte[] digest = MessageDigest.getInstance(HASHES[hashAlg], BC).digest(data.getByteArray(0, dataLength));
            return write(pkcs7(cert.getByteArray(0, certLength), key, hashAlg, digest), signature, signatureLength, SHORT_SIGN);
        } catch (Exception e) {
            return FAIL;
        }
    }

    @Override
    public int UKSignHash(Pointer cert, int certLength, Pointer hash, int hashLength, int hashAlg, String privateKey,
                          String primaryKey, Pointer signature, IntByReference signatureLength) {
        try {
            byte[] digest = hash.getByteArray(0, hashLength);
            return write(pkcs7(cert.getByteArray(0, certLength), privateKey(privateKey, primaryKey), hashAlg, digest),
                    signature, signatureLength, SHORT_SIGN);
        } catch (Exception e) {
            return FAIL;
        }
    }

    /** A bare signature value (no certificate) over the data hashed with hashAlg. */
    @Override
    public int UKSignValue(Pointer data, int dataLength, String privateKey, String primaryKey, int signType, int hashAlg,
                           Pointer signature, IntByReference signatureLength) {
        try {
            PrivateKey key = privateKey(privateKey, primaryKey);
            byte[] digest = MessageDigest.getInstance(HASHES[hashAlg], BC).digest(data.getByteArray(0, dataLength));
            return write(sign(key, hashAlg, digest), signature, signatureLength, SHORT_SIGN);
        } catch (Exception e) {
            return FAIL;
        }
    }

    @Override
    public int mergePrivateKey(String privateKey, String primaryKey, Pointer out, IntByReference outLength) {
        try {
            return write(b64(xor(unb64(privateKey), unb64(primaryKey))).getBytes(), out, outLength, SHORT);
        } catch (Exception e) {
            return FAIL;
        }
    }

    @Override
    public int UKEncrypt3DES(Pointer key1, Pointer key2, Pointer key3, Pointer iv, Pointer in, int inLength, Pointer out, IntByReference outLength) {
        return des(Cipher.ENCRYPT_MODE, key1, key2, key3, iv, in, inLength, out, outLength);
    }

    @Override
    public int UKDecrypt3DES(Pointer key1, Pointer key2, Pointer key3, Pointer iv, Pointer in, int inLength, Pointer out, IntByReference outLength) {
        return des(Cipher.DECRYPT_MODE, key1, key2, key3, iv, in, inLength, out, outLength);
    }

    @Override
    public int UKEncryptAES(Pointer key, Pointer iv, Pointer in, int inLength, Pointer out, IntByReference outLength) {
        return aes(Cipher.ENCRYPT_MODE, key, iv, in, inLength, out, outLength);
    }

    @Override
    public int UKDecryptAES(Pointer key, Pointer iv, Pointer in, int inLength, Pointer out, IntByReference outLength) {
        return aes(Cipher.DECRYPT_MODE, key, iv, in, inLength, out, outLength);
    }

    private int des(int mode, Pointer key1, Pointer key2, Pointer key3, Pointer iv, Pointer in, int inLength, Pointer out, IntByReference outLength) {
        try {
            byte[] key = new byte[24];
            System.arraycopy(key1.getByteArray(0, 8), 0, key, 0, 8);
            System.arraycopy(key2.getByteArray(0, 8), 0, key, 8, 8);
            System.arraycopy(key3.getByteArray(0, 8), 0, key, 16, 8);
            Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "DESede"), new IvParameterSpec(iv.getByteArray(0, 8)));
            return write(cipher.doFinal(in.getByteArray(0, inLength)), out, outLength, SHORT);
        } catch (Exception e) {
            return FAIL;
        }
    }

    private int aes(int mode, Pointer key, Pointer iv, Pointer in, int inLength, Pointer out, IntByReference outLength) {
        try {
            int keySize = key instanceof Memory ? (int) ((Memory) key).size() : 32;
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key.getByteArray(0, keySize), "AES"), new IvParameterSpec(iv.getByteArray(0, 16)));
            return write(cipher.doFinal(in.getByteArray(0, inLength)), out, outLength, SHORT);
        } catch (Exception e) {
            return FAIL;
        }
    }

    private static byte[] pkcs7(byte[] certBytes, PrivateKey key, int hashAlg, byte[] digest) throws Exception {
        Certificate cert = Certificate.getInstance(certBytes);
        AlgorithmIdentifier digestAlgorithm = new AlgorithmIdentifier(new ASN1ObjectIdentifier(HASH_OIDS[hashAlg]), DERNull.INSTANCE);
        AlgorithmIdentifier keyAlgorithm = isRsa(key)
                ? new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE) : new AlgorithmIdentifier(SM2_SIGN);
        SignerInfo signer = new SignerInfo(new ASN1Integer(1), new IssuerAndSerialNumber(cert.getIssuer(), cert.getSerialNumber().getValue()),
                digestAlgorithm, null, keyAlgorithm, new DEROctetString(sign(key, hashAlg, digest)), null);
        SignedData signed = new SignedData(new ASN1Integer(1), new DERSet(digestAlgorithm),
                new ContentInfo(PKCSObjectIdentifiers.data, null), new DERSet(cert), null, new DERSet(signer));
        return new ContentInfo(PKCSObjectIdentifiers.signedData, signed).getEncoded("DER");
    }

    /** RSA signs the DigestInfo (PKCS#1 v1.5), an SM2 key signs the hash itself. */
    private static byte[] sign(PrivateKey key, int hashAlg, byte[] digest) throws Exception {
        Signature signer = digestSignature(key, hashAlg, digest);
        signer.initSign(key, RANDOM);
        signer.update(toBeSigned(key, hashAlg, digest));
        return signer.sign();
    }

    private static Signature digestSignature(java.security.Key key, int hashAlg, byte[] digest) throws Exception {
        return isRsa(key) ? Signature.getInstance("NONEwithRSA") : Signature.getInstance("NONEwithECDSA", BC);
    }

    private static byte[] toBeSigned(java.security.Key key, int hashAlg, byte[] digest) throws Exception {
        if (!isRsa(key)) return digest;
        return new DigestInfo(new AlgorithmIdentifier(new ASN1ObjectIdentifier(HASH_OIDS[hashAlg]), DERNull.INSTANCE), digest).getEncoded("DER");
    }

    private static byte[] rsaBlocks(int mode, java.security.Key key, byte[] data, int length) throws Exception {
        int size = ((RSAKey) key).getModulus().bitLength() / 8;
        int step = mode == Cipher.ENCRYPT_MODE ? size - 11 : size;
        java.io.ByteArrayOutputStream result = new java.io.ByteArrayOutputStream();
        for (int offset = 0; offset < length; offset += step) {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(mode, key);
            try {
                result.write(cipher.doFinal(data, offset, Math.min(step, length - offset)));
            } catch (Exception e) {
                if (mode == Cipher.ENCRYPT_MODE || offset == 0) throw e;
                break;
            }
        }
        return result.toByteArray();
    }

    private static byte[] sm2Decrypt(PrivateKey key, byte[] cipherText) throws Exception {
        Cipher cipher = Cipher.getInstance("SM2", BC);
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(cipherText);
    }

    /** The whole PKCS#8 key from its two halves; a lone half is taken as the whole key. */
    private static PrivateKey privateKey(String half, String otherHalf) throws Exception {
        byte[] pkcs8 = otherHalf == null || otherHalf.isEmpty() ? unb64(half) : xor(unb64(half), unb64(otherHalf));
        try {
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
        } catch (Exception notRsa) {
            return KeyFactory.getInstance("EC", BC).generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
        }
    }

    private static PublicKey publicKey(byte[] spki) throws Exception {
        try {
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(spki));
        } catch (Exception notRsa) {
            return KeyFactory.getInstance("EC", BC).generatePublic(new X509EncodedKeySpec(spki));
        }
    }

    /** A DER or PEM certificate, or a PEM or Base64 public key. */
    private static PublicKey publicKeyOf(byte[] certOrKey) throws Exception {
        String text = new String(certOrKey, StandardCharsets.ISO_8859_1);
        byte[] der = text.startsWith("-----") || text.matches("[A-Za-z0-9+/=\\s]+") ? unb64(keyText(certOrKey)) : certOrKey;
        try {
            return publicKey(Certificate.getInstance(der).getSubjectPublicKeyInfo().getEncoded());
        } catch (Exception notCert) {
            return publicKey(der);
        }
    }

    private static String keyText(byte[] key) {
        String text = new String(key, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("-----") && !text.matches("[A-Za-z0-9+/=\\s]+")) return b64(key);
        return text.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
    }

    private static boolean isRsa(java.security.Key key) {
        return "RSA".equals(key.getAlgorithm());
    }

    private static String name(X500Name name) {
        RDN[] cn = name.getRDNs(BCStyle.CN);
        return cn.length > 0 ? IETFUtils.valueToString(cn[0].getFirst().getValue()) : name.toString();
    }

    private static int write(byte[] data, Pointer out, IntByReference length, int tooSmall) {
        if (data.length > length.getValue()) {
            length.setValue(data.length);
            return tooSmall;
        }
        out.write(0, data, 0, data.length);
        length.setValue(data.length);
        return OK;
    }

    private static byte[] xor(byte[] a, byte[] b) {
        byte[] r = new byte[a.length];
        for (int i = 0; i < a.length; i++) r[i] = (byte) (a[i] ^ b[i % b.length]);
        return r;
    }

    private static String b64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    private static byte[] unb64(String text) {
        return Base64.getMimeDecoder().decode(text);
    }
}
