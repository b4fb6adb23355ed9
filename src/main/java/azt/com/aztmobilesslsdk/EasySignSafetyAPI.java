/*
 * Runs a static Android facade for mobile certificate work: applying for, listing, revoking and
 * downloading certificates, signing, hashing, verifying, asymmetric and symmetric encryption,
 * device-ID lookup and a QR-scan-to-sign flow. All state lives in static fields, and each public
 * entry point first calls resertVariable, stores its callback, and then either answers at once or
 * starts a background thread whose result string is posted to myHandler, which sends it to the
 * stored callback by Message.what. Calls that need permissions may stop early and resume in
 * initPermission, so the host must forward permission results there. Only one operation should be
 * in flight at a time, since each entry point clears the fields a pending one would read.
 */
package azt.com.aztmobilesslsdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import azt.com.activity.MobileDownloadListActivity;
import azt.com.bean.DownloadMobileCert;
import azt.com.bean.EasySignSafetyObject;
import azt.com.bean.GetCertInfoBean;
import azt.com.bean.MobileCertBean;
import azt.com.bean.SEMobileCertBean;
import azt.com.bean.SafetyServicLicense;
import azt.com.data.SDKMobileSSLData;
import azt.com.mobile_interface.ApplyCertResult;
import azt.com.mobile_interface.ApplyMobileSealResult;
import azt.com.mobile_interface.CertDecryptionResult;
import azt.com.mobile_interface.CertEncryptionResult;
import azt.com.mobile_interface.CertHashSigningResult;
import azt.com.mobile_interface.CertInfoResult;
import azt.com.mobile_interface.CertSigningResult;
import azt.com.mobile_interface.CurrentDeviceIDResult;
import azt.com.mobile_interface.DeviceDownloadResult;
import azt.com.mobile_interface.DeviceSignResult;
import azt.com.mobile_interface.DownloadCertResult;
import azt.com.mobile_interface.HashDataResult;
import azt.com.mobile_interface.InitKeyResult;
import azt.com.mobile_interface.RevokeCertResult;
import azt.com.mobile_interface.SignatureVerifyResult;
import azt.com.mobile_interface.SweepCodeSigningResult;
import azt.com.mobile_interface.SymmetricDecryptionResult;
import azt.com.mobile_interface.SymmetricEncryptionResult;
import azt.com.mobile_interface.UserCertAuthResult;
import azt.com.mobile_interface.UserCertListResult;
import azt.com.scan.MobileSSIDMipcaActivityCapture;
import com.fenmevo.sdk.common.Base64Utils;
import azt.com.tools.HttpHelper;
import azt.com.tools.HttpSSLTools;
import azt.com.tools.InfoCheckUtils;
import azt.com.tools.InfoUtil;
import azt.com.tools.SEMobileSSLRequestTools;
import azt.com.tools.SharedPreferencesTools;
import azt.com.tools.StringTool;
import azt.com.tools.TimeUtils;
import azt.com.tools.gsonUtil;
import azt.com.tools.httpHelper.JsonMapHelper;
import azt.com.tools.permission.request.IRequestPermissions;
import azt.com.tools.permission.request.RequestPermissions;
import azt.com.tools.permission.requestresult.IRequestPermissionsResult;
import azt.com.tools.permission.requestresult.RequestPermissionsResultSetApp;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 功能：SSL API
 */
public class EasySignSafetyAPI {

    /**
     * Activity of the current operation; used by the handler, the scan receiver and the key-store
     * calls, and cleared by every resertVariable.
     */
    private static Activity context;
    /**
     * Set only by the device certificate methods, which shadow it with a parameter and so assign
     * it through the class name; resertVariable leaves it alone.
     */
    private static String userId;
    private static String userType;

    /**
     * Request bean of the current operation; the background runnables and myHandler read this
     * field rather than a captured copy, so it must not be replaced while a request is pending.
     */
    private static EasySignSafetyObject easySignSafetyObject;
    /**
     * Each result field below holds the caller's callback until its asynchronous or
     * permission-gated answer arrives; myHandler and initPermission call whichever one matches the
     * message or request code.
     */
    private static InitKeyResult initKeyResult;
    private static ApplyCertResult applyCertResult;
    private static UserCertListResult certListResult;
    private static RevokeCertResult revokeCertResult;
    private static CertSigningResult certSigningResult;
    private static CertHashSigningResult hashSigningResult;
    private static CertEncryptionResult encryptDataResult;
    private static CertDecryptionResult decryptDataResult;
    private static DownloadCertResult downloadCertResult;
    private static HashDataResult hashDataResult;
    private static SymmetricEncryptionResult symmetricEncryptionResult;
    private static SymmetricDecryptionResult symmetricDecryptionResult;
    private static SignatureVerifyResult verifyResult;
    private static SweepCodeSigningResult sweepCodeSigningResult;
    private static CertInfoResult certInfoResult;
    private static CurrentDeviceIDResult deviceIDResult;
    private static DeviceDownloadResult deviceDownloadResult;
    private static DeviceSignResult deviceSignResult;
    private static UserCertAuthResult authResult;

    /**
     * While true, resertVariable keeps authResult, which lets userCertAuth survive the reset done
     * inside its nested certSigning call.
     */
    private static boolean isAuthResult;
    /**
     * Set through setServicLicense; deviceCertDownload and deviceCertSign refuse to run while it
     * is null.
     */
    private static SafetyServicLicense servicLicense;

    /**
     * Raw text of the last scanned code, kept past resertVariable so ReturnSignTask can hand it
     * back as the success result.
     */
    private static String scanResult;
    /**
     * Local key handle: loaded from SharedPreferences for the bean's user, or set by toAppltCert
     * to a freshly created key that myHandler persists when the server accepts the application.
     */
    private static String mFirstPrivateKey;

    /**
     * The one scan receiver currently registered on the application context, or null;
     * initBroadcast and toSweepCodeSigningResult keep this field in step with the registration.
     */
    private static ScanReceiver scanReceiver;

    /**
     * Request codes passed to the permission helper and matched again in initPermission; they must
     * stay distinct so that each grant resumes the right operation.
     */
    private static int Permissions_code_InitKey = 1;
    private static int Permissions_code_getCertList = 3;
    private static int Permissions_code_revokeCert = 4;
    private static int Permissions_code_DeviceID = 5;
    private static int Permissions_code_Camera = 6;

    /**
     * Message.what values that tell myHandler which operation a posted result string belongs to.
     */
    private static final int HANDLE_InitKey = 1001;
    private static final int HANDLE_ApplyCert = 1002;
    private static final int HANDLE_getCertList = 1003;
    private static final int HANDLE_RevokeCert = 1004;
    private static final int HANDLE_AuthSign = 1005;



    /**
     * Shared helpers that ask for runtime permissions and interpret the granted results passed
     * back through initPermission.
     */
    static IRequestPermissions requestPermissions = RequestPermissions.getInstance();
    static IRequestPermissionsResult requestPermissionsResult = RequestPermissionsResultSetApp.getInstance();

    /**
     * 功    能:不带LDAP信息申请软证书
     * 返回成功:返回0000，同时保存设备密钥
     * 返回失败:返回错误码
     */
    public static void applyCert(final Activity activity, final EasySignSafetyObject bean, final ApplyCertResult certResult) {
        // Clears every earlier callback and the cached key before this call sets its own.
        resertVariable();

        easySignSafetyObject = bean;
        applyCertResult = certResult;
        context = activity;

        // Only algorithm codes 0 and 1 are accepted; elsewhere in this class 0 is paired with
        // "SM2" and 1 with "RSA".
        if (!(bean.getCertAlgm() == 0 || bean.getCertAlgm() == 1)) {
            applyCertResult.getResult("3003", "此类型证书不存在", null);
            return;
        }

        // checkBaseInfo needs service URL, user ID, account, password and version all non-empty
        // before any key work starts.
        if (!checkBaseInfo(easySignSafetyObject)) {
            applyCertResult.getResult("1010", "传入数据有误", null);
            return;
        }

        // First asks the server for the user's current certificate and test-signs with the local
        // key; a usable result decides whether a new application is needed.
        initMobileSSLKey(activity, easySignSafetyObject, new InitKeyResult() {
            @Override
            public void initKeyResult(boolean result, ArrayList<String> list, String msg, String code) {
                if (result) {
                    // Slot 2 of the list is the algorithm name the server returned; a live
                    // certificate of the requested algorithm ends the call with 3004. For example,
                    // certAlgm 1 with "RSA" stops here, while certAlgm 1 with "SM2" falls through
                    // and applies again.
                    if (list.get(2).equals("RSA") && easySignSafetyObject.getCertAlgm() == 1) {
                        applyCertResult.getResult("3004", "已存在可用证书", null);
                    } else if (list.get(2).equals("SM2") && easySignSafetyObject.getCertAlgm() == 0) {
                        applyCertResult.getResult("3004", "已存在可用证书", null);
                    } else {
                        toAppltCert();
                    }
                } else {
                    // These codes come from myHandler: 3001 and 3002 for server codes 2 and 3,
                    // 2010 when no local key is stored, 2020 when the stored key fails the test
                    // signature. Each leads to a fresh application; any other failure is passed
                    // back unchanged.
                    if (code.equals("3001") || code.equals("3002")||code.equals("2010")||code.equals("2020")) {
                        toAppltCert();
                    } else {
                        applyCertResult.getResult(code, msg, null);
                    }
                }
            }
        });
    }

    /**
     * 功    能:不带LDAP信息密钥对注销
     * 返回成功:返回0000
     * 返回失败:返回错误码
     */
    public static void revokeCert(final Activity activity, final EasySignSafetyObject bean, final RevokeCertResult certResult) {
        // Revocation is a single server request; it runs only after the phone-state and storage
        // permissions are held.
        resertVariable();

        context = activity;
        easySignSafetyObject = bean;
        revokeCertResult = certResult;

        if (!checkBaseInfo(easySignSafetyObject)) {
            revokeCertResult.getResult("1010", "传入数据有误", null);
            return;
        }

        // A true return starts the request now; otherwise it resumes from initPermission under
        // Permissions_code_revokeCert once the host forwards the grant result.
        if (requestPermissions(context, Permissions_code_revokeCert)) {
            toRevokeCert();
        }

    }

    /**
     * 功    能:不带LDAP信息列举证书
     * 返回成功:返回0000，同时返回证书列表
     * 返回失败:返回错误码
     */
    public static void userCertList(Activity activity, EasySignSafetyObject bean, UserCertListResult certResult) {
        // Same pattern as revokeCert: validate, check permissions, then fetch on a background
        // thread and answer through myHandler with a list of MobileCertBean.
        resertVariable();
        certListResult = certResult;
        context = activity;
        easySignSafetyObject = bean;

        if (!checkBaseInfo(easySignSafetyObject)) {
            certListResult.getResult("1010", "传入数据有误", null);
            return;
        }

        if (requestPermissions(context, Permissions_code_getCertList)) {
            toGetCertList();
        }

    }

    /**
     * 功    能:创建设备密钥并生成P10  不做本地化判断
     * 返回成功:返回true，同时返回密钥信息与P10
     * 返回失败:返回false与错误信息
     */
    public static void applyMobileSeal(Activity activity, int certAlgm, ApplyMobileSealResult getResult) {
        // No resertVariable here, so callbacks of another pending operation stay in place; only
        // the context field is replaced.
        context = activity;
        if (AZTMobileInterface.initKey(activity)) {
            // Slots 0 and 1 of the created key array feed the P10 builder, and slot 2 is
            // overwritten with the resulting P10, so the caller receives the key data and the
            // request in one array.
            String[] strings = AZTMobileInterface.ukCreateKey(certAlgm);
            if (strings != null) {
                String p10 = AZTMobileInterface.getPKCS10(strings[0], strings[1]);
                if (p10 != null) {
                    strings[2] = p10;
                    getResult.getResult(true, "", strings);
                } else {
                    getResult.getResult(false, "设备密钥创建失败", null);
                }
            } else {
                getResult.getResult(false, "设备密钥创建失败", null);
            }
        } else {
            getResult.getResult(false, "设备初始化失败", null);
        }
    }

    /**
     * 功    能:创建设备密钥并按传入的dn生成P10  不做本地化判断
     * 返回成功:返回true，同时返回密钥信息与P10
     * 返回失败:返回false与错误信息
     */
    public static void applyMobileSealEx(Activity activity, int certAlgm, String dn, ApplyMobileSealResult getResult) {
        // A null or empty DN is rejected before the key store is initialised or any key is
        // created.
        if (StringTool.isEmpty(dn)) {
            getResult.getResult(false, "dn 数据为空", null);
            return;
        }
        context = activity;
        if (AZTMobileInterface.initKey(activity)) {
            String[] strings = AZTMobileInterface.ukCreateKey(certAlgm);
            if (strings != null) {
                // Same as applyMobileSeal except that the P10 is built with the caller's DN.
                String p10 =AZTMobileInterface.getPKCS10Ex(strings[0], strings[1], dn);
                if (p10 != null) {
                    strings[2] = p10;
                    getResult.getResult(true, "", strings);
                } else {
                    getResult.getResult(false, "设备密钥创建失败", null);
                }
            } else {
                getResult.getResult(false, "设备密钥创建失败", null);
            }
        } else {
            getResult.getResult(false, "设备初始化失败", null);
        }
    }

    /**
     * 功    能:解密数据
     * 返回成功:返回0000，同时返回解密结果
     * 返回失败:返回错误码
     */
    public static void certDecryption(final Activity activity, final EasySignSafetyObject bean, CertDecryptionResult decryptionResult) {
        // Decryption needs the server's key material, so it goes through initMobileSSLKey and runs
        // in its callback once the local key has passed the test signature.
        resertVariable();
        context = activity;
        easySignSafetyObject = bean;
        decryptDataResult = decryptionResult;

        if (!checkBaseInfo(easySignSafetyObject)) {
            decryptDataResult.getResult("1010", "传入数据有误", null);
            return;
        }
        // Only the ciphertext is checked here; other fields were covered by checkBaseInfo.
        if (bean.getEncryptionValue() == null) {
            decryptDataResult.getResult("1010", "签名数据不能为空", null);
            return;
        }

        // Loads the local key for this user; initMobileSSLKey loads the same key again before
        // toInitKey runs.
        mFirstPrivateKey = SharedPreferencesTools.getFirstPrivateKey(activity, bean.getUserId());

        initMobileSSLKey(activity, bean, new InitKeyResult() {
            @Override
            public void initKeyResult(boolean result, ArrayList<String> list, String msg, String code) {
                if (result) {
                    // The ciphertext arrives as Base64; slot 0 of the server list is the key data
                    // and slot 2 the algorithm name, both passed with the local key.
                    byte[] decode = Base64Utils.getFromBASE64Byte(bean.getEncryptionValue());
                    String[] strings = AZTMobileInterface.decryptData(mFirstPrivateKey, list.get(0),  decode, decode.length, list.get(2));
                    // Slot 0 equal to "0" means success; a non-zero status and an empty plaintext
                    // both end as 5020.
                    if (!strings[0].equals("0")) {
                        decryptDataResult.getResult("5020", "解密数据失败", null);
                    } else if (TextUtils.isEmpty(strings[1])) {
                        decryptDataResult.getResult("5020", "解密数据失败", null);
                    } else {
                        decryptDataResult.getResult("0000", "", strings[1]);
                    }
                } else {
                    decryptDataResult.getResult(code, msg, null);
                }

            }
        });
    }

    /**
     * 功    能:加密方法
     * 返回成功:返回0000，同时返回加密结果
     * 返回失败:返回错误码
     */
    public static void certEncryption(Activity activity, EasySignSafetyObject bean, CertEncryptionResult encryptionResult) {
        // Encryption runs on the calling thread with no server call: it only needs the recipient
        // certificate and the plaintext.
        resertVariable();
        context = activity;
        easySignSafetyObject = bean;
        encryptDataResult = encryptionResult;

        if (!checkBaseInfo(easySignSafetyObject)) {
            encryptDataResult.getResult("1010", "传入数据有误", null);
            return;
        }
        if (easySignSafetyObject.getContent() == null || easySignSafetyObject.getContentLength() == 0) {
            encryptDataResult.getResult("1010", "传入数据有误", null);
            return;
        }
        // Algorithm 400 and a missing certificate are rejected here; the next check then refuses
        // every algorithm other than 0 and 1.
        if (easySignSafetyObject.getCertAlgm() == 400 || easySignSafetyObject.getCertBaseStr() == null) {
            encryptDataResult.getResult("1010", "传入数据有误", null);
            return;
        }
        if (!(easySignSafetyObject.getCertAlgm() == 0 || easySignSafetyObject.getCertAlgm() == 1)) {
            encryptDataResult.getResult("1010", "传入数据有误", null);
            return;
        }

        // Maps the numeric code to the name the key library expects, for example 0 to "SM2" and 1
        // to "RSA".
        String algorithm = easySignSafetyObject.getCertAlgm() == 0 ? "SM2" : "RSA";
        byte[] cert = Base64Utils.getFromBASE64Byte(easySignSafetyObject.getCertBaseStr());
        String[] strings = AZTMobileInterface.encryptData(easySignSafetyObject.getContent(), cert, cert.length, algorithm);
        if (!strings[0].equals("0")) {
            encryptDataResult.getResult("5010", "数据加密失败", null);
        } else {
            String value = strings[1];
            encryptDataResult.getResult("0000", "", value);
        }
    }

    /**
     * 功    能:对HASH数据签名
     * 返回成功:返回0000，同时返回签名结果
     * 返回失败:返回错误码
     */
    public static void certHashSigning(Activity activity, EasySignSafetyObject bean, CertHashSigningResult signingResult) {
        // Signs content that the caller has already hashed; the hash type must be non-zero, and
        // signing waits for initMobileSSLKey to verify the local key.
        resertVariable();
        context = activity;
        easySignSafetyObject = bean;
        hashSigningResult = signingResult;

        if (!checkBaseInfo(easySignSafetyObject)) {
            hashSigningResult.getResult("1010", "传入数据有误", null);
            return;
        }
        if (easySignSafetyObject.getContent() == null || easySignSafetyObject.getContentLength() == 0) {
            hashSigningResult.getResult("1010", "传入数据有误", null);
            return;
        }
        if (easySignSafetyObject.getHashType() == 0) {
            hashSigningResult.getResult("1010", "传入数据有误", null);
            return;
        }

        initMobileSSLKey(activity, easySignSafetyObject, new InitKeyResult() {
            @Override
            public void initKeyResult(boolean result, ArrayList<String> list, String msg, String code) {
                if (result) {
                    // Uses the local key loaded by initMobileSSLKey together with the server list
                    // of key data, certificate and algorithm.
                    ArrayList<String> stringArrayList = AZTMobileInterface.signHash(mFirstPrivateKey, easySignSafetyObject.getContent(),easySignSafetyObject.getContentLength(), easySignSafetyObject.getHashType(), list);
                    if (!stringArrayList.get(0).equals("0")) {
                        hashSigningResult.getResult("4010", "数据签名失败", null);
                    } else {
                        // The signature is returned as a JSON object with a single "p7Data" field;
                        // callers such as userCertAuth and the scan flow read that field back.
                        HashMap map = new HashMap();
                        map.put("p7Data", stringArrayList.get(1));
                        hashSigningResult.getResult("0000", "", JsonMapHelper.hashMapToJson(map));
                    }
                } else {
                    hashSigningResult.getResult(code, msg, null);
                }
            }
        });
    }

    /**
     * 功    能:数据签名方法
     * 返回成功:返回0000，同时签名结果
     * 返回失败:返回错误码
     */
    public static void certSigning(final Activity activity, EasySignSafetyObject bean, CertSigningResult signingResult) {
        // Signs raw content; a signType of 0 is rejected, and userCertAuth calls this with
        // signType 1.
        resertVariable();
        context = activity;
        easySignSafetyObject = bean;
        certSigningResult = signingResult;

        if (!checkBaseInfo(easySignSafetyObject)) {
            certSigningResult.getResult("1010", "传入数据有误", null);
            return;
        }
        if (easySignSafetyObject.getContent() == null || easySignSafetyObject.getContentLength() == 0) {
            certSigningResult.getResult("1010", "传入数据有误", null);
            return;
        }
        if (easySignSafetyObject.getSignType() == 0) {
            certSigningResult.getResult("1010", "传入数据有误", null);
            return;
        }

        initMobileSSLKey(activity, easySignSafetyObject, new InitKeyResult() {
            @Override
            public void initKeyResult(boolean result, ArrayList<String> list, String msg, String code) {
                if (result) {
                    ArrayList<String> stringArrayList = AZTMobileInterface.signData(mFirstPrivateKey, easySignSafetyObject.getContent(), easySignSafetyObject.getContentLength(), easySignSafetyObject.getSignType(), list);
                    if (!stringArrayList.get(0).equals("0")) {
                        certSigningResult.getResult("4010", "数据签名失败", null);
                    } else {
                        HashMap map = new HashMap();
                        map.put("p7Data", stringArrayList.get(1));
                        certSigningResult.getResult("0000", "", JsonMapHelper.hashMapToJson(map));
                    }
                } else {
                    certSigningResult.getResult(code, msg, null);
                }
            }
        });
    }

    /**
     * 功    能:数据签名方法
     * 返回成功:返回0000，同时签名结果
     * 返回失败:返回错误码
     */
    public static void certSignValue(final Activity activity, EasySignSafetyObject bean, CertSigningResult signingResult) {
        // Variant of certSigning that checks hashType instead of signType and passes 0 plus the
        // hash type to signValue.
        resertVariable();
        context = activity;
        easySignSafetyObject = bean;
        certSigningResult = signingResult;

        if (!checkBaseInfo(easySignSafetyObject)) {
            certSigningResult.getResult("1010", "传入数据有误", null);
            return;
        }
        if (easySignSafetyObject.getContent() == null || easySignSafetyObject.getContentLength() == 0) {
            certSigningResult.getResult("1010", "传入数据有误", null);
            return;
        }
        if (easySignSafetyObject.getHashType() == 0) {
            certSigningResult.getResult("1010", "传入数据有误", null);
            return;
        }

        initMobileSSLKey(activity, easySignSafetyObject, new InitKeyResult() {
            @Override
            public void initKeyResult(boolean result, ArrayList<String> list, String msg, String code) {
                if (result) {
                    ArrayList<String> stringArrayList = AZTMobileInterface.signValue(mFirstPrivateKey, easySignSafetyObject.getContent(), easySignSafetyObject.getContentLength(),list, 0, easySignSafetyObject.getHashType());
                    if (!stringArrayList.get(0).equals("0")) {
                        certSigningResult.getResult("4010", "数据签名失败", null);
                    } else {
                        HashMap map = new HashMap();
                        map.put("p7Data", stringArrayList.get(1));
                        certSigningResult.getResult("0000", "", JsonMapHelper.hashMapToJson(map));
                    }
                } else {
                    certSigningResult.getResult(code, msg, null);
                }
            }
        });
    }


    /**
     * 功    能:证书扫码签名
     * 返回成功:返回0000，同时返回扫码结果
     * 返回失败:返回错误码
     */
    public static void sweepCodeSigning(final Activity activity, EasySignSafetyObject bean, SweepCodeSigningResult signingResult) {
        // Starts the QR signing flow: the scanner screen reports back by broadcast, and
        // ScanReceiver continues with certificate download, server hash lookup, hash signing and
        // return.
        resertVariable();
        context = activity;
        sweepCodeSigningResult = signingResult;
        easySignSafetyObject = bean;

        // Uses toSweepCodeSigningResult rather than calling the callback directly so that any
        // registered scan receiver is also removed.
        if (!checkBaseInfo(easySignSafetyObject)) {
            toSweepCodeSigningResult("1010", "传入数据有误", null);
            return;
        }

        // The receiver is registered before the scanner opens so the scanner's reply broadcast has
        // a listener.
        if (requestCameraPermissions(activity, Permissions_code_Camera)) {
            initBroadcast();
            toScan();
        }
    }

    /**
     * 功    能:对称加密
     * 返回成功:返回0000，同时返回加密结果
     * 返回失败:返回错误码
     */
    public static void symmetricEncryption(Activity activity, EasySignSafetyObject bean, SymmetricEncryptionResult encryptionResult) {
        // Symmetric encryption runs locally; checkSymmetricInfo requires content plus non-empty
        // key1 and iv.
        resertVariable();
        context = activity;
        easySignSafetyObject = bean;
        symmetricEncryptionResult = encryptionResult;

        if (!checkSymmetricInfo(easySignSafetyObject)) {
            symmetricEncryptionResult.getResult("1010", "传入数据有误", null);
            return;
        }
        if (easySignSafetyObject.getEncryptType() == 400) {
            symmetricEncryptionResult.getResult("1010", "传入数据有误", null);
            return;
        }

        String[] encrypted = null;
        // Type 1 uses the AES call and type 2 the 3DES call; any other type leaves encrypted null
        // and ends as 5010.
        if (easySignSafetyObject.getEncryptType() == 1) {
            encrypted = AZTMobileInterface.getAESEncrypt(easySignSafetyObject.getContent(), easySignSafetyObject.getContentLength());
        } else if (easySignSafetyObject.getEncryptType() == 2) {
            encrypted = AZTMobileInterface.get3DESEncrypt(easySignSafetyObject.getContent(), easySignSafetyObject.getContentLength());
        }

        if (encrypted == null || !encrypted[0].equals("0")) {
            symmetricEncryptionResult.getResult("5010", "加密数据失败", null);
            return;
        }

        symmetricEncryptionResult.getResult("0000", "", encrypted[1]);
    }

    /**
     * 功    能:解密
     * 返回成功:返回0000，同时返回解密结果
     * 返回失败:返回错误码
     */
    public static void symmetricDecryption(Activity activity, EasySignSafetyObject bean, SymmetricDecryptionResult decryptionResult) {
        // Decryption requires Base64 ciphertext, a type other than 400, and non-empty key1 and iv;
        // it skips checkBaseInfo and needs no server.
        resertVariable();
        context = activity;
        easySignSafetyObject = bean;
        symmetricDecryptionResult = decryptionResult;

        if (easySignSafetyObject.getEncryptionValue() == null) {
            symmetricDecryptionResult.getResult("1010", "传入数据有误", null);
            return;
        }
        if (easySignSafetyObject.getEncryptType() == 400) {
            symmetricDecryptionResult.getResult("1010", "传入数据有误", null);
            return;
        }
        if (TextUtils.isEmpty(easySignSafetyObject.getKey1()) ||TextUtils.isEmpty(easySignSafetyObject.getIv())) {
            symmetricDecryptionResult.getResult("1010", "传入数据有误", null);
            return;
        }

        String[] strings = null;
        // Decodes the Base64 ciphertext before choosing the cipher; type 1 uses AES, type 2 3DES,
        // and any other type leaves strings null and ends as 5020.
        byte[] encode = Base64Utils.getFromBASE64Byte(easySignSafetyObject.getEncryptionValue());
        if (easySignSafetyObject.getEncryptType() == 1) {
            strings = AZTMobileInterface.getAESDecrypt(encode, encode.length);
        } else if (easySignSafetyObject.getEncryptType() == 2) {
            strings = AZTMobileInterface.get3DESDecrypt(encode, encode.length);
        }

        if (strings == null || !strings[0].equals("0")) {
            symmetricDecryptionResult.getResult("5020", "解密数据失败", null);
        } else if (TextUtils.isEmpty(strings[1])) {
            symmetricDecryptionResult.getResult("5020", "解密数据失败", strings[1]);
        } else {
            symmetricDecryptionResult.getResult("0000", "", strings[1]);
        }
    }

    /**
     * 功    能:签名验证
     * 返回成功:返回0000，同时返回验证签名结果
     * 返回失败:返回错误码
     */
    public static void signatureVerify(EasySignSafetyObject bean, SignatureVerifyResult signatureResult) {
        // Verification takes no Activity and does no base-info check; it needs content, a Base64
        // signature and a non-zero length.
        resertVariable();
        easySignSafetyObject = bean;
        verifyResult = signatureResult;

        if (easySignSafetyObject.getContent() == null || easySignSafetyObject.getSignedValue() == null || easySignSafetyObject.getContentLength() == 0) {
            verifyResult.getResult("1010", "传入数据有误", null);
            return;
        }
        // A null decode result is reported as bad input rather than passed on to the verifier.
        byte[] decode = Base64Utils.getFromBASE64Byte(easySignSafetyObject.getSignedValue());
        if (decode == null) {
            verifyResult.getResult("1010", "传入数据有误", null);
            return;
        }

        if (AZTMobileInterface.verifyData(easySignSafetyObject.getContent(), easySignSafetyObject.getContentLength(), decode, decode.length)) {
            verifyResult.getResult("0000", "", null);
        } else {
            verifyResult.getResult("4020", "验证签名失败", null);
        }
    }

    /**
     * 功    能:获取证书信息
     * 返回成功:返回0000，同时返回证书信息
     * 返回失败:返回错误码
     */
    public static void certInfo(String certificateBase64, int op, CertInfoResult infoResult) {
        // Reads one field of a Base64 certificate chosen by op; op -1 and values above 5 are
        // rejected, and a null reply from the library is reported as 3010.
        resertVariable();
        certInfoResult = infoResult;

        if (TextUtils.isEmpty(certificateBase64) || op == -1 || op > 5) {
            certInfoResult.getResult("1010", "传入数据有误", null);
            return;
        }
        byte[] certificate = Base64Utils.getFromBASE64Byte(certificateBase64);
        String result = AZTMobileInterface.getCertInfo(certificate, op);
        if (result == null) {
            certInfoResult.getResult("3010", "证书加载失败", null);
        } else {
            certInfoResult.getResult("0000", "", result);
        }
    }

    /**
     * 功    能:设备唯一ID获取
     * 返回成功:返回0000，返回唯一设备ID
     * 返回失败:返回错误码
     */
    public static void currentDeviceID(Activity activity, CurrentDeviceIDResult idResult) {
        // Device ID lookup needs the phone-state permission; without it the answer comes later
        // through initPermission.
        resertVariable();
        context = activity;
        deviceIDResult = idResult;

        if (requestPermissions(context, Permissions_code_DeviceID)) {
            getCurrentDeviceID();
        }
    }

    /**
     * 功    能:下载服务器证书列表
     * 返回成功:打开证书下载列表页面
     * 返回失败:返回错误信息
     */
    public static void deviceCertDownload(final Activity activity, String userId,
                                          String userType, DeviceDownloadResult deviceResult){
        // The callback is stored before the checks and is not cleared by resertVariable, because
        // the nested currentDeviceID call resets the other fields.
        deviceDownloadResult=deviceResult;
        if (servicLicense == null) {
            deviceDownloadResult.onResult(false, "参数设置有误", "");
            return;
        }
        if (InfoCheckUtils.checkEmpty(userId,userType)) {
            deviceDownloadResult.onResult(false, "信息传入有误", null);
            return;
        }

        EasySignSafetyAPI.userId =userId;
        EasySignSafetyAPI.userType=userType;

        // Chains two asynchronous steps: the device ID first, then the server list of certificates
        // downloadable for that device.
        currentDeviceID(activity, new CurrentDeviceIDResult() {
            @Override
            public void getResult(String code, String msg, String deviceId) {
                if (code.equals("0000")){
                    SEMobileSSLRequestTools.getDownloadMobileList(deviceId, new SEMobileSSLRequestTools.GetDownloadMobileListInterface() {
                        @Override
                        public void getResult(boolean isSuccess, String message, List<DownloadMobileCert> downloadMobileList) {
                            if (isSuccess){
                                Intent intent=new Intent();
                                intent.setClass(activity, MobileDownloadListActivity.class);
                                // The list reaches MobileDownloadListActivity through a static
                                // field rather than the Intent, so it must be set before
                                // startActivity; success is reported once the screen is started,
                                // not when a download completes.
                                SDKMobileSSLData.downloadMobileList=downloadMobileList;
                                activity.startActivity(intent);
                                deviceDownloadResult.onResult(true,"","");
                            }else {
                                deviceDownloadResult.onResult(false,message,null);
                            }
                        }
                    });
                }else {
                    deviceDownloadResult.onResult(false,msg,null);
                }

            }
        });
    }

    /**
     * 功    能:设备绑定设备签名证书签名
     * 返回成功:返回签名结果
     * 返回失败:返回错误信息
     */
    public static void deviceCertSign(final Activity activity, String userId, final String businessId,
                                             DeviceSignResult deviceResult) {
        // Same structure as deviceCertDownload: licence and argument checks, device ID, then the
        // server's signing info for that device.
        deviceSignResult=deviceResult;
        if (servicLicense == null) {
            deviceSignResult.onResult(false, "参数设置有误");
            return;
        }
        if (InfoCheckUtils.checkEmpty(userId,businessId)) {
            deviceSignResult.onResult(false, "信息传入有误");
            return;
        }

        EasySignSafetyAPI.userId =userId;

        currentDeviceID(activity, new CurrentDeviceIDResult() {
            @Override
            public void getResult(String code, String msg, String deviceId) {
                if (code.equals("0000")){
                   SEMobileSSLRequestTools.getMobileSignInfo(deviceId, "", new SEMobileSSLRequestTools.GetMobileSignInfoInterface() {
                        @Override
                        public void getResult(boolean isSuccess, String message, SEMobileCertBean bean) {
                            if (isSuccess){
                                // The local key is stored under the trimmed associater ID followed
                                // by the trimmed cert ID; for example "A1" and "C9" give the key
                                // name "A1C9".
                                String user=bean.getAssociater_id().trim()+bean.getCert_id().trim();
                                String keyID = SharedPreferencesTools.getFirstPrivateKey(activity,user);
                                if (InfoCheckUtils.checkEmpty(keyID)){
                                    deviceSignResult.onResult(false,"设备证书不存在，请下载成功后调用");
                                }else {
                                    // Builds the list in the same order as myHandler's InitKey
                                    // case (key password, certificate, algorithm), since signData
                                    // reads it by position.
                                    ArrayList<String> list=new ArrayList<>();
                                    list.add(bean.getKeyPassword());
                                    list.add(bean.getCer_data());
                                    list.add(bean.getCertAlgm());
                                    AZTMobileInterface.initKey(activity);

                                    // The signed text is "businessId:" followed by the ID, signed
                                    // with type 1; on success the signature string is returned as
                                    // the message.
                                    byte[] bytes = ("businessId:"+businessId).getBytes();
                                    ArrayList<String> signResult = AZTMobileInterface.signData(keyID, bytes, bytes.length, 1, list);
                                    if (signResult != null && signResult.get(0).equals("0")) {
                                        deviceSignResult.onResult(true,signResult.get(1));
                                    } else {
                                        deviceSignResult.onResult(false,"签名失败，设备密钥验证失败，请更新证书");
                                    }
                                }
                            }else {
                                deviceSignResult.onResult(false,message);
                            }
                        }
                    });
                }else {
                    deviceSignResult.onResult(false,msg);
                }

            }
        });
    }

    /**
     * 功    能:摘要方法
     * 返回成功:返回0000，同时返回摘要结果
     * 返回失败:返回错误码
     */
    public static void hashData(Activity activity, EasySignSafetyObject bean, HashDataResult dataResult) {
        // Hashing is local and needs neither base info nor a server; content, length and a
        // non-zero hash type are required.
        resertVariable();
        context = activity;
        easySignSafetyObject = bean;
        hashDataResult = dataResult;

        if (easySignSafetyObject.getContent() == null || easySignSafetyObject.getContentLength() == 0) {
            hashDataResult.getResult("1010", "传入数据有误", null);
            return;
        }
        if (easySignSafetyObject.getHashType() == 0) {
            hashDataResult.getResult("1010", "传入数据有误", null);
            return;
        }

        String[] strings = AZTMobileInterface.getHashData(easySignSafetyObject.getContent(), easySignSafetyObject.getContentLength(), easySignSafetyObject.getHashType());
        // Slot 0 equal to "0" marks success, and slot 1 then holds the digest string.
        if (strings[0].equals("0")) {
            hashDataResult.getResult("0000", "", strings[1]);
        } else {
            hashDataResult.getResult("5030", "数据做摘要失败", null);
        }
    }


    /**
     * 功    能:下载证书
     * 返回成功:返回0000，同时返回下载证书
     * 返回失败:返回错误码
     */
    public static void downloadCert(final Activity activity, EasySignSafetyObject bean, DownloadCertResult downloadResult) {
        // Downloading means running the same server lookup and key test as the other operations
        // and returning its certificate and algorithm.
        resertVariable();
        context = activity;
        easySignSafetyObject = bean;
        downloadCertResult = downloadResult;

        if (!checkBaseInfo(easySignSafetyObject)) {
            downloadCertResult.getResult("1010", "传入数据有误", null);
            return;
        }

        initMobileSSLKey(activity, easySignSafetyObject, new InitKeyResult() {
            @Override
            public void initKeyResult(boolean result, ArrayList<String> list, String string, String code) {
                if (result) {
                    // The result is JSON with "certData" (slot 1) and "certAlgm" (slot 2, the
                    // algorithm name); ScanReceiver reads "certAlgm" back to choose the hash type.
                    HashMap map = new HashMap();
                    map.put("certData", list.get(1));
                    map.put("certAlgm", list.get(2));
                    downloadCertResult.getResult("0000", "", JsonMapHelper.hashMapToJson(map));
                } else {
                    downloadCertResult.getResult(code, string, null);
                }
            }
        });
    }

    /**
     * 功    能:SDK版本
     * 返回成功:返回版本号
     */
    public static String getSDKVersion() {
        // Fixed version string returned as is.
        return "1.0.0";
    }

    /**
     * 功    能:设置LicenceKey
     */
    public static void setServicLicense(SafetyServicLicense servicLicense1) {
        // Stored statically; the device methods read it through the field and getServicLicense
        // returns it.
        servicLicense=servicLicense1;
    }


    public static SafetyServicLicense getServicLicense() {
        return servicLicense;
    }

    public static String getUserId() {
        return userId;
    }

    public static String getUserType() {
        return userType;
    }


    /**
     * All five connection and account fields must be non-empty; used by every server-backed entry
     * point before any work.
     */
    private static boolean checkBaseInfo(EasySignSafetyObject bean) {

        if (TextUtils.isEmpty(bean.getServiceUrl())) {
            return false;
        }
        if (TextUtils.isEmpty(bean.getUserId())) {
            return false;
        }
        if (TextUtils.isEmpty(bean.getAccout())) {
            return false;
        }
        if (TextUtils.isEmpty(bean.getPassword())) {
            return false;
        }
        if (TextUtils.isEmpty(bean.getVersion())) {
            return false;
        }
        return true;
    }

    /**
     * Symmetric encryption needs content with non-zero length plus non-empty key1 and iv.
     */
    private static boolean checkSymmetricInfo(EasySignSafetyObject bean) {
        if (bean.getContent() == null || bean.getContentLength() == 0) {
            return false;
        }
        if (TextUtils.isEmpty(bean.getKey1())) {
            return false;
        }
        if (TextUtils.isEmpty(bean.getIv())) {
            return false;
        }

        return true;
    }

    /**
     * Asks for phone-state and external-storage access under the given request code; a true return
     * means the caller may continue at once.
     */
    private static boolean requestPermissions(Activity activity, int Permissions_code) {
        String[] permissionsName = new String[]{"android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE"};

        return requestPermissions.requestPermissions(activity, permissionsName, Permissions_code);
    }

    /**
     * Adds camera and vibrate to the storage and phone-state set for the scanner.
     */
    private static boolean requestCameraPermissions(Activity activity, int Permissions_code) {
        String[] permissionsName = new String[]{"android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.CAMERA",
                "android.permission.VIBRATE"
        };

        return requestPermissions.requestPermissions(activity, permissionsName, Permissions_code);
    }

    /**
     * Takes the arguments of the Activity's permission-result callback and resumes or fails the
     * operation matching requestCode, using callbacks still held in the static fields.
     */
    public static void initPermission(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        boolean result;

        result = requestPermissionsResult.doRequestPermissionsResult(activity, permissions, grantResults);

        // On a grant each code resumes exactly where its entry point paused; on refusal each
        // reports 1020 to its own callback.
        if (result) {
            if (requestCode == Permissions_code_InitKey) {
                toInitKey(activity);
            } else if (requestCode == Permissions_code_getCertList) {
                toGetCertList();
            } else if (requestCode == Permissions_code_revokeCert) {
                toRevokeCert();
            } else if (requestCode == Permissions_code_DeviceID) {
                getCurrentDeviceID();
            } else if (requestCode == Permissions_code_Camera) {
                initBroadcast();
                toScan();
            }
        } else {
            if (requestCode == Permissions_code_InitKey) {
                initKeyResult.initKeyResult(false, null, "设备授权失败", "1020");
            } else if (requestCode == Permissions_code_getCertList) {
                certListResult.getResult("1020", "设备授权失败", null);
            } else if (requestCode == Permissions_code_revokeCert) {
                revokeCertResult.getResult("1020", "设备授权失败", null);
            } else if (requestCode == Permissions_code_DeviceID) {
                deviceIDResult.getResult("1020", "设备授权失败", null);
            } else if (requestCode == Permissions_code_Camera) {
                toSweepCodeSigningResult("1020", "设备授权失败", null);
            }
        }
    }

    /**
     * Runs the list request off the calling thread and posts the raw response, possibly empty, to
     * myHandler under HANDLE_getCertList.
     */
    private static void toGetCertList() {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                Message m = myHandler.obtainMessage();
                m.what = HANDLE_getCertList;

                Bundle bundle = new Bundle();
                String result_app = HttpSSLTools.getCertList(context, easySignSafetyObject);
                bundle.putString("GetCertList_result", result_app);

                m.setData(bundle);
                myHandler.sendMessage(m);

            }
        };
        new Thread(run).start();
    }

    /**
     * Same pattern for revocation: network call on a new thread, result posted under
     * HANDLE_RevokeCert.
     */
    private static void toRevokeCert() {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                Message m = myHandler.obtainMessage();
                m.what = HANDLE_RevokeCert;

                Bundle bundle = new Bundle();
                String result_app = HttpSSLTools.revokeCert(easySignSafetyObject);
                bundle.putString("RevokeCert_result", result_app);

                m.setData(bundle);
                myHandler.sendMessage(m);

            }
        };
        new Thread(run).start();
    }

    /**
     * Creates a new key pair, keeps its handle in mFirstPrivateKey so myHandler can save it on
     * success, and sends the P10 and key data to the server on a background thread.
     */
    private static void toAppltCert() {
        String[] strings = AZTMobileInterface.ukCreateKey(easySignSafetyObject.getCertAlgm());
        if (strings != null) {
            mFirstPrivateKey = strings[0];
            final String p10 = AZTMobileInterface.getPKCS10(strings[0], strings[1]);
            if (p10 != null) {
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        Message m = myHandler.obtainMessage();
                        m.what = HANDLE_ApplyCert;

                        Bundle bundle = new Bundle();
                        // The key data in slot 1 travels with the P10; the outer strings array is
                        // effectively final, so the runnable can capture it.
                        String result_app = HttpSSLTools.toGetCert(context, easySignSafetyObject, p10, strings[1]);
                        bundle.putString("ApplyCert_result", result_app);

                        m.setData(bundle);
                        myHandler.sendMessage(m);
                    }
                };
                new Thread(run).start();
            } else {
                applyCertResult.getResult("2011", "设备密钥加载失败", null);
            }
        } else {
            applyCertResult.getResult("2011", "设备密钥加载失败", null);
        }

    }

    /**
     * Posts the original text and its signature to the server; only userCertAuth calls this, and
     * the answer goes to authResult.
     */
    private static void toAuthcSign(final String baseSignData, final String signDataed) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                Message m = myHandler.obtainMessage();
                m.what = HANDLE_AuthSign;

                Bundle bundle = new Bundle();
                String result_app = HttpSSLTools.getSignResult(easySignSafetyObject, baseSignData, signDataed);
                bundle.putString("AuthcSign_result", result_app);

                m.setData(bundle);
                myHandler.sendMessage(m);
            }
        };
        new Thread(run).start();

    }

    private static void toInitKey(final Context context) {
        // The key store must initialise before the server is asked; a failure reports 2002
        // straight to the pending initKeyResult.
        boolean result = AZTMobileInterface.initKey(context);
        if (result) {
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    Message m = myHandler.obtainMessage();
                    m.what = HANDLE_InitKey;

                    Bundle bundle = new Bundle();
                    String result_app = HttpSSLTools.toGetInfo(context, easySignSafetyObject);
                    bundle.putString("InitKey_result", result_app);

                    m.setData(bundle);
                    myHandler.sendMessage(m);
                }
            };
            new Thread(run).start();
        } else {
            initKeyResult.initKeyResult(false, null, "key初始化失败", "2002");
        }
    }

    private static void getCurrentDeviceID() {
        // An empty IMEI is reported as 1010; otherwise the IMEI itself is the device ID.
        String IMEI = InfoUtil.getPhoneIMEI(context);
        if (TextUtils.isEmpty(IMEI)) {
            deviceIDResult.getResult("1010", "设备id获取失败", null);
        } else {
            deviceIDResult.getResult("0000", "", IMEI);
        }
    }

    /**
     * Clears per-operation state; scanResult, scanReceiver, sweepCodeSigningResult, the device
     * callbacks and the licence are left untouched, so flows that call other entry points part-way
     * through keep their own callbacks.
     */
    private static void resertVariable() {
        easySignSafetyObject = null;
        applyCertResult = null;
        initKeyResult = null;
        certListResult = null;
        revokeCertResult = null;
        certSigningResult = null;
        hashSigningResult = null;
        mFirstPrivateKey = null;
        context = null;
        encryptDataResult = null;
        decryptDataResult = null;
        downloadCertResult = null;
        hashDataResult = null;
        symmetricEncryptionResult = null;
        symmetricDecryptionResult = null;
        verifyResult = null;
        certInfoResult = null;
        deviceIDResult=null;

        // Keeps authResult while userCertAuth is waiting on its nested certSigning call.
        if (!isAuthResult) {
            authResult = null;
        }

    }

    /**
     * Receives the response strings posted by the worker threads and dispatches them on the thread
     * whose Looper this Handler was created with; each case reads its own Bundle key and calls the
     * callback field for that operation.
     */
    static Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String result;
            GetCertInfoBean certInfoBean;
            switch (msg.what) {
                case HANDLE_InitKey:
                    result = msg.getData().getString("InitKey_result");
                    // An empty response means the request failed and is reported as 1001.
                    if (TextUtils.isEmpty(result)) {
                        initKeyResult.initKeyResult(false, null, "网络请求错误", "1001");
                    } else {
                        certInfoBean = gsonUtil.getInstance().json2Bean(result, GetCertInfoBean.class);
                        // The server message is Base64 and decoded as GBK text before it is used
                        // in any failure reply.
                        String message = Base64Utils.getFromBASE64gbkString(certInfoBean.getMessage());
                        if (certInfoBean.getCode().equals("0")) {
                            ArrayList<String> list = new ArrayList<>();
                            // Success needs private key, algorithm and signing certificate; the
                            // list is built as [key, certificate, algorithm], the order every
                            // consumer reads by index.
                            if (TextUtils.isEmpty(certInfoBean.getData().getPrikey()) || TextUtils.isEmpty(certInfoBean.getData().getCertAlgm()) || TextUtils.isEmpty(certInfoBean.getData().getSignCert())) {
                                initKeyResult.initKeyResult(false, null, "数据获取有误", "1010");
                            } else {
                                list.add(certInfoBean.getData().getPrikey());
                                list.add(certInfoBean.getData().getSignCert());
                                list.add(certInfoBean.getData().getCertAlgm());

                                // Without a local key the server certificate cannot be used here,
                                // so 2010 is reported; applyCert treats that as a reason to apply
                                // again.
                                if (TextUtils.isEmpty(mFirstPrivateKey)) {
                                    initKeyResult.initKeyResult(false, null, "设备密钥加载失败", "2010");
                                } else {
                                    // Test-signs the user ID with the local key and the server
                                    // material; a failed test gives 2020 and only a passing one
                                    // hands the list on.
                                    byte[] bytes = easySignSafetyObject.getUserId().getBytes();
                                    ArrayList<String> signResult = AZTMobileInterface.signData(mFirstPrivateKey, bytes, bytes.length, 1, list);
                                    if (signResult != null && signResult.get(0).equals("0")) {
                                        initKeyResult.initKeyResult(true, list, "", "0000");
                                    } else {
                                        initKeyResult.initKeyResult(false, null, "设备密钥验证失败", "2020");
                                    }
                                }
                            }
                        } else if (certInfoBean.getCode().equals("1")) {
                            initKeyResult.initKeyResult(false, null, message, "1010");
                        } else if (certInfoBean.getCode().equals("2")) {
                            initKeyResult.initKeyResult(false, null, message, "3001");
                        } else if (certInfoBean.getCode().equals("3")) {
                            initKeyResult.initKeyResult(false, null, message, "3002");
                        } else {
                            initKeyResult.initKeyResult(false, null, message, "1010");
                        }
                    }
                    break;
                case HANDLE_ApplyCert:
                    result = msg.getData().getString("ApplyCert_result");
                    if (TextUtils.isEmpty(result)) {
                        applyCertResult.getResult("1001", "网络请求错误", null);
                    } else {
                        // This response uses "code" and "message" fields, while the list, revoke
                        // and auth responses use "code" and "msg".
                        String code = gsonUtil.getInstance().getValue(result, "code").toString();
                        String message_ = gsonUtil.getInstance().getValue(result, "message").toString();
                        if (code.equals("0")) {
                            // The new local key is only persisted after the server accepts the
                            // application; a failed save is reported as 2010.
                            boolean savePptfile = SharedPreferencesTools.saveFirstPrivateKey(context, easySignSafetyObject.getUserId(), mFirstPrivateKey);
                            if (savePptfile) {
                                applyCertResult.getResult("0000", "", null);
                            } else {
                                applyCertResult.getResult("2010", "设备密钥加载失败", null);
                            }

                        } else {
                            message_ = Base64Utils.getFromBASE64gbkString(message_);
                            applyCertResult.getResult("1010", message_, null);
                        }
                    }
                    break;
                case HANDLE_getCertList:
                    result = msg.getData().getString("GetCertList_result");
                    if (TextUtils.isEmpty(result)) {
                        certListResult.getResult("1001", "网络请求错误", null);
                    } else {
                        String code = gsonUtil.getInstance().getValue(result, "code").toString();
                        String msg_ = gsonUtil.getInstance().getValue(result, "msg").toString();
                        if (code.equals("0")) {
                            // The "data" field is turned back into JSON text and parsed as a
                            // generic list through a TypeToken; server code 500 maps to 1000, any
                            // other non-zero code to 1010.
                            String data = gsonUtil.getInstance().getValue(result, "data").toString();
                            Gson gson = new Gson();
                            List<MobileCertBean> certBeans = gson.fromJson(data,
                                    new TypeToken<List<MobileCertBean>>() {
                                    }.getType());
                            certListResult.getResult("0000", "", certBeans);
                        } else if (code.equals("500")) {
                            certListResult.getResult("1000", msg_, null);
                        } else {
                            certListResult.getResult("1010", msg_, null);
                        }
                    }
                    break;
                case HANDLE_RevokeCert:
                    result = msg.getData().getString("RevokeCert_result");
                    if (TextUtils.isEmpty(result)) {
                        revokeCertResult.getResult("1001", "网络请求错误", null);
                    } else {
                        // Revocation has no payload; codes map as 0 to 0000, 500 to 1000 and
                        // anything else to 1010.
                        String code = gsonUtil.getInstance().getValue(result, "code").toString();
                        String msg_ = gsonUtil.getInstance().getValue(result, "msg").toString();

                        if (code.equals("0")) {
                            revokeCertResult.getResult("0000", "", null);
                        } else if (code.equals("500")) {
                            revokeCertResult.getResult("1000", msg_, null);
                        } else {
                            revokeCertResult.getResult("1010", msg_, null);
                        }
                    }
                    break;
                case HANDLE_AuthSign:
                    result = msg.getData().getString("AuthcSign_result");
                    if (TextUtils.isEmpty(result)) {
                        authResult.getResult("1001", "网络请求错误", null);
                    } else {
                        // Same code mapping as revocation, delivered to the callback kept through
                        // isAuthResult.
                        String code = gsonUtil.getInstance().getValue(result, "code").toString();
                        String msg_ = gsonUtil.getInstance().getValue(result, "msg").toString();

                        if (code.equals("0")) {
                            authResult.getResult("0000", "", null);
                        } else if (code.equals("500")) {
                            authResult.getResult("1000", msg_, null);
                        } else {
                            authResult.getResult("1010", msg_, null);
                        }
                    }
                    break;

            }

        }

    };

    /**
     * 功    能:用户认证
     * 返回成功:返回0000
     * 返回失败:返回错误码
     */
    private static void userCertAuth(Activity activity, EasySignSafetyObject bean, UserCertAuthResult authResultInfo) {
        // The flag is set after resertVariable and before certSigning, whose own reset would
        // otherwise clear authResult.
        resertVariable();
        authResult = authResultInfo;
        isAuthResult = true;

        if (bean.getContent() == null || bean.getContentLength() == 0) {
            authResultInfo.getResult("1010", "传入数据有误", null);
        } else {
            // The original text is kept for the server, while the bean's content is replaced with
            // the trimmed "businessId:" plus text and its length updated; for example "42" becomes
            // "businessId:42", 13 bytes.
            final String data = new String(bean.getContent());
            byte[] bytes = ("businessId:" + new String(bean.getContent())).trim().getBytes();
            bean.setContent(bytes);
            bean.setContentLength(bean.getContent().length);
            bean.setSignType(1);
            certSigning(activity, bean, new CertSigningResult() {
                @Override
                public void getResult(String er, String msg, String result) {
                    // Cleared as soon as the signature callback arrives, so the next
                    // resertVariable may clear authResult again.
                    isAuthResult = false;
                    if (er.equals("0000")) {
                        // Extracts the p7Data field from certSigning's JSON before sending it with
                        // the original text.
                        result = gsonUtil.getInstance().getValue(result, "p7Data").toString();
                        //带原文+签名值
                        toAuthcSign(data, result);
                    } else {
                        authResult.getResult(er, msg, result);//直接返回
                    }
                }
            });
        }
    }

    /**
     * 功    能:回调扫码签名结果，并注销扫码广播
     */
    private static void toSweepCodeSigningResult(String code, String msg, String result) {
        // Reports the result only if a scan callback is still held; when a receiver is registered
        // it also drops the callback and unregisters, so later results of the same scan are
        // ignored.
        if (sweepCodeSigningResult != null) {
            sweepCodeSigningResult.getResult(code, msg, result);
            if (scanReceiver != null) {
                sweepCodeSigningResult = null;
                context.getApplicationContext().unregisterReceiver(scanReceiver);
                scanReceiver = null;
            }
        }
    }

    /**
     * 功    能:打开扫码页面
     */
    private static void toScan() {
        // The whole request bean goes to the scanner screen as a Serializable extra.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("EasySignSafetyObject", easySignSafetyObject);
        intent.putExtras(bundle);
        intent.setClass(context, MobileSSIDMipcaActivityCapture.class);
        context.startActivity(intent);
    }

    private static void initBroadcast() {
        // Any earlier receiver is removed first so that one scan result is never delivered twice.
        if (scanReceiver != null) {
            context.getApplicationContext().unregisterReceiver(scanReceiver);
        }
        scanReceiver = new ScanReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("MipcaActivityCapture_function");
        // Registered on the application context as not exported, so only broadcasts from this app
        // with this action reach it.
        androidx.core.content.ContextCompat.registerReceiver(context.getApplicationContext(), scanReceiver, filter, androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public static class ScanReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A false or missing Flag means the scan ended without a result and is reported as
            // cancelled with 1010.
            boolean isSuc = intent.getBooleanExtra("Flag", false);
            if (!isSuc) {
                toSweepCodeSigningResult("1010", "用户取消扫码", null);
                return;
            }
            scanResult = intent.getStringExtra("MipcaActivityCapture_result");
            if (TextUtils.isEmpty(scanResult)) {
                toSweepCodeSigningResult("0001", "数据格式不支持", scanResult);
                return;
            }

            // Only codes containing this path are accepted; anything else is reported as 0001 with
            // the scanned text.
            if (scanResult.contains("/H5PDF/pdfShow/pdfHash/") == false) {
                toSweepCodeSigningResult("0001", "数据格式不支持", scanResult);
                return;
            }

            // Splits at the last slash: for "x/H5PDF/pdfShow/pdfHash/v7", viewId is "v7" and the
            // request goes to "x/H5PDF/pdfShow/pdfHash".
            String viewId = scanResult.substring(scanResult.lastIndexOf("/") + 1, scanResult.length());
            String aztStamp = TimeUtils.getMobileSystemTime();
            final String returnerUrl = scanResult.substring(0, scanResult.lastIndexOf("/"));
            // Downloads the certificate only to learn its algorithm, which decides which hash the
            // server is asked for.
            downloadCert(EasySignSafetyAPI.context, easySignSafetyObject, new DownloadCertResult() {
                @Override
                public void getResult(String result, String msg, String data) {
                    if (result.equals("0000")) {
                        String certAlgm = gsonUtil.getInstance().getValue(data, "certAlgm").toString();
                        // SM2 sets hashType 4, any other algorithm 3; PdfHashAsyncTask then picks
                        // HASHSM3 for 4 and HASH256 otherwise.
                        if (certAlgm.equals("SM2")) {
                            easySignSafetyObject.setHashType(4);
                        } else {
                            easySignSafetyObject.setHashType(3);
                        }
                        pdfHash(returnerUrl, viewId, aztStamp);
                    } else {
                        toSweepCodeSigningResult(result, msg, data);
                    }
                }
            });
        }

    }


    /**
     * Asks the server for the document hash, then signs it and starts the return step; failures
     * end the scan flow through toSweepCodeSigningResult.
     */
    static class PdfHashAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {

            String uri = strings[0];
            String param = strings[1];

            // The JSON parameter is sent Base64-encoded, and the reply is expected to be Base64
            // UTF-8 JSON.
            return HttpHelper.request(uri, Base64Utils.getFromBASE64EncodeStr(param));
        }

        @Override
        protected void onPostExecute(String response) {
            if (TextUtils.isEmpty(response)) {
                toSweepCodeSigningResult("1001", "网络请求错误", null);
            } else {
                try {
                    String msg;
                    String result = Base64Utils.getFromBASE64StringUtf(response);
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws JSONException for a missing key, which lands in the catch
                    // below as 1010.
                    String code = jsonObject.getString("CODE");
                    msg = jsonObject.getString("MSG");

                    if (code.equals("0")) {
                        // viewId and returnUrl from this reply, not the scanned values, are used
                        // for the return call.
                        final String viewId = jsonObject.getString("viewId");
                        final String returnUrl = jsonObject.getString("returnUrl");
                        String hash = jsonObject.getString("pdfHash");

                        // The pdfHash field is itself a JSON string holding both hash variants,
                        // which are Base64 encoded.
                        JSONObject pdfObject = new JSONObject(hash);
                        if (easySignSafetyObject.getHashType() == 4) {
                            hash = pdfObject.getString("HASHSM3");
                        } else {
                            hash = pdfObject.getString("HASH256");
                        }
                        byte[] pdfHash = Base64Utils.getFromBASE64Byte(hash);
                        // The decoded hash replaces the bean's content, so certHashSigning signs
                        // exactly these bytes with the hash type chosen earlier.
                        easySignSafetyObject.setContent(pdfHash);
                        easySignSafetyObject.setContentLength(pdfHash.length);
                        certHashSigning(context, easySignSafetyObject, new CertHashSigningResult() {
                            @Override
                            public void getResult(String code, String msg, String result) {
                                if (code.equals("0000")) {
                                    String p7Data = gsonUtil.getInstance().getValue(result, "p7Data").toString();
                                    toReturn(returnUrl, p7Data, viewId);
                                } else {
                                    toSweepCodeSigningResult(code, msg, result);
                                }
                            }
                        });
                    } else {
                        toSweepCodeSigningResult("1010", msg, null);
                    }
                } catch (JSONException e) {
                    toSweepCodeSigningResult("1010", "数据解析异常", null);
                    e.printStackTrace();
                }
            }

            super.onPostExecute(response);
        }
    }

    /**
     * Sends the signature back to the server and, on CODE "0", ends the scan flow with the scanned
     * text as the result.
     */
    static class ReturnSignTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            String uri = strings[0];
            String param = strings[1];

            // Same Base64 encoding of the request and decoding of the reply as PdfHashAsyncTask.
            return HttpHelper.request(uri, Base64Utils.getFromBASE64EncodeStr(param));
        }

        @Override
        protected void onPostExecute(String response) {
            if (TextUtils.isEmpty(response)) {
                toSweepCodeSigningResult("1001", "网络请求错误", null);
            } else {
                try {
                    String msg;
                    String result = Base64Utils.getFromBASE64StringUtf(response);
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("CODE");
                    msg = jsonObject.getString("MSG");

                    if (code.equals("0")) {
                        toSweepCodeSigningResult("0000", "", scanResult);
                    } else {
                        toSweepCodeSigningResult("1010", msg, null);
                    }
                } catch (JSONException e) {
                    toSweepCodeSigningResult("1010", "数据解析异常", null);
                    e.printStackTrace();
                }
            }
            super.onPostExecute(response);
        }
    }

    /**
     * The request carries the document view ID and the device time as "aztStamp".
     */
    private static void pdfHash(String url, String viewId, String aztStamp) {
        try {
            JSONObject object = new JSONObject();
            object.put("viewId", viewId);
            object.put("aztStamp", aztStamp);
            AsyncTask<String, Void, String> asyncTask = new PdfHashAsyncTask();
            asyncTask.execute(url, object.toString());
        } catch (JSONException e) {
            toSweepCodeSigningResult("1010", "数据解析异常", null);
            e.printStackTrace();
        }

    }

    /**
     * Sends the p7 signature, view ID, type "1" and a fresh device timestamp to the return URL.
     */
    private static void toReturn(String url, String signData, String viewId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("signData", signData);
            jsonObject.put("viewId", viewId);
            jsonObject.put("type", "1");

            String mobileSystemTime = TimeUtils.getMobileSystemTime();
            jsonObject.put("aztStamp", mobileSystemTime);

            AsyncTask<String, Void, String> asyncTask = new ReturnSignTask();
            asyncTask.execute(url, jsonObject.toString());

        } catch (JSONException e) {
            toSweepCodeSigningResult("1010", "数据解析异常", null);
            e.printStackTrace();
        }
    }

    /**
     * Shared first step for signing, decryption, downloading and applying: it stores bean and
     * callback, loads the local key and, once permissions allow, starts the server lookup whose
     * checked result myHandler passes back.
     */
    private static void initMobileSSLKey(final Activity activity, EasySignSafetyObject bean, InitKeyResult initKeyResult_) {
        easySignSafetyObject = bean;
        initKeyResult = initKeyResult_;

        if (!TextUtils.isEmpty(bean.getUserId())) {
            mFirstPrivateKey = SharedPreferencesTools.getFirstPrivateKey(activity, bean.getUserId());
            if (requestPermissions(activity, Permissions_code_InitKey)) {
                toInitKey(activity);
            }
        } else {
            // An empty user ID fails at once with 1010, with no permission prompt and no network
            // call.
            initKeyResult.initKeyResult(false, null, "传入参数有误", "1010");
        }
    }
}
