/*
 * Wraps a native crypto library, reached through JNA via AZTMobileSSL.INSTANCE, behind static
 * methods for key setup, certificate parsing, hashing, signing, encryption and decryption. Each
 * method copies its byte arrays into JNA Memory buffers and passes an IntByReference holding the
 * output capacity. On a zero result code it reads back as many bytes as the native call wrote into
 * that reference. Several methods retry once with a buffer of the reported size when the first
 * call returns a buffer-too-small code. ukCreateKey must succeed before getPKCS10 or getPKCS10Ex,
 * since only it fills the static public key fields they read.
 */
package azt.com.aztmobilesslsdk;

import android.content.Context;
import android.util.Log;

import com.fenmevo.sdk.common.Base64Utils;
import azt.com.tools.InfoUtil;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.util.ArrayList;

public class AZTMobileInterface {
	/**
	 * Public key buffer from the last successful ukCreateKey, null until then; getPKCS10 and
	 * getPKCS10Ex pass it to the native request builder.
	 */
	private static Pointer mPublicKey;
	/**
	 * The same IntByReference that ukCreateKey's native call filled, so getValue() is the written
	 * public key length; before any successful ukCreateKey it is null, and the PKCS10 methods
	 * throw NullPointerException when they call getValue().
	 */
	private static IntByReference mPublicKeyLength;
	/**
	 * Key type given to the last successful ukCreateKey, forwarded when building a PKCS10 request;
	 * 0 until then.
	 */
	private static int mType;
	
	/**
	 * Fixed key and IV strings for the 3DES and AES helpers; each is turned into bytes with
	 * getBytes() in the platform default charset and copied into a native buffer of exactly that
	 * length.
	 */
	private static String ENC_3DES_KEY1 = "DESKEY01";
	private static String ENC_3DES_KEY2 = "DESKEY02";
	private static String ENC_3DES_KEY3 = "DESKEY03";
	private static String ENC_3DES_IV = "DES_IV01";
	private static String ENC_AES_KEY = "AES_KEY_PLACEHOLDER_PLACEHOLDER_";
	private static String ENC_AES_IV = "AES_IV_PLACEHLDR";
	
	/**
	 * 初始化Key
	 * @param context 上下文，用于获取手机IMEI
	 * @return 成功返回true 失败返回false
	 */
	public static boolean initKey(Context context) {
		// The device identifier string from InfoUtil is the only input to native key
		// initialisation; the result is true only when the native code returns 0.
		String phoneSN = InfoUtil.getPhoneIMEI(context);
		int result = AZTMobileSSL.INSTANCE.initKey(phoneSN);
		return parseResult(result);
	}
	/**
	 * 获取证书信息
	 * @param pCert 证书
	 * @param certType 证书类型
	 * @return 成功返回证书信息 失败返回null
	 */
	public static String getCertInfo(byte[] pCert, int certType){
		// The certificate buffer is sized to the array, so an empty pCert makes JNA's Memory
		// constructor throw IllegalArgumentException before any native call.
		Pointer certP = new Memory(pCert.length);
		Pointer certInfoP = new Memory(2048);
		IntByReference certInfoLength = new IntByReference();
		// Capacity goes in through the reference, and on return it holds the number of info bytes
		// written, which is the count read back; there is no retry path, so any non-zero code
		// yields null.
		certInfoLength.setValue(2048);
		certP.write(0, pCert, 0, pCert.length);
		int result = AZTMobileSSL.INSTANCE.UKGetCertInfo(certP, pCert.length, certType, certInfoP, certInfoLength);
		if(parseResult(result)){
			byte[] certInfoBytes = new byte[certInfoLength.getValue()];
			certInfoP.read(0, certInfoBytes, 0, certInfoLength.getValue());
			// The info bytes are decoded with the platform default charset.
			return new String(certInfoBytes);
		}else{
			return null;
		}
	}
	/**
	 * 验证签名
	 * @param pCert 证书
	 * @param certLength 证书长度
	 * @param pSignData 签名
	 * @param signDataLength 签名长度
	 * @return 成功返回true  失败返回false
	 */
	public static boolean verifyData(byte[] pCert, int certLength, byte[] pSignData, int signDataLength){
		int result = 0;
		// Only certLength and signDataLength bytes are copied, so each must be greater than zero
		// for Memory to allocate and no larger than its array.
		Pointer certP = new Memory(certLength);
		Pointer signDataP = new Memory(signDataLength);
		
		certP.write(0, pCert, 0, certLength);
		signDataP.write(0, pSignData, 0, signDataLength);

		result = AZTMobileSSL.INSTANCE.UKVerifyData(certP, certLength, signDataP, signDataLength);
		
		return parseResult(result);
	}
	/**
	 * 生成PKCS10
	 * @param cn 通用名
	 * @param transaction 事务
	 * @param ou 组织单位
	 * @return 成功返回PKCS10 失败返回null
	 */
	public static String getPKCS10Ex(String cn, String transaction, String ou){
		// Reads mPublicKey, mPublicKeyLength and mType, which only a successful ukCreateKey sets,
		// so call that first; the request text is capped by the 2048-byte buffer, with no retry.
		Pointer pPKCS10 = new Memory(2048);
		IntByReference intByReference = new IntByReference();
		intByReference.setValue(2048);
		int result = AZTMobileSSL.INSTANCE.UKGetPKCS10Ex((cn),transaction,mPublicKey,mPublicKeyLength.getValue(),mType,ou,pPKCS10,intByReference);
		if(parseResult(result)){
			byte[] data = new byte[intByReference.getValue()];
			pPKCS10.read(0, data, 0, intByReference.getValue());
			return new String(data);
		}else{
			return null;
		}
	}

	public static String getPKCS10(String cn, String transaction){
		Pointer pPKCS10 = new Memory(2048);
		IntByReference intByReference = new IntByReference();
		intByReference.setValue(2048);
		// Works like getPKCS10Ex, except that the organisational unit and the other subject
		// strings are fixed literals rather than a parameter.
		int result = AZTMobileSSL.INSTANCE.UKGetPKCS10(cn, transaction, mPublicKey,mPublicKeyLength.getValue(),mType, "SJ", "CN", "AZT", "AZT", (pPKCS10), (intByReference));
		if(parseResult(result)){
			byte[] data = new byte[intByReference.getValue()];
			pPKCS10.read(0, data, 0, intByReference.getValue());
			return new String(data);
		}else{
			return null;
		}
	}
	/**
	 * 生成HASH值
	 * @param pData 原文
	 * @param hashAlg RSAHASH
	 * @return [0]为结果码，成功时[1]为HASH值
	 */
	public static String[] getHashData(byte[] pData, int dataLength, int hashAlg){
		int result = 0;
		// dataLength bytes of pData are hashed with hashAlg; the result buffer is a fixed 1024
		// bytes, with no retry.
		Pointer dataP = new Memory(dataLength);
		Pointer hashDataP = new Memory(1024);
		IntByReference hashDataLength = new IntByReference();
		hashDataLength.setValue(1024);
		dataP.write(0, pData, 0, dataLength);
		result = AZTMobileSSL.INSTANCE.UKGetHashData(dataP, dataLength, hashAlg, hashDataP, hashDataLength);
		
		String []resultStr= new String[2];
		// The code is stored as a decimal string before the success check, so callers see it even
		// on failure, with [1] left null.
		resultStr[0]=result+"";
		if(parseResult(result)){
			byte[] hash = new byte[hashDataLength.getValue()];
			hashDataP.read(0, hash, 0, hashDataLength.getValue());
			resultStr[1]=Base64Utils.getFromBASE64StringEncode(hash);
			return resultStr;
		}else{
			return resultStr;
		}
	}
	/**
	 * 加密数据
	 * @param pPlainData 原文
	 * @param pCertData 证书
	 * @param certLength 证书长度
	 * @param enctytype 类型
	 * @return [0]为结果码，成功时[1]为密文
	 */
	public static String[] encryptData(byte[] pPlainData, byte[] pCertData, int certLength, String enctytype){
		int result = 0;
		String[] reStr=new String[2];
		// The plaintext buffer is at least 2048 bytes, but only pPlainData.length bytes are
		// written and that length goes to the native call; output starts at twice certLength, so a
		// 1200-byte certificate gives a 2400-byte buffer and capacity.
		Pointer plainDataP = new Memory(Math.max(2048, pPlainData.length));
		Pointer certDataP = new Memory(certLength);
		Pointer outDataP = new Memory(certLength*2);
		IntByReference outDataLength = new IntByReference();
		outDataLength.setValue(certLength*2);
		plainDataP.write(0, pPlainData, 0, pPlainData.length);
		certDataP.write(0, pCertData, 0, certLength);
		if (enctytype.equals("RSA")) {
			result = AZTMobileSSL.INSTANCE.UKEncryptDataRSA(plainDataP, pPlainData.length, certDataP, certLength, outDataP, outDataLength);
		} else if (enctytype.equals("SM2")) {
			result = AZTMobileSSL.INSTANCE.UKEncryptDataSM2(plainDataP, pPlainData.length, certDataP, certLength, outDataP, outDataLength);
		} else {
			// Any enctytype other than exactly "RSA" or "SM2" (case-sensitive) becomes code 1,
			// which skips both the native call and the retry, so the result is {"1", null}.
			result = 1;
		}
		// 0x0D: 输出缓冲区不足，按返回的长度重新分配后再调用
		if (result == 0x0D) {
			// The first call has written the needed size into outDataLength; a fresh buffer and
			// reference of that size are used, while the input buffers are reused. Only one retry
			// is made, and its code replaces the first one in reStr[0].
			Pointer outDataPPoint = new Memory(outDataLength.getValue());
			IntByReference outDataLengthPoint = new IntByReference();
			outDataLengthPoint.setValue(outDataLength.getValue());
			if (enctytype.equals("RSA")) {
				result = AZTMobileSSL.INSTANCE.UKEncryptDataRSA(plainDataP, pPlainData.length, certDataP, certLength, outDataPPoint, outDataLengthPoint);
			} else if (enctytype.equals("SM2")) {
				result = AZTMobileSSL.INSTANCE.UKEncryptDataSM2(plainDataP, pPlainData.length, certDataP, certLength, outDataPPoint, outDataLengthPoint);
			}
			reStr[0]=result+"";
			if(parseResult(result)){
				byte[] data = new byte[outDataLengthPoint.getValue()];
				outDataPPoint.read(0, data, 0, outDataLengthPoint.getValue());
				reStr[1]=Base64Utils.getFromBASE64StringEncode(data);
				
				return reStr;
			}else{
				return reStr;
			}
		} else {
			// Any other first result, zero or not, is reported directly from the first call.
			reStr[0]=result+"";
			if (parseResult(result)) {
				byte[] data = new byte[outDataLength.getValue()];
				outDataP.read(0, data, 0, outDataLength.getValue());
				reStr[1]=Base64Utils.getFromBASE64StringEncode(data);
				
				return reStr;
			} else {
				return reStr;
			}
		}
	}				
	
	public static String UKDecryptDataRSAKey(byte[] pPlainData, byte[] pCertData, int certLength){
		// The input buffer is twice the input length, but only the input bytes are written, and
		// the native call receives just the pointer with no input length.
		Pointer plainDataP = new Memory(pPlainData.length*2);
		plainDataP.write(0, pPlainData, 0, pPlainData.length);
		Log.e(">>:", pPlainData.length+"");
		
		Pointer certDataP = new Memory(certLength);
		// Output capacity is twice certLength; on failure an empty string is returned rather than
		// null.
		Pointer outDataP = new Memory(certLength*2);
		IntByReference outDataLength = new IntByReference();
		outDataLength.setValue(certLength*2);
		certDataP.write(0, pCertData, 0, certLength);
		int result = AZTMobileSSL.INSTANCE.UKDecryptDataRSAKey(plainDataP, certDataP, certLength, outDataP, outDataLength);
		
		if(parseResult(result)){
			byte[] data = new byte[outDataLength.getValue()];
			outDataP.read(0, data, 0, outDataLength.getValue());
			return Base64Utils.getFromBASE64StringEncode(data);
		}else{
			return "";
		}
	}
	
	public static String UKDecryptDataSM2Key(byte[] pPlainData, byte[] pCertData, int certLength){
		int test=certLength;
		Log.e(">>:", "解密数据长度:"+test);
		// Input goes into a fixed 2048-byte buffer, so a pPlainData longer than 2048 bytes makes
		// Memory.write throw; the certificate and output buffers scale with certLength as in the
		// RSA variant.
		Pointer plainDataP = new Memory(2048);		
		Pointer certDataP = new Memory(test);
		Pointer outDataP = new Memory(test*2);
		IntByReference outDataLength = new IntByReference();
		outDataLength.setValue(test*2);
		plainDataP.write(0, pPlainData, 0, pPlainData.length);
		certDataP.write(0, pCertData, 0, test);
		int result = AZTMobileSSL.INSTANCE.UKDecryptDataSM2Key(plainDataP, certDataP, test, outDataP, outDataLength);
		if(parseResult(result)){
			byte[] data = new byte[outDataLength.getValue()];
			outDataP.read(0, data, 0, outDataLength.getValue());
			return Base64Utils.getFromBASE64StringEncode(data);
		}
		
		// Unlike the other single-result decrypt helpers, this one returns null on failure, not an
		// empty string.
		return null;
	}
	
	public static String UKDecryptDataSM2Key1(byte[] pPlainData, byte[] pCertData, int certLength){
		// The input buffer is twice the input length with a floor of 1024 bytes, so a 700-byte
		// input gets 1400 bytes and a 300-byte input gets 1024.
		Pointer plainDataP = new Memory(Math.max(1024, pPlainData.length * 2));
		plainDataP.write(0, pPlainData, 0, pPlainData.length);
		Log.e(">>:", pPlainData.length+"");
		
		// The certificate and output buffers are fixed at 2048 bytes, so certLength must be at
		// most 2048; on failure an empty string is returned.
		Pointer certDataP = new Memory(2048);
		Pointer outDataP = new Memory(2048);
		IntByReference outDataLength = new IntByReference();
		outDataLength.setValue(2048);
		certDataP.write(0, pCertData, 0, certLength);
		int result = AZTMobileSSL.INSTANCE.UKDecryptDataSM2Key(plainDataP, certDataP, certLength, outDataP, outDataLength);
		
		if(parseResult(result)){
			byte[] data = new byte[outDataLength.getValue()];
			outDataP.read(0, data, 0, outDataLength.getValue());
			return Base64Utils.getFromBASE64StringEncode(data);
		}else{
			return "";
		}
	}
	
	public static String UKDecryptDataSM2KeyTest(){
		// Runs only the native self-test and logs its code through parseResult; the return value
		// is an empty string whatever the outcome.
		parseResult(AZTMobileSSL.INSTANCE.UKDecryptDataSM2KeyTest());
		return "";
	}
	
	
	/**
	 * 解密数据
	 * @param pPriKey 私钥
	 * @param pSubPriKey 子私钥
	 * @param pData 密文
	 * @param dataLength 密文长度
	 * @param enctytype 算法
	 * @return [0]为结果码，成功时[1]为明文
	 */
	public static String[] decryptData(String pPriKey, String pSubPriKey, byte[] pData, int dataLength, String enctytype){
		int result = 0;
		String []resultStr= new String[2];
		// The output buffer and its capacity equal the ciphertext length, with no retry; both key
		// strings go to the native call unchanged.
		Pointer dataP = new Memory(dataLength);
		Pointer encDataP = new Memory(dataLength);
		IntByReference encDataLength = new IntByReference();
		encDataLength.setValue(dataLength);
		dataP.write(0, pData, 0, dataLength);
		if(enctytype.equals("RSA")){
			result = AZTMobileSSL.INSTANCE.UKDecryptDataRSA(pPriKey, pSubPriKey, dataP, dataLength, encDataP, encDataLength);						
		}else if(enctytype.equals("SM2")){
			result = AZTMobileSSL.INSTANCE.UKDecryptDataSM2(pPriKey, pSubPriKey, dataP, dataLength, encDataP, encDataLength);
		}else{
			// An unrecognised algorithm name yields {"1", null} without any native call.
			result = 1;
		}
		resultStr[0]=result+"";
		if(parseResult(result)){
			byte[] data = new byte[encDataLength.getValue()];
			encDataP.read(0, data, 0, encDataLength.getValue());
			resultStr[1]=Base64Utils.getFromBASE64StringEncode(data);
			return resultStr;
		}else{
			return resultStr;
		}
	}
	/**
	 * 签名操作
	 * @param pass
	 * @param originData
	 * @param dataLength
	 * @param signDataLength
	 * @param enctytype
	 * @return
	 */
	public static ArrayList<String> signData(String pass, byte[] originData, int dataLength, int signDataLength, ArrayList<String> enctytype){
		// The returned list holds the result code as a decimal string, followed by the encoded
		// signature only on success.
		ArrayList<String> res = new ArrayList<String>();
		Pointer keyP = new Memory(2048);
		Pointer dataP = new Memory(dataLength);
		Pointer sigantureP = new Memory(4096);
		IntByReference signDataLengthReference = new IntByReference();
		signDataLengthReference.setValue(4096);
		// Element 1 of enctytype is decoded by Base64Utils.getFromBASE64Byte and copied into the
		// 2048-byte key buffer, so the decoded bytes must fit in 2048. The same decode recomputes
		// the key length passed to the native call, and element 0 is passed as a string argument.
		keyP.write(0, Base64Utils.getFromBASE64Byte(enctytype.get(1)), 0, Base64Utils.getFromBASE64Byte(enctytype.get(1)).length);
		dataP.write(0, originData, 0, dataLength);
		
		int result = AZTMobileSSL.INSTANCE.UKSignData(keyP, Base64Utils.getFromBASE64Byte(enctytype.get(1)).length,
				dataP, dataLength, pass, enctytype.get(0), sigantureP, signDataLengthReference);
		
		// 0x1A: 签名缓冲区不足，按返回的长度重新分配后再调用
		if (result == 0x1A) {
			// The retry uses the size the first call wrote into signDataLengthReference and reuses
			// the key and data buffers; the list then gets the retry's code, never the first one.
			Pointer sigantureDataP = new Memory(signDataLengthReference.getValue());
			IntByReference signDataLengthPoint = new IntByReference();
			signDataLengthPoint.setValue(signDataLengthReference.getValue());
			
			result = AZTMobileSSL.INSTANCE.UKSignData(keyP, Base64Utils.getFromBASE64Byte(enctytype.get(1)).length,
				dataP, dataLength, pass, enctytype.get(0), sigantureDataP, signDataLengthPoint);
			
			res.add(result + "");
			
			if (parseResult(result)){
				byte[] data = new byte[signDataLengthPoint.getValue()];
				sigantureDataP.read(0, data, 0, signDataLengthPoint.getValue());
				res.add(Base64Utils.getFromBASE64StringEncode(data));
				return res;
			} else {
				return res;
			}
		} else {
			res.add(result + "");
			if (parseResult(result)) {
			
				byte[] data = new byte[signDataLengthReference.getValue()];
				sigantureP.read(0, data, 0, signDataLengthReference.getValue());
				res.add(Base64Utils.getFromBASE64StringEncode(data));
				return res;
			} else {
				return res;
			}
		}
	}

	
	public static ArrayList<String> signHash(String pass, byte[] originHash, int hashLength, int hashAlg, ArrayList<String> enctytype) {
		ArrayList<String> res = new ArrayList<String>();
		Pointer keyP = new Memory(2048);
		// hashLength bytes of originHash go in together with hashAlg; enctytype is read exactly as
		// in signData, element 0 as a string and element 1 as encoded key bytes.
		Pointer hashP = new Memory(hashLength);
		Pointer sigantureP = new Memory(4096);
		IntByReference signDataLengthReference = new IntByReference();
		signDataLengthReference.setValue(4096);
		keyP.write(0, Base64Utils.getFromBASE64Byte(enctytype.get(1)), 0, Base64Utils.getFromBASE64Byte(enctytype.get(1)).length);
		hashP.write(0, originHash, 0, hashLength);
				
		int result = AZTMobileSSL.INSTANCE.UKSignHash(keyP, Base64Utils.getFromBASE64Byte(enctytype.get(1)).length, 
				hashP, hashLength, hashAlg, pass, enctytype.get(0), sigantureP, signDataLengthReference);
		Log.d(">>", "signHash result:" + result);
		// 0x1A: 签名缓冲区不足，按返回的长度重新分配后再调用
		if (result == 0x1A) {
			// This is the same single retry as in signData: if the first call wrote 5000 into the
			// reference, a 5000-byte buffer is allocated and the call is repeated once.
			Pointer sigantureDataP = new Memory(signDataLengthReference.getValue());
			IntByReference signDataLengthPoint = new IntByReference();
			signDataLengthPoint.setValue(signDataLengthReference.getValue());
		
			result = AZTMobileSSL.INSTANCE.UKSignHash(keyP, Base64Utils.getFromBASE64Byte(enctytype.get(1)).length, 
					hashP, hashLength, hashAlg, pass, enctytype.get(0), sigantureDataP, signDataLengthPoint);
			
			res.add(result + "");
			
			if(parseResult(result)){
				byte[] data = new byte[signDataLengthPoint.getValue()];
				sigantureDataP.read(0, data, 0, signDataLengthPoint.getValue());
				res.add(Base64Utils.getFromBASE64StringEncode(data));
				return res;
			}else{
				return res;
			}
		} else {
			res.add(result + "");
			if (parseResult(result)) {
				
				byte[] data = new byte[signDataLengthReference.getValue()];
				sigantureP.read(0, data, 0, signDataLengthReference.getValue());
				res.add(Base64Utils.getFromBASE64StringEncode(data));
				
				return res;
			} else {
				return res;
			}
		}
	}
	
	public static ArrayList<String> signValue(String pass, byte[] pValue, int valuelen, ArrayList<String> enctytype, int signtype, int keyindex) {
		ArrayList<String> res = new ArrayList<String>();
		// No key bytes are passed here; pass, enctytype element 0, signtype and keyindex are the
		// only key inputs, and the signature buffer starts at 256 bytes.
		Pointer dataP = new Memory(valuelen);
		Pointer sigantureP = new Memory(256);

		IntByReference intByReference = new IntByReference();
		intByReference.setValue(256);
		dataP.write(0, pValue, 0, valuelen);
		int result = AZTMobileSSL.INSTANCE.UKSignValue(dataP, valuelen, pass, enctytype.get(0), signtype, keyindex, sigantureP, intByReference);
		Log.d(">>", "signValue result:" + result);
		// The first code is added before any check, so a non-zero code ends the method with the
		// list holding only that code.
		res.add(result+"");
		Log.d(">>", "intByReference1.getValue() :" + intByReference.getValue());
		// Here an oversized signature shows up as a success code with a written length above 256,
		// not as a separate error code.
		if (result == 0x0) {
			// 签名超出默认缓冲区，按返回的长度重新签名
			if (intByReference.getValue() > 256) {
				// A written length of 384 gives a 384-byte buffer, and the same reference, already
				// holding 384, serves as its capacity for the second call.
				Pointer sigantureP1 = new Memory(intByReference.getValue());
			
				result = AZTMobileSSL.INSTANCE.UKSignValue(dataP, valuelen, pass, enctytype.get(0), signtype, keyindex, sigantureP1, intByReference);
				if (!parseResult(result)) {
					// A failed retry overwrites the first code, so the list holds only the retry's
					// code and no signature.
					res.set(0, result + "");
					return res;
				}
				
				byte[] sigantureBytes = new byte[intByReference.getValue()];
				sigantureP1.read(0, sigantureBytes, 0, intByReference.getValue());
				res.add(Base64Utils.getFromBASE64StringEncode(sigantureBytes));
			
				return res;
			} else {
				byte[] sigantureBytes = new byte[intByReference.getValue()];
				sigantureP.read(0, sigantureBytes, 0, intByReference.getValue());
				res.add(Base64Utils.getFromBASE64StringEncode(sigantureBytes));
				return res;
			}
		}
		return res;
	}
			
	public static String mergePrivateKey(String privateKey, String primaryKey){
		// Both key strings go to the native merge; the merged key, at most 2048 bytes, comes back
		// as text in the platform default charset, or as an empty string on failure.
		Pointer outPrivateKey = new Memory(2048);
		IntByReference keyLength = new IntByReference();
		keyLength.setValue(2048);
		int result = AZTMobileSSL.INSTANCE.mergePrivateKey(privateKey, primaryKey, outPrivateKey, keyLength);
		if(parseResult(result)){
			byte[] data = new byte[keyLength.getValue()];
			outPrivateKey.read(0, data, 0, keyLength.getValue());
			return new String(data);
		}else{
			return "";
		}
	}

	public static String[] get3DESEncrypt(byte[] pPlainData, int PlainDataLength) {
		int result = 0;
		String[] reStr = new String[2];
		// The key and IV buffers are sized to the encoded strings; getBytes() is called again for
		// each write and gives the same length each time.
		Pointer inKey1 = new Memory(ENC_3DES_KEY1.getBytes().length);
		Pointer inKey2 = new Memory(ENC_3DES_KEY2.getBytes().length);
		Pointer inKey3 = new Memory(ENC_3DES_KEY3.getBytes().length);
		Pointer inIV = new Memory(ENC_3DES_IV.getBytes().length);
		
		Pointer inPlainText = new Memory(PlainDataLength);
		// Ciphertext capacity starts at twice the plaintext length, so 100 bytes in gives a
		// 200-byte buffer; a PlainDataLength of zero makes Memory throw IllegalArgumentException.
		Pointer outCipherText = new Memory(PlainDataLength * 2);
		IntByReference cipherTextLength = new IntByReference();
		cipherTextLength.setValue(PlainDataLength * 2);
		
		inKey1.write(0, ENC_3DES_KEY1.getBytes(), 0, ENC_3DES_KEY1.getBytes().length);
		inKey2.write(0, ENC_3DES_KEY2.getBytes(), 0, ENC_3DES_KEY2.getBytes().length);
		inKey3.write(0, ENC_3DES_KEY3.getBytes(), 0, ENC_3DES_KEY3.getBytes().length);
		inIV.write(0, ENC_3DES_IV.getBytes(), 0, ENC_3DES_IV.getBytes().length);
		
		inPlainText.write(0, pPlainData, 0, PlainDataLength);
		
		result = AZTMobileSSL.INSTANCE.UKEncrypt3DES(inKey1, inKey2, inKey3, inIV, inPlainText, PlainDataLength, outCipherText, cipherTextLength);
		// 0x0D: 输出缓冲区不足，按返回的长度重新分配后再调用
		if (result == 0x0D) {
			// One retry is made with the length the first call wrote, reusing the keys, IV and
			// input; only the second call's code is reported.
			Pointer outCipherTextP = new Memory(cipherTextLength.getValue());
			IntByReference cipherTextLengthP = new IntByReference();
			cipherTextLengthP.setValue(cipherTextLength.getValue());
			
			result = AZTMobileSSL.INSTANCE.UKEncrypt3DES(inKey1, inKey2, inKey3, inIV, inPlainText, PlainDataLength, outCipherTextP, cipherTextLengthP);
			reStr[0] = result + "";
			if (parseResult(result)) {
				byte[] data = new byte[cipherTextLengthP.getValue()];
				outCipherTextP.read(0, data, 0, cipherTextLengthP.getValue());
				reStr[1] = Base64Utils.getFromBASE64StringEncode(data);
				return reStr;
			} else {
				return reStr;
			}
		} else {
			reStr[0] = result + "";
			if (parseResult(result)) {

				byte[] data2 = new byte[cipherTextLength.getValue()];
				outCipherText.read(0, data2, 0, cipherTextLength.getValue());
				reStr[1] = Base64Utils.getFromBASE64StringEncode(data2);
				return reStr;
			} else {
				return reStr;
			}
		}
	}
	
	public static String[] get3DESDecrypt(byte[] pPlainData, int PlainDataLength) {
		int result = 0;
		String[] reStr = new String[2];
		Pointer inKey1 = new Memory(ENC_3DES_KEY1.getBytes().length);
		Pointer inKey2 = new Memory(ENC_3DES_KEY2.getBytes().length);
		Pointer inKey3 = new Memory(ENC_3DES_KEY3.getBytes().length);
		Pointer inIV = new Memory(ENC_3DES_IV.getBytes().length);
		
		Pointer inPlainText = new Memory(PlainDataLength);
		// The input bytes fill inPlainText and the native output lands in outCipherText, whose
		// capacity is twice the input length; no retry is made, so any non-zero code gives {code,
		// null}.
		Pointer outCipherText = new Memory(PlainDataLength * 2);
		IntByReference cipherTextLength = new IntByReference();
		cipherTextLength.setValue(PlainDataLength * 2);
		
		inKey1.write(0, ENC_3DES_KEY1.getBytes(), 0, ENC_3DES_KEY1.getBytes().length);
		inKey2.write(0, ENC_3DES_KEY2.getBytes(), 0, ENC_3DES_KEY2.getBytes().length);
		inKey3.write(0, ENC_3DES_KEY3.getBytes(), 0, ENC_3DES_KEY3.getBytes().length);
		inIV.write(0, ENC_3DES_IV.getBytes(), 0, ENC_3DES_IV.getBytes().length);
		
		inPlainText.write(0, pPlainData, 0, PlainDataLength);
		
		result = AZTMobileSSL.INSTANCE.UKDecrypt3DES(inKey1, inKey2, inKey3, inIV, inPlainText, PlainDataLength, outCipherText, cipherTextLength);
		
		reStr[0] = result + "";
		if (parseResult(result)) {
			byte[] data = new byte[cipherTextLength.getValue()];
			outCipherText.read(0, data, 0, cipherTextLength.getValue());
			reStr[1] = Base64Utils.getFromBASE64StringEncode(data);
			return reStr;
		} else {
			return reStr;
		}
	}
	
	public static String[] getAESEncrypt(byte[] pPlainData, int PlainDataLength) {
		int result = 0;
		String[] reStr = new String[2];
		// Uses a single key and IV from ENC_AES_KEY and ENC_AES_IV; otherwise the buffer sizing
		// and the one-retry flow match get3DESEncrypt.
		Pointer inKey1 = new Memory(ENC_AES_KEY.getBytes().length);
		Pointer inIV = new Memory(ENC_AES_IV.getBytes().length);
		
		Pointer inPlainText = new Memory(PlainDataLength);
		Pointer outCipherText = new Memory(PlainDataLength * 2);
		IntByReference cipherTextLength = new IntByReference();
		cipherTextLength.setValue(PlainDataLength * 2);
		
		inKey1.write(0, ENC_AES_KEY.getBytes(), 0, ENC_AES_KEY.getBytes().length);
		inIV.write(0, ENC_AES_IV.getBytes(), 0, ENC_AES_IV.getBytes().length);
		
		inPlainText.write(0, pPlainData, 0, PlainDataLength);
		
		result = AZTMobileSSL.INSTANCE.UKEncryptAES(inKey1, inIV, inPlainText, PlainDataLength, outCipherText, cipherTextLength);
		// 0x0D: 输出缓冲区不足，按返回的长度重新分配后再调用
		if (result == 0x0D) {
			// As in get3DESEncrypt, the buffer takes the size written by the first call, and only
			// the second call's code is reported.
			Pointer outCipherTextP = new Memory(cipherTextLength.getValue());
			IntByReference cipherTextLengthP = new IntByReference();
			cipherTextLengthP.setValue(cipherTextLength.getValue());
			
			result = AZTMobileSSL.INSTANCE.UKEncryptAES(inKey1, inIV, inPlainText, PlainDataLength, outCipherTextP, cipherTextLengthP);
			reStr[0] = result + "";
			if (parseResult(result)) {
				byte[] data = new byte[cipherTextLengthP.getValue()];
				outCipherTextP.read(0, data, 0, cipherTextLengthP.getValue());
				reStr[1] = Base64Utils.getFromBASE64StringEncode(data);
				return reStr;
			} else {
				return reStr;
			}
		} else {
			reStr[0] = result + "";
			if (parseResult(result)) {

				byte[] data2 = new byte[cipherTextLength.getValue()];
				outCipherText.read(0, data2, 0, cipherTextLength.getValue());
				reStr[1] = Base64Utils.getFromBASE64StringEncode(data2);
				return reStr;
			} else {
				return reStr;
			}
		}
	}
	
	public static String[] getAESDecrypt(byte[] pPlainData, int PlainDataLength) {
		int result = 0;
		String[] reStr = new String[2];
		Pointer inKey1 = new Memory(ENC_AES_KEY.getBytes().length);
		Pointer inIV = new Memory(ENC_AES_IV.getBytes().length);
		
		Pointer inPlainText = new Memory(PlainDataLength);
		// Output capacity is twice the input length, with no retry, as in get3DESDecrypt.
		Pointer outCipherText = new Memory(PlainDataLength * 2);
		IntByReference cipherTextLength = new IntByReference();
		cipherTextLength.setValue(PlainDataLength * 2);
		
		inKey1.write(0, ENC_AES_KEY.getBytes(), 0, ENC_AES_KEY.getBytes().length);
		inIV.write(0, ENC_AES_IV.getBytes(), 0, ENC_AES_IV.getBytes().length);
		
		inPlainText.write(0, pPlainData, 0, PlainDataLength);
		
		result = AZTMobileSSL.INSTANCE.UKDecryptAES(inKey1, inIV, inPlainText, PlainDataLength, outCipherText, cipherTextLength);
		
		reStr[0] = result + "";
		if (parseResult(result)) {
			byte[] data = new byte[cipherTextLength.getValue()];
			outCipherText.read(0, data, 0, cipherTextLength.getValue());
			reStr[1] = Base64Utils.getFromBASE64StringEncode(data);
			return reStr;
		} else {
			return reStr;
		}
	}

	public static String[] ukCreateKey(int keyType){
		// Three 2048-byte buffers, which the native call fills in the order private, primary,
		// public, each with its own capacity reference.
		Pointer privateKey = new Memory(2048);
		Pointer primaryKey = new Memory(2048);
		Pointer publicKey = new Memory(2048);
		
		IntByReference privateKeyLengthIntByReference = new IntByReference();
		privateKeyLengthIntByReference.setValue(2048);
		
		IntByReference primaryKeyLengthIntByReference = new IntByReference();
		primaryKeyLengthIntByReference.setValue(2048);
		
		IntByReference publicKeyLengthIntByReference = new IntByReference();
		publicKeyLengthIntByReference.setValue(2048);
		
		
		int result = AZTMobileSSL.INSTANCE.UKCreateKey(keyType, privateKey, privateKeyLengthIntByReference, 
				primaryKey, primaryKeyLengthIntByReference, publicKey, publicKeyLengthIntByReference);
		if(parseResult(result)){
			 
			byte[] privateKeyBytes = new byte[privateKeyLengthIntByReference.getValue()];
			byte[] primaryKeyBytes = new byte[primaryKeyLengthIntByReference.getValue()];
			byte[] publicKeyBytes = new byte[publicKeyLengthIntByReference.getValue()];
			
			privateKey.read(0, privateKeyBytes, 0, privateKeyLengthIntByReference.getValue());
			primaryKey.read(0, primaryKeyBytes, 0, primaryKeyLengthIntByReference.getValue());
			publicKey.read(0, publicKeyBytes, 0, publicKeyLengthIntByReference.getValue());
			
			String[] keys = new String[3];
			// Each key is decoded with the platform default charset, and the array order matches
			// the native call's output parameters.
			keys[0] = new String(privateKeyBytes);
			keys[1] = new String(primaryKeyBytes);
			keys[2] = new String(publicKeyBytes);
			
			// Stores the Memory and its length reference themselves, so the PKCS10 methods read
			// these same native bytes; a later success replaces them, while a failure leaves the
			// previous values in place.
			mPublicKeyLength = publicKeyLengthIntByReference;
			mPublicKey = publicKey;
			mType = keyType;
			
			return keys;
		}else{
			return null;
		}
	}
	
	/**
	 * 解析结果
	 * @param result
	 * @return
	 */
	private static boolean parseResult(int result){
		// Every native code is logged at error level, successes included; only 0 counts as
		// success, so every other value, including the retry codes 0x0D and 0x1A, maps to false.
		Log.e(">>", "result:"+result);
		if(result == 0){
			return true;
		}else{
			return false;
		}
	}
}
