/*
 * Polls a server for a hash to sign, signs it with the device certificate through SignUtils, and
 * posts the result back, all through one shared instance. startUpdatePolling schedules a
 * HashUpdateTask on a background HandlerThread, which calls fetchSignData every intervalMillis. A
 * response carrying a docHashList goes through signBatch and pushBatchSign, and any other accepted
 * response goes through signSingle. Single-sign success, batch push success and every reportError
 * call end in release, which restores the SDK app key, clears the certificate password, quits the
 * worker thread and drops the pending task. Polling then stays stopped until startUpdatePolling
 * runs again.
 */
package app.sign;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import azt.com.tools.ToastTool;

import com.alibaba.fastjson.JSON;
import com.fenmevo.sdk.bean.BaseBean;
import com.fenmevo.sdk.bean.BaseResultBean;
import com.fenmevo.sdk.bean.HashData;
import com.fenmevo.sdk.bridge.callback.BatchHashSignBean;
import com.fenmevo.sdk.bridge.callback.DocHashList;
import com.fenmevo.sdk.common.YxdSDKManager;
import com.fenmevo.sdk.data.YxdSdkMobileSSLData;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import callback.ResultCallback;
import app.seal.cert.ApiClient;
import app.util.JsonUtils;
import app.util.LogUtils;

public class SignManager {
    private static SignManager instance;
    private Activity activity;
    private String authToken;
    private String signedJson;
    private HandlerThread workerThread;
    private WorkerHandler handler = null;
    /**
     * Delay in milliseconds before the first fetch and again between fetches.
     */
    private int intervalMillis = 3000;
    private HashUpdateTask updateTask = null;
    /**
     * Passed as the count argument of pushBatchData; signSingle passes a literal 3 instead.
     */
    private int retryCount = 3;
    private String appCode = null;

    /**
     * Holds the manager only weakly, so a queued message does not keep it reachable.
     */
    private static final class WorkerHandler extends Handler {
        private final WeakReference<SignManager> managerRef;

        private WorkerHandler(Looper looper, SignManager signManager) {
            super(looper);
            this.managerRef = new WeakReference<>(signManager);
        }

        @Override
        public void handleMessage(Message message) {
            SignManager signManager = this.managerRef.get();

            // Only messages whose what is 888 start a fetch; any other message is ignored.
            if (message.what == 888) {
                signManager.fetchSignData();
            }
        }
    }

    /**
     * Self-rescheduling poll step that runs on the worker thread. The loop goes on until release
     * removes the pending repost.
     */
    public class HashUpdateTask implements Runnable {
        public HashUpdateTask() {
        }

        @Override
        public void run() {
            try {
                SignManager.this.fetchSignData();
            } catch (final Exception exception) {
                // The error is reported on the UI thread through the activity, so this path needs
                // setActivity to have been called.
                SignManager.this.postToUi(new Runnable() {
                    @Override
                    public void run() {
                        SignManager.this.reportError(exception.getMessage());
                    }
                });
            }
            // Runs after the catch as well, so a thrown fetch does not stop polling by itself.
            // Only the later release removes this repost.
            SignManager.this.handler.postDelayed(this, SignManager.this.intervalMillis);
        }
    }

    private SignManager() {
        // The thread is started before the handler is built, because getLooper needs a running
        // thread.
        HandlerThread handlerThread = new HandlerThread(SignManager.class.getSimpleName());
        this.workerThread = handlerThread;
        handlerThread.start();
        this.handler = new WorkerHandler(this.workerThread.getLooper(), this);
    }

    /**
     * The thread is quit before callbacks are dropped. Callbacks and messages are only removed
     * while updateTask is set, so a release before any polling leaves the handler's queue as it
     * was.
     */
    private void release() {
        resetAppKey();
        YxdSdkMobileSSLData.setCertPwd("");
        HandlerThread handlerThread = this.workerThread;
        if (handlerThread != null) {
            handlerThread.quit();
        }
        this.workerThread = null;
        HashUpdateTask hashUpdateTask = this.updateTask;
        if (hashUpdateTask != null) {
            this.handler.removeCallbacks(hashUpdateTask);
            this.handler.removeCallbacksAndMessages(null);
            this.updateTask = null;
        }
    }

    private void finish() {
        release();
    }

    /**
     * Built lazily on the first call. The constructor already starts the worker thread, but
     * nothing is scheduled until startUpdatePolling.
     */
    public static synchronized SignManager getInstance() {
        SignManager signManager;
        synchronized (SignManager.class) {
            if (instance == null) {
                instance = new SignManager();
            }
            signManager = instance;
        }
        return signManager;
    }

    private void resetAppKey() {
        LogUtils.logInfo("===================================setDefKey==================================");
        YxdSDKManager.getInstance().restoreAppKey();
    }

    public void pushBatchSign(BatchHashSignBean batchHashSignBean, final HashData hashData) {
        String batchJson = JsonUtils.getInstance().toJson(batchHashSignBean);

        LogUtils.logInfo("batchPushData batchJson：" + batchJson);
        // Success releases through finish without calling the SDK success callback. A failed body
        // shows a toast and reports the message to the SDK but does not release, so polling
        // continues.
        ApiClient.pushBatchData(getActivity(), getAuthCode(), this.retryCount, batchJson, new ResultCallback() {
            @Override
            public void onError(String message) {
                YxdSDKManager.getInstance().callError(message);
            }

            @Override
            public void onSuccess(String result) {
                BaseBean bean = (BaseBean) JsonUtils.getInstance().fromJson(result, BaseBean.class);
                if (bean != null && bean.isSuccess()) {
                    SignManager.this.finish();
                    return;
                }
                // Falls back to the raw response text when it could not be parsed into a BaseBean.
                String message = bean != null ? bean.getMessage() : result;
                ToastTool.showToast(SignManager.this.getActivity(), message);
                YxdSDKManager.getInstance().callError(message);
            }
        });
    }

    /**
     * Releases first, so polling and the worker thread are stopped before the SDK hears of the
     * error.
     */
    public void reportError(String message) {
        LogUtils.logInfo("======callError=====:" + message);
        release();
        YxdSDKManager.getInstance().callError(message);
    }

    public Activity getActivity() {
        return this.activity;
    }

    public void fetchSignData() {
        LogUtils.logInfo("==========getData===========");
        try {
            ApiClient.fetchData(getActivity(), getAuthCode(), "2", this.appCode, new ResultCallback() {
                @Override
                public void onError(String message) {
                    reportError(message);
                }

                @Override
                public void onSuccess(String result) {
                    LogUtils.logInfo("result:" + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.getString("code");
                        // Only code "200" with a non-null data field is processed. A JSON null
                        // data, or any other code, returns with no report, and the next poll tries
                        // again. A missing code or data key throws JSONException, which is
                        // reported. Example:
                        // {"code":"200","data":{"bizData":"{\"hashType\":\"3\",\"hashData\":\"…\"}"}}
                        // has no docHashList and so reaches signSingle with hash type "3".
                        if ((code.equals("200") || code == "200") && jsonObject.get("data") != null && jsonObject.get("data") != JSONObject.NULL) {
                            BaseResultBean bean = (BaseResultBean) JsonUtils.getInstance().fromJson(result, BaseResultBean.class);
                            if (bean != null && bean.isSuccess()) {
                                // bizData is JSON text nested inside data, so it is parsed a
                                // second time.
                                String bizData = JSON.parseObject(bean.getData().toString()).getString("bizData");
                                LogUtils.logInfo(bizData);
                                com.alibaba.fastjson.JSONObject bizJson = JSON.parseObject(bizData);
                                String hashType = bizJson.getString("hashType");
                                String hashValue = bizJson.getString("hashData");
                                final HashData signData = new HashData();
                                signData.setHashData(hashValue);
                                signData.setHashType(hashType);
                                // The certificate comes from the SDK's stored sign-cert info, not
                                // from the response.
                                signData.setCertData(YxdSdkMobileSSLData.signCertInfo.getCerData());
                                LogUtils.logInfo("hashType:" + hashType);
                                LogUtils.logInfo("hashData:" + hashValue);
                                // Any docHashList key selects the batch path. An empty or unparsed
                                // list is reported as an error instead of falling back to single
                                // signing.
                                if (bizJson.get("docHashList") != null) {
                                    LogUtils.logInfo("==============批量签章===============");
                                    List docHashes = JsonUtils.getInstance().parseList(bizJson.get("docHashList").toString(), DocHashList.class);
                                    if (docHashes != null && docHashes.size() > 0) {
                                        LogUtils.logInfo("=====================docHashList===============:" + docHashes.size());
                                        // parseInt throws NumberFormatException for a non-numeric
                                        // hashType, which the catch below turns into reportError.
                                        SignUtils.signBatch(getActivity(), Integer.parseInt(hashType), docHashes, new SignUtils.BatchSignCallback() {
                                            @Override
                                            public void onBatchSigned(BatchHashSignBean batchHashSignBean) {
                                                pushBatchSign(batchHashSignBean, signData);
                                            }
                                        });
                                        return;
                                    }
                                    reportError("批量签章失败，无印章数据");
                                    return;
                                }
                                LogUtils.logInfo("==============单个签章===============");
                                signSingle(signData);
                                return;
                            }
                            // Only codes 8888 and 999 are reported. Other failure codes return
                            // quietly and the poll loop keeps running.
                            if (bean.getCode().equals("8888") || bean.getCode().equals("999")) {
                                reportError(bean.getMessage());
                                return;
                            }
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        reportError(e.getMessage());
                    } catch (NumberFormatException | com.alibaba.fastjson.JSONException e) {
                        e.printStackTrace();
                        reportError(e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while issuing the request are reported as their toString text.
            reportError("" + e);
        }
    }

    /**
     * Maps 1 to MD5, 2 to SHA1, 3 to SHA256 and 4 to SM3, and any other type to an empty name.
     * Example: 3 fails the first two tests, and the outer ternary yields SHA256.
     */
    public String hashAlgorithmName(int hashType) {
        if (hashType != 1) {
            if (hashType != 2) {
                return hashType != 3 ? hashType != 4 ? "" : "SM3" : "SHA256";
            }
            return "SHA1";
        }
        return "MD5";
    }

    public String getAuthCode() {
        // Read from the SDK's token auth on every call, so each request uses the current sign auth
        // code.
        return YxdSDKManager.getTokenAuth().getSignAuthCode();
    }

    public void startUpdatePolling() {
        LogUtils.logInfo("======================ORManager=====getUpdateHash=====================");
        // release sets workerThread to null, so polling started after a release builds a new
        // thread and handler.
        if (this.workerThread == null) {
            HandlerThread handlerThread = new HandlerThread(SignManager.class.getSimpleName());
            this.workerThread = handlerThread;
            handlerThread.start();
            this.handler = new WorkerHandler(this.workerThread.getLooper(), this);
        }
        HashUpdateTask hashUpdateTask = new HashUpdateTask();
        this.updateTask = hashUpdateTask;
        // The first fetch waits one full interval rather than running at once.
        this.handler.postDelayed(hashUpdateTask, this.intervalMillis);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void signSingle(final HashData hashData) {
        // The type arrives as a string, for example "3". A non-numeric value throws
        // NumberFormatException here, outside fetchSignData's catch blocks.
        final int hashType = Integer.parseInt(hashData.getHashType());
        LogUtils.logInfo("hashType:" + hashData.getHashType());
        final HashData signedHash = new HashData();
        // The pushed payload carries the algorithm name, so type 3 becomes "SHA256", while signing
        // itself uses the number.
        signedHash.setHashType(hashAlgorithmName(hashType));
        SignUtils.signWithCert(getActivity(), hashType, hashData.getHashData(), new SignUtils.HashSignCallback() {
            @Override
            public void onSuccess(String signedData, String digest) {
                signedHash.setSignedData(signedData);
                // The serialized payload is also kept in signedJson before it is pushed.
                signedJson = JsonUtils.getInstance().toJson(signedHash);
                ApiClient.pushSignedData(getActivity(), getAuthCode(), 3, signedJson, appCode, new ResultCallback() {
                    @Override
                    public void onError(String message) {
                        reportError(message);
                    }

                    @Override
                    public void onSuccess(String result) {
                        BaseBean bean = (BaseBean) JsonUtils.getInstance().fromJson(result, BaseBean.class);
                        if (bean != null && bean.isSuccess()) {
                            // The success callback receives the request's hashData, not the signed
                            // payload, and finish then stops polling.
                            YxdSDKManager.getInstance().callSuccess("签章成功", hashData);
                            finish();
                        } else {
                            reportError(bean != null ? bean.getMessage() : result);
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                reportError("yxdSign失败！");
            }
        });
    }

    public void postToUi(Runnable runnable) {
        // Needs setActivity first. runOnUiThread runs the task at once when already on the UI
        // thread, and otherwise queues it.
        getActivity().runOnUiThread(runnable);
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }
}
