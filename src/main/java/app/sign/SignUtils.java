/*
 * Signs base64 hashes with a mobile key library and returns results through callbacks, all on the
 * caller's thread. Each entry point decodes the hash, builds a key-parameter list from certificate
 * info, initializes the key with the activity, and calls signHash. The code reads index 0 of
 * signHash's result as a status and index 1 as the signed data when that status is "0".
 * signWithCert and signBatch sign with the certificate string from CommonUtil, while signAsync and
 * signWithBean use a supplied key. The page's hash type reaches the library through
 * toMobileHashType everywhere except signAsync.
 */
package app.sign;

import android.app.Activity;

import azt.com.aztmobilesslsdk.AZTMobileInterface;
import azt.com.tools.SharedPreferencesTools;

import com.fenmevo.sdk.bean.mobile.YXDMobileSignSomeBean;
import com.fenmevo.sdk.bridge.callback.BatchHashSignBean;
import com.fenmevo.sdk.bridge.callback.DocHashList;
import com.fenmevo.sdk.bridge.callback.SignedDataBean;
import com.fenmevo.sdk.common.CommonUtil;
import com.fenmevo.sdk.data.YxdSdkMobileSSLData;

import java.util.ArrayList;
import java.util.List;

import app.util.Base64Utils;
import app.util.LogUtils;
import app.util.PrefsUtils;

public abstract class SignUtils {
    /**
     * Called exactly once with every document's result, after the whole list has been signed.
     */
    public interface BatchSignCallback {
        void onBatchSigned(BatchHashSignBean batchHashSignBean);
    }

    /**
     * onSuccess receives the signed data and a digest value taken from it.
     */
    public interface HashSignCallback {
        void onFailure();

        void onSuccess(String signedData, String digest);
    }

    public interface SignResultCallback {
        void onResult(String signedData);

        void onSignError(String errorCode);
    }

    /**
     * Signs on the calling thread. The key is looked up by keyName in shared preferences, and
     * mobileHashType is passed on without mapping.
     */
    public static void signAsync(Activity activity, String hash, String keyName, int mobileHashType, SignResultCallback signResultCallback) {
        PrefsUtils.isTimeStampSet(activity);
        LogUtils.logInfo("===execSignAsyn=====key:" + keyName);
        byte[] hashBytes = Base64Utils.decodeBytes(hash);
        ArrayList<String> keyParams = new ArrayList<>();
        keyParams.add(YxdSdkMobileSSLData.signCertInfo.getPrivateHalf());
        keyParams.add(YxdSdkMobileSSLData.signCertInfo.getCerData());
        // Three key parameters here and in signWithBean, with the algorithm last. The
        // certificate-based paths pass only the first two.
        keyParams.add(YxdSdkMobileSSLData.signCertInfo.getAlgorithm());
        LogUtils.logInfo("execSignAsyn getAlgorithm:" + YxdSdkMobileSSLData.signCertInfo.getAlgorithm());
        String firstPrivateKey = SharedPreferencesTools.getFirstPrivateKey(activity, keyName);
        LogUtils.logInfo("===value=====:" + (firstPrivateKey != null ? "***" : "null"));
        AZTMobileInterface.initKey(activity);
        ArrayList signResult = AZTMobileInterface.signHash(firstPrivateKey, hashBytes, hashBytes.length, mobileHashType, keyParams);
        LogUtils.logInfo("signHash check.get(0):" + ((String) signResult.get(0)));
        // Any status other than "0" is handed on as the error code, and the rest of the result is
        // not read.
        if (!((String) signResult.get(0)).equals("0")) {
            signResultCallback.onSignError(String.valueOf(signResult.get(0)));
            return;
        }
        String signedData = (String) signResult.get(1);
        signedData.getBytes();
        signResultCallback.onResult(signedData);
    }

    /** The page's hash type as the key's: 1 to 4 stay as they are, any other value signs with 2. */
    private static int toMobileHashType(int hashType) {
        return hashType >= 1 && hashType <= 4 ? hashType : 2;
    }

    public static void signBatch(Activity activity, Integer hashType, List<DocHashList> list, BatchSignCallback batchSignCallback) {
        String signedData;
        BatchHashSignBean batchHashSignBean = new BatchHashSignBean();
        ArrayList<SignedDataBean> signedList = new ArrayList<>();
        // Example: a page type of 5 signs as type 2, while 3 stays 3. A null hashType throws
        // NullPointerException on unboxing.
        int mobileHashType = toMobileHashType(hashType);
        LogUtils.logInfo("=====H5 hashType：" + hashType + " mobileHash:" + mobileHashType);
        PrefsUtils.isTimeStampSet(activity);
        String cerData = YxdSdkMobileSSLData.signCertInfo.getCerData();
        LogUtils.logInfo("====certData===:" + cerData);
        ArrayList<String> keyParams = new ArrayList<>();
        keyParams.add(YxdSdkMobileSSLData.signCertInfo.getPrivateHalf());
        keyParams.add(cerData);
        String cert = CommonUtil.getCert(activity);
        AZTMobileInterface.initKey(activity);
        int index = 0;
        // A failed document does not stop the loop. It gets state "0" and no signed data, while a
        // success gets state "1" with its data. Both keep their file key and list order.
        for (DocHashList docHashList : list) {
            String docHash = docHashList.getDocHash();
            String fileKey = docHashList.getFileKey();
            LogUtils.logInfo("=====================:" + index);
            index++;
            SignedDataBean signedDataBean = new SignedDataBean();
            signedDataBean.setFileKey(fileKey);
            byte[] hashBytes = Base64Utils.decodeBytes(docHash);
            // Every document is signed with the same cert, key parameters and type, all prepared
            // once above the loop.
            ArrayList signHash = AZTMobileInterface.signHash(cert, hashBytes, hashBytes.length, mobileHashType, keyParams);
            LogUtils.logInfo("======BatchSign check.get(0)===:" + ((String) signHash.get(0)));
            if (((String) signHash.get(0)).equals("0")) {
                signedData = (String) signHash.get(1);
                signedDataBean.setState("1");
                signedDataBean.setSignedData(signedData);
                signedList.add(signedDataBean);
            } else {
                signedDataBean.setState("0");
                signedList.add(signedDataBean);
            }
        }
        batchHashSignBean.setSignedDataList(signedList);
        LogUtils.logInfo("=====================getSignedDataList()===============:" + batchHashSignBean.getSignedDataList().size());
        // Called even when every document failed, so the caller sees per-file states rather than
        // an error.
        batchSignCallback.onBatchSigned(batchHashSignBean);
    }

    public static void signWithBean(Activity activity, String hash, String privateKey, Integer hashType, YXDMobileSignSomeBean signBean, SignResultCallback signResultCallback) {
        // Same flow as signAsync, but the key parameters come from signBean and the hash type is
        // mapped. A null hashType throws on unboxing.
        int mobileHashType = toMobileHashType(hashType);
        byte[] hashBytes = Base64Utils.decodeBytes(hash);
        ArrayList<String> keyParams = new ArrayList<>();
        keyParams.add(signBean.getPrivateHalf());
        keyParams.add(signBean.getCerData());
        keyParams.add(signBean.getAlgorithm());
        AZTMobileInterface.initKey(activity);
        ArrayList signResult = AZTMobileInterface.signHash(privateKey, hashBytes, hashBytes.length, mobileHashType, keyParams);
        LogUtils.logInfo("signHash check.get(0):" + ((String) signResult.get(0)));
        if (!((String) signResult.get(0)).equals("0")) {
            signResultCallback.onSignError(String.valueOf(signResult.get(0)));
            return;
        }
        String signedData = (String) signResult.get(1);
        signedData.getBytes();
        signResultCallback.onResult(signedData);
    }

    public static void signWithCert(Activity activity, Integer hashType, String hash, HashSignCallback hashSignCallback) {
        String privateHalf = YxdSdkMobileSSLData.signCertInfo.getPrivateHalf();
        String cerData = YxdSdkMobileSSLData.signCertInfo.getCerData();
        int mobileHashType = toMobileHashType(hashType);
        LogUtils.logInfo("=====H5 hashType：" + hashType + " mobileHash:" + mobileHashType);
        PrefsUtils.isTimeStampSet(activity);
        byte[] hashBytes = Base64Utils.decodeBytes(hash);
        ArrayList<String> keyParams = new ArrayList<>();
        keyParams.add(privateHalf);
        keyParams.add(cerData);
        String cert = CommonUtil.getCert(activity);
        AZTMobileInterface.initKey(activity);
        ArrayList signHash = AZTMobileInterface.signHash(cert, hashBytes, hashBytes.length, mobileHashType, keyParams);
        LogUtils.logInfo("======check.get(0)===:" + ((String) signHash.get(0)));
        // A non-"0" status calls onFailure without passing the status on.
        if (!((String) signHash.get(0)).equals("0")) {
            hashSignCallback.onFailure();
            return;
        }
        String signedData = (String) signHash.get(1);
        signedData.getBytes();
        // The signed data is decoded again so getHashData can work on its bytes. Element 1 of that
        // result becomes the callback's second argument.
        byte[] signedBytes = Base64Utils.decodeBytes(signedData);
        hashSignCallback.onSuccess(signedData, AZTMobileInterface.getHashData(signedBytes, signedBytes.length, 2)[1]);
    }
}
