/*
 * Calls the native SignHash when the static initialiser loaded all three libraries, and otherwise
 * calls SoftPfxSign.SignHash with the same arguments. It returns the produced bytes or null.
 */
package com.dravetec.aztpfxsign;

public class PfxSign {

    /** Whether the native libraries loaded; without them the stand-in SoftPfxSign signs. */
    private static boolean nativeLoaded;

    static {
        // The three libraries load in this order when the class initialises.
        try{
            System.loadLibrary("androidcrypto");
            System.loadLibrary("webpkcs7sign");
            System.loadLibrary("androidssl");
            nativeLoaded = true;
        }catch (Throwable e){
            // Any Throwable leaves the flag false, even if earlier libraries had already loaded,
            // because it is set only after all three loads succeed.
            nativeLoaded = false;
        }
    }

    public static byte[] getSign(byte[] hashValue, byte[] pfxfile, String pfxPwd, int hashtype) {
        int[] finalSignSize = new int[2];
        byte[] mSigned = new byte[8192];
        // Index 0 goes in as the buffer capacity, 8192, and comes back as the result length. Only
        // that index is read here.
        finalSignSize[0] = mSigned.length;
        int status = nativeLoaded ? SignHash(hashValue, hashtype, pfxfile, pfxPwd, mSigned, finalSignSize)
                : SoftPfxSign.SignHash(hashValue, hashtype, pfxfile, pfxPwd, mSigned, finalSignSize);
        // On status 0 the first finalSignSize[0] bytes are copied into an exact-size array. Any
        // other status gives null.
        if (status == 0) {
            byte[] outbuf = new byte[finalSignSize[0]];
            System.arraycopy(mSigned, 0, outbuf, 0, finalSignSize[0]);
            return outbuf;
        } else {
            return null;
        }
    }

    /**
     * @param finalSignSize 存放结果的数组长度，返回值中存放结果的长度
     */
    private native static int SignHash(byte[] hashValue, int hashtype, byte[] pfxfile, String pfxPwd, byte[] resultBuf,
                                       int[] finalSignSize);

}
