/*
 * Wraps three external flows behind callbacks: face liveness detection, a Base64-bodied HTTP POST
 * run on an AsyncTask, and data signing and signature verification through a signing SDK.
 * Callbacks and the progress dialog sit in static fields, so only the latest startFaceVerify or
 * fetchData callback is remembered. FetchTask copies the fetch callback and dialog when it is
 * created, so a request in flight still reports to its own caller. showDialog is a one-shot switch
 * that every finished fetch resets to true.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.net.HttpUtil;
import app.seal.cert.ResIdSetFour;
import azt.com.aztmobilesslsdk.AZTMobileInterface;
import azt.com.aztmobilesslsdk.EasySignSafetyAPI;
import azt.com.bean.EasySignSafetyObject;
import azt.com.mobile_interface.SignatureVerifyResult;

import com.fenmevo.sdk.data.FaceMessageParse;
import com.fenmevo.sdk.data.YxdSdkMobileSSLData;
import com.megvii.meglive_sdk.listener.DetectCallback;
import com.megvii.meglive_sdk.listener.PreCallback;
import com.megvii.meglive_sdk.manager.MegLiveManager;

import java.util.ArrayList;
import java.util.List;

import app.ui.DialogHelper;

/**
 * 描述：人脸识别工具类
 */

public abstract class FaceVerifyUtils {

    /**
     * Read in onPreExecute and set back to true in onPostExecute, so setShowDialog(false) affects
     * only the next request.
     */
    private static boolean showDialog = true;
    public static String resultText;
    /**
     * Overwritten by every startFaceVerify, so detection results go to whichever callback was set
     * last.
     */
    private static FaceCallback faceCallback;

    public interface FaceCallback {
        /**
         * @param isSuccess true成功,false失败
         * @param result    成功时为成功提示，失败为失败结果
         * @param data      成功时为数据，失败时为null
         */
        public void getResult(boolean isSuccess, String result, String data);
    }

    /**
     * 开始人脸识别
     *
     * @param activity 上下文
     * @param callback 结果回调
     */
    public static void startFaceVerify(Activity activity, FaceCallback callback) {
        faceCallback = callback;
        String bizId = YxdSdkMobileSSLData.getBizId();
        startLiveDetect(activity, bizId);
    }

    private static MegLiveManager megLiveManager = null;

    /**
     * 人脸检测
     *
     * @param context 上下文
     * @param bizId   业务ID
     */
    private static void startLiveDetect(Context context, String bizId) {
        megLiveManager = MegLiveManager.getInstance();
        // startDetect runs only after preDetect reports code 1000; any other code reports failure,
        // with the SDK message appended to a fixed prefix.
        megLiveManager.preDetect(context, bizId, "zh", "https://api.megvii.com", new PreCallback() {
            @Override
            public void onPreStart() {
            }

            @Override
            public void onPreFinish(String token, final int code, final String errorMessage) {
                // 1000 表示成功
                if (code == 1000) {
                    megLiveManager.setVerticalDetectionType(0);
                    megLiveManager.startDetect(new DetectCallback() {
                        @Override
                        public void onDetectFinish(String token, int code, String errorMessage, String data) {
                            LogUtils.logInfo("onDetectFinish：" + code + " errorMessage:" + errorMessage);

                            // On success, the SDK's data string is passed on Base64-encoded as
                            // UTF-8; on failure, FaceMessageParse turns the code and message into
                            // display text.
                            if (code == 1000) {
                                faceCallback.getResult(true, "认证成功", Base64Utils.encodeUtf8Base64(data));
                            } else {
                                faceCallback.getResult(false, FaceMessageParse.getFaceMessage(errorMessage, code), null);
                            }
                        }
                    });

                } else {
                    faceCallback.getResult(false, "认证失败:" + errorMessage, null);
                }
            }
        });
    }

    public interface DataCallback {
        /**
         * @param isSuccess true成功,false失败
         * @param data      失败时为失败结果或成功后请求的数据
         */
        public void getResult(boolean isSuccess, String data);
    }

    private static DataCallback dataCallback;

    /**
     * 发送请求
     *
     * @param context         上下文
     * @param url             请求地址
     * @param data            请求数据
     * @param needshowDialog  未使用
     * @param dataReturnValue 结果回调
     */
    public static void fetchData(Context context, String url, String data, boolean needshowDialog, DataCallback dataReturnValue) {
        // Both statics are replaced here and then captured by the FetchTask constructed below, so
        // these assignments must come first.
        dataCallback = dataReturnValue;
        progressDialog = new Dialog(context, ResIdSetFour.resIdThird);
        DialogHelper.initDialog(context, progressDialog);
        FetchTask fetchTask = new FetchTask();
        // The body is sent Base64-encoded; a null data argument throws before the task runs.
        String base64Data = Base64Utils.encodeUtf8Base64(data.toString());
        fetchTask.execute(url, base64Data);
    }

    private static Dialog progressDialog;

    /**
     * 设置是否显示ProgressDialog
     *
     * @param needshowDialog
     */
    public static void setShowDialog(boolean needshowDialog) {
        showDialog = needshowDialog;
    }

    /**
     * 通过AsyncTask发送请求
     */
    static class FetchTask extends AsyncTask<String, Void, String> {
        /**
         * These snapshots are taken at construction, so a later fetchData call can replace the
         * statics without redirecting this task's result.
         */
        private final DataCallback callback = dataCallback;
        private final Dialog dialog = progressDialog;

        /**
         * Runs on a background thread; params are the URL and then the Base64 body.
         */
        @Override
        protected String doInBackground(String... params) {

            //上传数据
            return HttpUtil.postJson(params[0], params[1]);
        }

        @Override
        protected void onPreExecute() {

            if (showDialog) {
                dialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            showDialog = true;
            if (dialog.isShowing()) {

                dialog.dismiss();
            }
            // Clears the statics only when no newer fetchData has replaced them, so a later
            // request's dialog and callback stay in place.
            if (progressDialog == dialog) {
                progressDialog = null;
                dataCallback = null;
            }
            // An empty or null response becomes a failure with a fixed message; anything else is
            // passed through as success.
            if (TextUtils.isEmpty(result)) {
                callback.getResult(false, "数据请求错误");
            } else {
                callback.getResult(true, result);
            }

        }
    }

    public interface VerifyCallback {
        public void onSuccess(String message);

        public void onError(String message);
    }

    /**
     * 验证签名
     *
     * @param context     上下文
     * @param signedValue 签名值
     * @param callback    验证结果回调
     */
    public static void verifySignature(Context context, String signedValue, VerifyCallback callback) {
        // Checks signedValue against a fixed content string. The SDK result "0000" means success;
        // any other code passes its description to onError.
        EasySignSafetyObject signSafetyObject = new EasySignSafetyObject();
        String originalData = "123456";
        signSafetyObject.setSignedValue(signedValue);
        signSafetyObject.setContent(originalData.getBytes());
        signSafetyObject.setContentLength(originalData.getBytes().length);
        EasySignSafetyAPI.signatureVerify(signSafetyObject, new SignatureVerifyResult() {

            @Override
            public void getResult(String ret, String desc, String certId) {
                LogUtils.logInfo("========signatureVerify=====:" + ret);
                if (ret.equals("0000")) {
                    callback.onSuccess("秘钥验证成功");
                } else {
                    callback.onError(desc);
                }

            }
        });
    }

    /**
     * Initialises the signing key for this context, then signs numString with a fixed password and
     * a copy of certg. The SDK returns a list whose first entry is a status, "0" for success, and
     * whose second entry is the signature; any other status yields an empty string.
     */
    public static String signAndCheck(final Context con, String numString, List<String> certg) {
        String signString;

        String password = "123456";
        int pwdLength = password.length();

        AZTMobileInterface.initKey(con);

        ArrayList<String> sign;
        sign = AZTMobileInterface.signData(numString, password.getBytes(), pwdLength, 1, new ArrayList<>(certg));
        LogUtils.logInfo("check.get(0)：" + sign.get(0));
        if (sign.get(0).equals("0")) {

            signString = sign.get(1);
            return signString;
        } else {
            return "";
        }
    }

    /**
     * Makes the same signing call as signAndCheck but returns the SDK's raw result list, status
     * first, for the caller to interpret.
     */
    public static ArrayList<String> signData(Context con, String numString, ArrayList<String> certg) {
        String password = "123456";
        int pwdLength = password.length();

        AZTMobileInterface.initKey(con);

        return AZTMobileInterface.signData(numString, password.getBytes(), pwdLength, 1, certg);

    }
}
