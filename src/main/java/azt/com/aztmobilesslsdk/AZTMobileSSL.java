/*
 * Binds the native key library through JNA and exposes one shared instance, INSTANCE, which every
 * caller goes through. Each function hands its results back through Pointer buffers paired with
 * IntByReference lengths. A key is held as two text halves, a private one and a primary one, and
 * each call that uses the key takes both halves. The code here has several families of calls: key
 * creation, certificate request building, certificate parsing, signing, verification, hashing,
 * asymmetric encryption and decryption, and symmetric 3DES and AES.
 */
package azt.com.aztmobilesslsdk;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

/**
 * JNA binding of the native key library (libAZTMobileSSL). Every function returns 0 on success,
 * 0x0D or 0x1A when the output buffer is too small (the needed length is then in the length
 * reference), any other value on failure. Key halves, public keys and requests are text.
 */
public interface AZTMobileSSL extends Library {

    /**
     * Assigned once when the interface is first initialised, so the library is loaded at most once
     * per process and all calls share the result.
     */
    AZTMobileSSL INSTANCE = Loader.load();

    int initKey(String deviceSn);

    /**
     * Writes three outputs, the private half, the primary half and the public key, each with its
     * own length reference.
     */
    int UKCreateKey(int keyType, Pointer privateKey, IntByReference privateKeyLength,
                    Pointer primaryKey, IntByReference primaryKeyLength, Pointer publicKey, IntByReference publicKeyLength);

    /**
     * Builds the request from both key halves and the public key, with the subject given as
     * separate CN, country, organization and unit strings.
     */
    int UKGetPKCS10(String privateKey, String primaryKey, Pointer publicKey, int publicKeyLength, int keyType,
                    String cn, String country, String organization, String unit, Pointer pkcs10, IntByReference pkcs10Length);

    /**
     * Same as UKGetPKCS10 except that the whole subject DN arrives as one string.
     */
    int UKGetPKCS10Ex(String privateKey, String primaryKey, Pointer publicKey, int publicKeyLength, int keyType,
                      String dn, Pointer pkcs10, IntByReference pkcs10Length);

    int UKGetCertInfo(Pointer cert, int certLength, int infoType, Pointer info, IntByReference infoLength);

    int UKVerifyData(Pointer data, int dataLength, Pointer signData, int signDataLength);

    int UKGetHashData(Pointer data, int dataLength, int hashAlg, Pointer hash, IntByReference hashLength);

    int UKEncryptDataRSA(Pointer plain, int plainLength, Pointer cert, int certLength, Pointer out, IntByReference outLength);

    int UKEncryptDataSM2(Pointer plain, int plainLength, Pointer cert, int certLength, Pointer out, IntByReference outLength);

    /**
     * These Key variants take the decryption key as a raw buffer. UKDecryptDataRSA and
     * UKDecryptDataSM2 below take the two text halves instead.
     */
    int UKDecryptDataRSAKey(Pointer data, Pointer key, int keyLength, Pointer out, IntByReference outLength);

    int UKDecryptDataSM2Key(Pointer data, Pointer key, int keyLength, Pointer out, IntByReference outLength);

    int UKDecryptDataSM2KeyTest();

    int UKDecryptDataRSA(String privateKey, String primaryKey, Pointer data, int dataLength, Pointer out, IntByReference outLength);

    int UKDecryptDataSM2(String privateKey, String primaryKey, Pointer data, int dataLength, Pointer out, IntByReference outLength);

    /**
     * Signs raw data with the certificate and both key halves. UKSignHash signs a hash the caller
     * has already computed, with hashAlg naming its algorithm.
     */
    int UKSignData(Pointer cert, int certLength, Pointer data, int dataLength, String privateKey, String primaryKey,
                   Pointer signature, IntByReference signatureLength);

    int UKSignHash(Pointer cert, int certLength, Pointer hash, int hashLength, int hashAlg, String privateKey,
                   String primaryKey, Pointer signature, IntByReference signatureLength);

    /**
     * Signs without a certificate. signType and hashAlg choose the scheme.
     */
    int UKSignValue(Pointer data, int dataLength, String privateKey, String primaryKey, int signType, int hashAlg,
                    Pointer signature, IntByReference signatureLength);

    /**
     * Combines the two halves into one key, written to out.
     */
    int mergePrivateKey(String privateKey, String primaryKey, Pointer out, IntByReference outLength);

    /**
     * 3DES takes three separate key buffers plus an IV. AES takes one key and an IV.
     */
    int UKEncrypt3DES(Pointer key1, Pointer key2, Pointer key3, Pointer iv, Pointer in, int inLength, Pointer out, IntByReference outLength);

    int UKDecrypt3DES(Pointer key1, Pointer key2, Pointer key3, Pointer iv, Pointer in, int inLength, Pointer out, IntByReference outLength);

    int UKEncryptAES(Pointer key, Pointer iv, Pointer in, int inLength, Pointer out, IntByReference outLength);

    int UKDecryptAES(Pointer key, Pointer iv, Pointer in, int inLength, Pointer out, IntByReference outLength);

    /** Loads the native library; where it is not installed, the Java stand-in answers instead. */
    final class Loader {
        /**
         * Catching Throwable also covers UnsatisfiedLinkError when the library is absent.
         * Initialising INSTANCE therefore does not fail, and SoftMobileSSL is returned instead.
         */
        static AZTMobileSSL load() {
            try {
                return Native.load("AZTMobileSSL", AZTMobileSSL.class);
            } catch (Throwable notInstalled) {
                return new SoftMobileSSL();
            }
        }
    }
}
