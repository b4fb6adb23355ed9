/*
 * Runs a QR-scan seal screen in one of two modes set by intent extras: signing, or revoke
 * ("reset"), which hides the details and opens a confirm dialog. For signing, the user accepts the
 * agreement, passes state and quota checks and supplies a sign password. A verified password or a
 * successful device-seal broadcast downloads the mobile certificate, checks it against the stored
 * private key, spends one use and pushes the cert data. With native upload a 3-second poll fetches
 * the hash, signs it singly or in batch and pushes the result. handleError is the common exit:
 * cleanup, SDK error, finish.
 */
package com.fenmevo.sdk.activity.register;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import azt.com.aztmobilesslsdk.EasySignSafetyAPI;
import azt.com.mobile_interface.CertInfoResult;
import azt.com.tools.SharedPreferencesTools;
import azt.com.tools.ToastTool;

import callback.ResultCallback;
import app.seal.cert.ApiClient;
import app.seal.cert.AppRes;
import app.seal.cert.CertService;
import app.seal.cert.IdRes;
import app.seal.cert.LayoutRes;
import app.sign.SignManager;
import app.util.Base64Utils;
import app.util.CryptoUtils;
import app.util.FaceVerifyUtils;
import app.util.JsonUtils;
import app.util.LogUtils;
import app.util.SignUtils;
import app.util.StringUtil;
import app.util.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenmevo.sdk.activity.YXDBaseActivity;
import com.fenmevo.sdk.activity.setting.ChangeSignPasswordActivity;
import com.fenmevo.sdk.activity.setting.ChangeSignPasswordJudgeActivity;
import com.fenmevo.sdk.activity.web.AgreementActivity;
import com.fenmevo.sdk.bean.BaseBean;
import com.fenmevo.sdk.bean.BaseResultBean;
import com.fenmevo.sdk.bean.DataSouceBean;
import com.fenmevo.sdk.bean.HashData;
import com.fenmevo.sdk.bean.LoginSuccessInfo;
import com.fenmevo.sdk.bean.YXDSealData;
import com.fenmevo.sdk.bean.mobile.YXDMobileSignSomeBean;
import com.fenmevo.sdk.bridge.callback.BatchHashSignBean;
import com.fenmevo.sdk.bridge.callback.DocHashList;
import com.fenmevo.sdk.common.AztTag;
import com.fenmevo.sdk.common.CommonUtil;
import com.fenmevo.sdk.common.DataCache;
import com.fenmevo.sdk.common.YxdSDKManager;
import com.fenmevo.sdk.data.BaseData;
import com.fenmevo.sdk.data.PushData;
import com.fenmevo.sdk.data.YxdSdkMobileSSLData;
import com.fenmevo.sdk.view.PayPsdInputView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

//扫码签章
public class QRSealDetailActivity extends YXDBaseActivity implements View.OnClickListener, YxdSDKManager.AztBroadcastCall {

    /**
     * Receives the receiverDeviceSeal result registered in initViews. On success the tag becomes
     * the app code for the seal-cert request. On failure the tag is passed unchanged to the SDK
     * error callback and the screen closes without running cleanup.
     */
    @Override
    public void onBroadcastResult(int type, String tag, boolean isSuccess) {
        LogUtils.logInfo("=====onBroadcastResult  for type:" + type + " data:" + tag + " isSuceed:" + isSuccess);
        if (isSuccess) {
            requestSealCert(tag);
        } else {
            YxdSDKManager.getInstance().callError(tag);
            finishActivity();
        }
    }


    private TextView sealNameView;
    private TextView sealRelateNameView;
    private TextView availableNumView;
    private TextView userNameView;
    private ImageView moulageView;
    private CheckBox agreementCheckBox;
    /**
     * App code taken from fetchMobileCert's appCode argument: null on the password path and the
     * broadcast tag on the device-seal path. It is sent with every later push and fetch.
     */
    private String sealKey;
    private SealDetailHandler handler;
    /**
     * From the "update" extra; its only effect is that finishActivity sets result code 222 before
     * finishing.
     */
    private boolean updateMode = false;
    /**
     * From the "reset" extra; it selects revoke mode in onCreate and changes what
     * revokeOrCancelSeal and the cert push upload.
     */
    private boolean resetMode = false;
    /**
     * Shared by showRevokeDialog and showCancelSignDialog. Whichever builds it first fixes its
     * message and button handlers; later calls only show it again.
     */
    private AlertDialog revokeDialog;
    /**
     * Waiting dialog built by showPollingDialog; pollTask keeps polling only while this dialog is
     * showing.
     */
    private AlertDialog cancelSignDialog;
    /**
     * Taken from the intent and used as the auth code for every push and fetch request in this
     * screen.
     */
    private String signAuthCode;
    /**
     * Last single-hash signed payload; cleanup resets it to empty.
     */
    private String signedDataJson;
    private YXDSealData sealData;
    AlertDialog passwordDialog;
    PayPsdInputView passwordInput;
    /**
     * Password the server last accepted. On a failed check it is written back as the SDK's cached
     * password, and it is null before any success.
     */
    private String lastInputPwd;
    /**
     * Cleared to empty on every failure path shown here.
     */
    public String certPwd;
    /**
     * Algorithm name derived from field 10 of the certificate info in fetchMobileCert.
     */
    private String algorithm;
    /**
     * Delay in milliseconds before the first poll and between polls.
     */
    private final int pollIntervalMs = 3000;
    /**
     * Polls for sign data every pollIntervalMs while the waiting dialog is up. fetchSignResult
     * returns quietly until the server has data, so the loop continues until a push succeeds or
     * cleanup removes it.
     */
    Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting ends the loop once the activity is finishing.
            if (isFinishing()) return;
            // When the dialog is hidden nothing is reposted, so dismissing the waiting dialog also
            // ends polling.
            if (cancelSignDialog.isShowing()) {
                try {
                    fetchSignResult();
                } catch (final Exception ex) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleError(ex.getMessage());
                        }
                    });
                }
                // Schedule next poll
                handler.postDelayed(this, pollIntervalMs);
            }
        }
    };

    /**
     * Push type for the cert upload; it is set to 1 just before the push in fetchMobileCert.
     */
    private int pushType = 1;

    /**
     * Holds the activity only through a WeakReference, so queued messages do not keep a finished
     * activity alive. Only message what 888 is acted on, and it triggers one sign-data fetch.
     */
    private static class SealDetailHandler extends Handler {

        private final WeakReference activityRef;

        public SealDetailHandler(QRSealDetailActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            QRSealDetailActivity activity = (QRSealDetailActivity) activityRef.get();
            super.handleMessage(msg);

            if (msg.what == 888) {
                try {
                    activity.fetchSignResult();
                } catch (Exception e) {
                    activity.handleError(e.getMessage());
                }
            }
        }
    }

    /**
     * Puts the SDK back on its default app key; called from cleanup and, with native upload, from
     * onDestroy.
     */
    private void restoreDefaultKey() {
        LogUtils.logInfo("===================================setDefKey==================================");
        YxdSDKManager.getInstance().restoreAppKey();
    }

    /**
     * Applies for the seal certificate after a device-seal broadcast, then saves the seal locally
     * and downloads the cert. Algorithm "1" maps to type 1 / alg 1 and "2" to type 0 / alg 2. Any
     * other value keeps the defaults, e.g. "3" is sent as 1 / 1.
     */
    private void requestSealCert(final String tag) {
        LogUtils.logInfo("=====shieldCert===:" + tag);
        int algorithmType = 1;
        int alg = 1;
        String keyType = sealData.getAlgorithm();
        if (keyType.equals("1")) {
            algorithmType = 1;
            alg = 1;
        } else if (keyType.equals("2")) {
            algorithmType = 0;
            alg = 2;
        }
        CertService.applyMobileSealFull(getActivity(), 1, tag,
                YxdSdkMobileSSLData.getBizId(),
                sealData.getSignId(),
                algorithmType, alg,
                new ResultCallback() {
                    @Override
                    public void onError(String errorMsg) {
                        handleError(errorMsg);
                    }

                    @Override
                    public void onSuccess(String result) {
                        BaseBean baseBean = JsonUtils.getInstance().fromJson(result, BaseBean.class);
                        if (baseBean != null && baseBean.isSuccess()) {
                            // The download runs only when the local save returns true. A false
                            // result leaves the screen open with no error reported.
                            boolean iskey = DataCache.saveCert(getActivity(), sealData);
                            LogUtils.logInfo("==========iskey:" + iskey);
                            if (iskey) {
                                // Passes type "2", the field signAuthCode and the broadcast tag as
                                // app code; the password path passes nulls for the last two.
                                fetchMobileCert(YxdSdkMobileSSLData.getBizId(), "2", signAuthCode, tag);
                            }
                        } else {
                            handleError(baseBean.getMessage());
                            ToastTool.showToast(getActivity(), baseBean.getMessage());
                        }
                    }
                });
    }

    /**
     * 取消签名
     */
    private void showCancelSignDialog() {
        if (revokeDialog == null) {
            revokeDialog = new AlertDialog.Builder(this).create();
            // show() comes before getWindow().setContentView so the custom layout replaces the
            // content AlertDialog installs on first show. The same order is used for every custom
            // dialog here.
            revokeDialog.show();
            revokeDialog.setCancelable(false);
            revokeDialog.getWindow().setContentView(LayoutRes.easy_sign_custom_dialog);
            revokeDialog.getWindow().findViewById(IdRes.easy_sign_dialog_title).setVisibility(View.VISIBLE);
            revokeDialog.getWindow().findViewById(IdRes.easy_sign_tvProgress).setVisibility(View.GONE);
            TextView tvMessage = revokeDialog.getWindow().findViewById(IdRes.message);
            tvMessage.setText("确定要取消当前签署吗？如取消将会导致当前您签署文件失败！");

            revokeDialog.getWindow().findViewById(IdRes.easy_sign_btDialogCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    revokeDialog.dismiss();
                }
            });

            // The confirm action is bound to the title view that was made visible above.
            revokeDialog.getWindow().findViewById(IdRes.easy_sign_dialog_title).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 撤销当前印章
                    revokeOrCancelSeal();
                }
            });
        }
        if (!revokeDialog.isShowing()) {
            revokeDialog.show();
        }
    }

    /**
     * 撤销签章
     */
    private void showRevokeDialog() {
        if (revokeDialog == null) {
            revokeDialog = new AlertDialog.Builder(this).create();
            revokeDialog.show();
            revokeDialog.setCancelable(false);
            revokeDialog.getWindow().setContentView(LayoutRes.easy_sign_custom_dialog);
            revokeDialog.getWindow().findViewById(IdRes.easy_sign_dialog_title).setVisibility(View.VISIBLE);
            revokeDialog.getWindow().findViewById(IdRes.easy_sign_tvProgress).setVisibility(View.GONE);
            TextView tvMessage = revokeDialog.getWindow().findViewById(IdRes.message);
            tvMessage.setText("确定撤销当前签章？如撤销当前印章将会\n导致当前已签署的文件签章失效。");

            revokeDialog.getWindow().findViewById(IdRes.easy_sign_btDialogCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 取消撤回印章
                    revokeDialog.dismiss();
                    finish();
                }
            });

            revokeDialog.getWindow().findViewById(IdRes.easy_sign_dialog_title).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 撤销当前印章
                    revokeOrCancelSeal();
                }
            });
        }
        if (revokeDialog != null) {
            if (!revokeDialog.isShowing()) {
                revokeDialog.show();
            }
        }
    }

    /**
     * Shown for server code "1000" on a password check. Confirming opens the sign-password change
     * flow; cancelling only dismisses.
     */
    private void showPromptDialog(String message) {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openChangeSignPasswordJudge();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * 输入签名密码
     */
    private void showPasswordDialog() {
        // A fresh dialog is built on each call and replaces the field, so the listeners below act
        // on the latest instance.
        passwordDialog = new AlertDialog.Builder(this).create();
        // The EditText is set as the view before show so AlertDialog treats the window as
        // text-input capable and lets the soft keyboard open. setContentView then replaces it with
        // the password layout.
        EditText linearLayout = new EditText(this);
        passwordDialog.setView(linearLayout);
        passwordDialog.show();
        passwordDialog.setCancelable(false);
        passwordDialog.getWindow().setContentView(LayoutRes.dialog_signpwd_input);
        passwordInput = passwordDialog.getWindow().findViewById(IdRes.password_input_view);
        // Fires once after 300 ms on the Timer's own thread. focusPasswordInput therefore hops to
        // the UI thread, and cancelling the Timer afterwards ends that thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                focusPasswordInput(passwordInput);
                timer.cancel();
            }
        }, 300);
        //关闭
        passwordDialog.getWindow().findViewById(IdRes.closeDialog2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passwordDialog.dismiss();
            }
        });

        // Called once all digits are entered. The dialog is dismissed before the check starts, and
        // a failed check does not reopen it.
        passwordInput.setOnCompleteListener(new PayPsdInputView.PasswordCompleteListener() {
            @Override
            public void onComplete(String content) {
                passwordDialog.dismiss();
                verifySignPassword(content);
            }
        });

        //忘记密码
        passwordDialog.getWindow().findViewById(IdRes.tv_forgetPwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordDialog.dismiss();
                openChangeSignPasswordJudge();
            }
        });
    }

    /**
     * Checks a sign password with the server and, on success, starts the certificate download with
     * the returned data as tag and type "1". The password is encrypted into "signPwd" before the
     * params are signed, so the "sign" value covers it; "sign" itself is added last.
     */
    private void verifySignPassword(final String inputPwd) {

        JSONObject params = CertService.buildUserVerityParams();
        //加密签名密码
        String encryptPwd = CryptoUtils.encryptString(inputPwd);
        params.put("signPwd", encryptPwd);

        String sign = SignUtils.signJson(params);
        params.put("sign", sign);

        CertService.postRequest(this, BaseData.getVeritySignPwdURL(), "校验签章密码",
                params, new ResultCallback() {
                    @Override
                    public void onError(String errorMsg) {
                        // On a request error the cached password becomes the last accepted one.
                        // checkLoginAndSign reuses that cached value on the next attempt instead
                        // of asking.
                        certPwd = "";
                        YxdSdkMobileSSLData.setCertPwd(lastInputPwd);
                        Toast.makeText(getActivity(), "onError-->" + errorMsg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(String result) {
                        try {
                            DataSouceBean data = JsonUtils.getInstance().fromJson(result, DataSouceBean.class);
                            if (data != null) {
                                String message = data.getMessage();
                                // Codes are compared before isSuccess: "1000" opens the
                                // change-password prompt and "10000" the reset dialog, each with
                                // the server message.
                                if (data.getCode().equals("1000")) {
                                    showPromptDialog(message);
                                } else if (data.getCode().equals("10000")) {
                                    showResetPasswordDialog(data.getMessage());
                                } else if (data.isSuccess()) {
                                    // Set only here, so lastInputPwd only ever holds a password
                                    // the server accepted.
                                    lastInputPwd = inputPwd;
                                    fetchMobileCertSimple(data.getData(), "1");
                                } else {
                                    certPwd = "";
                                    YxdSdkMobileSSLData.setCertPwd(lastInputPwd);
                                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                ToastTool.showToast(getActivity(), "签章密码返回数据异常！");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            LogUtils.logInfo(ex + "");
                        }

                    }
                });
    }

    /**
     * Stops all in-flight UI work before a terminal step: restores the default key, clears the
     * signed payload, removes the poll and every pending message, and dismisses both dialogs.
     * Nulling pollTask makes later calls skip the handler step.
     */
    private void cleanup() {
        restoreDefaultKey();
        signedDataJson = "";

        if (pollTask != null) {
            handler.removeCallbacks(pollTask);
            // Also clear any pending messages
            handler.removeCallbacksAndMessages(null);
            pollTask = null;
        }

        if (cancelSignDialog != null && cancelSignDialog.isShowing()) {
            cancelSignDialog.dismiss();
        }
        if (revokeDialog != null && revokeDialog.isShowing()) {
            revokeDialog.dismiss();
        }
    }

    /**
     * Result code 222 is set only in update mode; otherwise finish leaves the default result.
     */
    private void finishActivity() {
        if (updateMode) {
            setResult(222);
        }
        finish();
    }

    /**
     * Password path: no auth code or app code is passed, so sealKey becomes null and SignManager
     * gets a null auth token.
     */
    private void fetchMobileCertSimple(String tag, String type) {
        fetchMobileCert(tag, type, null, null);
    }

    /**
     * Downloads the mobile certificate into the static YxdSdkMobileSSLData.signCertInfo, verifies
     * the device key pair, spends one use and pushes the cert data. The signAuthCode parameter
     * shadows the field: it feeds SignManager and the download, while the later push names the
     * field explicitly.
     */
    private void fetchMobileCert(String tag, String type, String signAuthCode, String appCode) {
        LogUtils.logInfo("=====getMobileCert===:" + tag);
        this.sealKey = appCode;
        SignManager.getInstance().setAuthToken(signAuthCode);
        SignManager.getInstance().setAppCode(sealKey);
        // Reads the seal that bindSealData stored, so bindSealData must have run first.
        YXDSealData sealDataT = YxdSdkMobileSSLData.getSealData();
        CertService.downloadCert(this, 1, tag, sealDataT.getSignId(), type, signAuthCode
                , sealKey, new ResultCallback() {
                    @Override
                    public void onError(String errorMsg) {
                        // failAndFinish only clears the password and shows a toast; handleError
                        // then cleans up and closes the screen.
                        failAndFinish(errorMsg);
                        handleError(errorMsg);
                    }

                    @Override
                    public void onSuccess(String result) {
                        LogUtils.logInfo("=========getCertDownload====:" + result);
                        BaseBean baseBean = JsonUtils.getInstance().fromJson(result, BaseBean.class);
                        String errorMsg = baseBean.getMessage();
                        try {
                            if (baseBean.isSuccess()) {
                                final org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                                Gson gson = new Gson();
                                TypeToken<YXDMobileSignSomeBean> type = new TypeToken<YXDMobileSignSomeBean>() {
                                };
                                // fetchSignResult, revokeOrCancelSeal and the signing steps read
                                // the cert from this static holder, so they depend on this
                                // download having succeeded.
                                YxdSdkMobileSSLData.signCertInfo = gson.fromJson(jsonObject.getString("data"), type.getType());
                                final String cert = YxdSdkMobileSSLData.signCertInfo.getCerData();
                                EasySignSafetyAPI.certInfo(cert, 0, new CertInfoResult() {
                                    @Override
                                    public void getResult(String errCode, String errMsg, String certInfoMsg) {

                                        // Any other error code from the certificate-info call ends
                                        // the flow with no message and leaves the screen open.
                                        if (errCode.equals("0000")) {
                                            String tag;
                                            final String key = DataCache.getKey(sealData);
                                            // The regex "[||||]" is a character class containing
                                            // only '|', so it splits at every single bar: "a||b"
                                            // gives ["a", "", "b"]. Field index 10 must hold an
                                            // integer for parseInt.
                                            String[] certInfo = certInfoMsg.split("[||||]");
                                            algorithm = CommonUtil.getAlgorithmInfo(Integer.parseInt(certInfo[10]));
                                            LogUtils.logInfo("============= algorithm:" + algorithm);
                                            // The private key saved under this seal's cache key is
                                            // checked against the server half, the cert and the
                                            // algorithm. A non-empty result from signAndCheck
                                            // counts as a match.
                                            String privateKey = SharedPreferencesTools.getFirstPrivateKey(getActivity(), key);
                                            YxdSdkMobileSSLData.signCertInfo.setAlgorithm(algorithm);
                                            List<String> list = new ArrayList<>();
                                            list.add(YxdSdkMobileSSLData.signCertInfo.getPrivateHalf());
                                            list.add(cert);
                                            list.add(algorithm);
                                            tag = FaceVerifyUtils.signAndCheck(getActivity(), privateKey, list);
                                            if (!StringUtil.isEmpty(tag)) {
                                                LogUtils.logInfo("秘钥验证成功！");

                                                // One use is subtracted only after the key check has
                                                // passed.
                                                CertService.subtractAvailableNum(getActivity(), YxdSdkMobileSSLData.signCertInfo.getSignAuthCode(), sealKey, new ResultCallback() {
                                                    @Override
                                                    public void onError(String errorMsg) {
                                                        handleError(errorMsg);
                                                    }

                                                    @Override
                                                    public void onSuccess(String result) {
                                                        DataSouceBean dataSouceBase = JsonUtils.getInstance().fromJson(result, DataSouceBean.class);
                                                        if (dataSouceBase.isSuccess()) {

                                                            String uploadContent;
                                                            // Revoke mode uploads only the cert as HashData.
                                                            // Signing mode uploads a PushData with the cert, the
                                                            // seal image, type, code and name, and the token
                                                            // holder's ID card.
                                                            if (resetMode) {
                                                                uploadContent = JsonUtils.getInstance().toJson(new HashData(YxdSdkMobileSSLData.signCertInfo.getCerData()));
                                                            } else {
                                                                PushData pushData = new PushData();
                                                                pushData.setCertData(YxdSdkMobileSSLData.signCertInfo.getCerData());
                                                                pushData.setSealImg(sealData.getSealImg());
                                                                pushData.setSealType(sealData.getSealType());
                                                                pushData.setSealCode(sealData.getSealCode());
                                                                pushData.setSealName(sealData.getSealName());
                                                                pushData.setIdCard(YxdSDKManager.getTokenAuth().getIdCard());
                                                                uploadContent = JsonUtils.getInstance().toJson(pushData);
                                                            }
                                                            LogUtils.logInfo("push certDataJson:" + uploadContent);

                                                            //推送
                                                            pushType = 1;
                                                            ApiClient.pushData(getActivity(),
                                                                    QRSealDetailActivity.this.signAuthCode, pushType, uploadContent, sealKey, new ResultCallback() {
                                                                        @Override
                                                                        public void onError(String errorMsg) {
                                                                            handleError(errorMsg);
                                                                        }

                                                                        @Override
                                                                        public void onSuccess(String result) {
                                                                            BaseBean baseBean = JsonUtils.getInstance().fromJson(result, BaseBean.class);
                                                                            if (baseBean != null && baseBean.isSuccess()) {
                                                                                // With native upload this screen stays open and
                                                                                // polls for the hash; otherwise it closes and
                                                                                // SignManager takes over polling.
                                                                                if (YxdSDKManager.getInstance().isNativeUpload) {
                                                                                    showPollingDialog();
                                                                                } else {
                                                                                    finish();
                                                                                    SignManager.getInstance().startUpdatePolling();
                                                                                }
                                                                            } else {
                                                                                handleError(baseBean.getMessage());
                                                                            }

                                                                        }
                                                                    });
                                                        } else {
                                                            handleError(dataSouceBase.getMessage());
                                                        }
                                                    }
                                                });
                                            } else {
                                                ToastTool.showToast(getActivity(), "当前设备密钥验证失败，请重新下载");
                                                // On a key mismatch the user is sent to the
                                                // auth-type screen with status 1, and this screen is
                                                // not finished.
                                                startAuthTypeActivity(1);
                                            }
                                        }
                                    }
                                });

                            } else {
                                handleError(errorMsg);
                                return;
                            }
                        } catch (Exception e) {
                            failAndFinish(e.getMessage());
                            handleError(e.getMessage());
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void startAuthTypeActivity(int status) {
        Intent intent = new Intent(QRSealDetailActivity.this, AuthTypeActivity.class);
        intent.putExtra("status", status);
        startActivity(intent);
    }

    private void openChangeSignPasswordJudge() {
        Intent intent = new Intent();
        intent.setClass(this, ChangeSignPasswordJudgeActivity.class);
        startActivity(intent);
    }

    /**
     * Fills the detail views and publishes sealData to YxdSdkMobileSSLData for fetchMobileCert. An
     * empty auth code finishes the screen before anything else runs.
     */
    private void bindSealData() {
        if (StringUtil.isSignAuthCodeEmpty()) {
            ToastTool.showToast(this, " signAuthCode不能为空");
            finishActivity();
            return;
        }

        // The available-uses row stays hidden unless the value is non-empty.
        if (!StringUtil.isEmpty(sealData.getAvailableNum())) {
            findViewById(IdRes.easy_sign_ll_availablenum).setVisibility(View.VISIBLE);
            availableNumView.setText(sealData.getAvailableNum());
        }
        YxdSdkMobileSSLData.setSealData(sealData);


        // Under token auth the seal holder's ID card and name are copied into the token user,
        // where the cert push and revoke later read the ID card.
        if (YxdSDKManager.getInstance().isAuthToken()) {
            YxdSDKManager.getTokenAuth().setIdCard(sealData.getIdCard());
            YxdSDKManager.getTokenAuth().setName(sealData.getUserName());
        }


        sealNameView.setText(sealData.getSealName());
        sealRelateNameView.setText(sealData.getSealRelateName());

        userNameView.setText(sealData.getUserName());
        // BitmapFactory returns null for bytes it cannot decode, which leaves the image view
        // empty.
        byte[] bm = Base64Utils.decodeBytes(sealData.getMoulageData());
        Bitmap bitmap = BitmapFactory.decodeByteArray(bm, 0, bm.length);
        moulageView.setImageBitmap(bitmap);
    }

    /**
     * Reads the mode flags, auth code and seal data from the intent and creates the handler. It
     * must run before anything that uses handler or sealData. The title-bar back action reports
     * "已关闭" as an error and closes.
     */
    private void initFromIntent() {
        updateMode = getIntent().getBooleanExtra("update", false);
        resetMode = getIntent().getBooleanExtra("reset", false);
        signAuthCode = getIntent().getStringExtra("signAuthCode");
        sealData = (YXDSealData) getIntent().getSerializableExtra("BEAN_DATA");
        handler = new SealDetailHandler(this);
        String titleString = resetMode ? "扫码撤章" : "签署印章";
        setTitleBarWithListener(titleString, AppRes.ic_back, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleError("已关闭");
            }
        });
    }

    /**
     * Binds the detail views and the OK button. It is called only outside revoke mode, so in
     * revoke mode these fields stay null.
     */
    private void initViews() {
        sealNameView = (TextView) findView(IdRes.easy_sign_tvSealName);
        sealRelateNameView = (TextView) findView(IdRes.easy_sign_tvSealRelateName);
        availableNumView = (TextView) findView(IdRes.easy_sign_tvAvailableNum);
        userNameView = (TextView) findView(IdRes.easy_sign_tvUserName);
        moulageView = (ImageView) findView(IdRes.easy_sign_ivMoulage);
        agreementCheckBox = findViewById(IdRes.easy_sign_cb_agreement);
        findView(IdRes.easy_sign_btDialogOk).setOnClickListener(this);

        // Registers this activity for receiverDeviceSeal broadcasts; onDestroy removes the
        // registration.
        YxdSDKManager.getInstance().addAction(AztTag.receiverDeviceSeal, this);
    }

    /**
     * Revoke mode hides the root view and skips initViews and bindSealData, so no broadcast
     * listener is added and only the revoke dialog is shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.easy_sign_activity_qrseal_detail);

        initFromIntent();
        if (resetMode) {
            findViewById(IdRes.easy_sign_llRoot).setVisibility(View.GONE);
        } else {
            initViews();
            bindSealData();
        }
        if (resetMode) {  //扫码撤章
            showRevokeDialog();
        }
    }

    /**
     * Ends the session on the server. cleanup runs first so no poll fires during the push. Revoke
     * mode pushes type 1 with a PushData holding only the ID card; cancel pushes type 4 with the
     * downloaded cert, so it needs signCertInfo to be set.
     */
    public void revokeOrCancelSeal() {
        cleanup();
        String uploadContent;
        if (resetMode) {
            PushData pushData = new PushData();
            pushData.setIdCard(YxdSDKManager.getTokenAuth().getIdCard());
            uploadContent = JsonUtils.getInstance().toJson(pushData);
        } else {
            uploadContent = JsonUtils.getInstance().toJson(new HashData(YxdSdkMobileSSLData.signCertInfo.getCerData()));
        }
        LogUtils.logInfo("push certDataJson:" + uploadContent);
        ApiClient.pushResult(getActivity(),
                signAuthCode, resetMode ? 1 : 4, uploadContent, new ResultCallback() {
                    @Override
                    public void onError(String errorMsg) {
                        handleError(errorMsg);
                    }

                    @Override
                    public void onSuccess(String result) {
                        BaseBean baseBean = JsonUtils.getInstance().fromJson(result, BaseBean.class);
                        if (baseBean != null && baseBean.isSuccess()) {
                            // The success message tells the SDK caller which of the two actions
                            // completed.
                            YxdSDKManager.getInstance().callSuccess(resetMode ? "已撤销签章" : "已取消签章");
                            finishActivity();
                        } else {
                            ToastTool.showToast(getActivity(), baseBean.getMessage());
                            handleError(baseBean.getMessage());
                        }

                    }
                });
    }

    /**
     * May be called from any thread, because the focus and keyboard work is posted to the UI
     * thread. A null view is ignored.
     */
    public void focusPasswordInput(final PayPsdInputView pwdInput) {
        if (pwdInput != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pwdInput.setFocusable(true);
                    pwdInput.setFocusableInTouchMode(true);
                    pwdInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager) pwdInput.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(pwdInput, 0);
                }
            });
        }
    }

    /**
     * Unlike handleError, this neither notifies the SDK nor finishes. Both callers in
     * fetchMobileCert follow it with handleError.
     */
    @Override
    public void failAndFinish(String msg) {
        certPwd = "";
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * finishActivity runs first so the update-mode result is set before the default back handling
     * runs.
     */
    @Override
    public void onBackPressed() {
        finishActivity();
        super.onBackPressed();
    }

    /**
     * Without token auth, user info is fetched first. An account whose haveSignPwd is "0" is sent
     * to set a password; otherwise a cached password is verified directly, or the password dialog
     * is shown. With token auth the flow goes to the auth-type screen instead.
     */
    public void checkLoginAndSign() {
        if (!YxdSDKManager.getInstance().isAuthToken()) {
            CertService.queryUserInfo(this, new ResultCallback() {
                @Override
                public void onError(String errorMsg) {
                    handleError(errorMsg);
                }

                @Override
                public void onSuccess(String result) {
                    BaseResultBean baseResultBean = JsonUtils.getInstance().fromJson(result, BaseResultBean.class);
                    if (baseResultBean != null && baseResultBean.isSuccess()) {
                        String userJson = baseResultBean.getData().toString();
                        LoginSuccessInfo loginSuccessInfo = JsonUtils.getInstance().fromJson(userJson, LoginSuccessInfo.class);
                        YxdSDKManager.setUserInfo(loginSuccessInfo);
                        if (loginSuccessInfo.getHaveSignPwd().equals("0")) {
                            ToastUtils.showToast(getActivity(), "请先设置签章密码");
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), ChangeSignPasswordActivity.class);
                            getActivity().startActivity(intent);
                        } else {
                            if (!StringUtil.isEmpty(YxdSdkMobileSSLData.getCertPwd())) {
                                verifySignPassword(YxdSdkMobileSSLData.getCertPwd());
                            } else {
                                showPasswordDialog();
                            }

                        }
                    } else {
                        handleError(result);
                    }
                }
            });
        } else startAuthTypeActivity(1);
    }

    /**
     * Pushes the batch signatures as type 3 and reports success together with the hash data
     * fetched for this round.
     */
    public void submitBatchSign(BatchHashSignBean batchHashSignBean, final HashData hashData) {
        final String jsonData = JsonUtils.getInstance().toJson(batchHashSignBean);

        ApiClient.pushResult(getActivity(),
                signAuthCode, 3, jsonData, new ResultCallback() {
                    @Override
                    public void onError(String errorMsg) {
                        handleError(errorMsg);
                    }

                    @Override
                    public void onSuccess(String result) {
                        BaseBean baseBean = JsonUtils.getInstance().fromJson(result, BaseBean.class);
                        if (baseBean != null && baseBean.isSuccess()) {
                            YxdSDKManager.getInstance().callSuccess("批量签章成功", hashData);
                            finishActivity();
                        } else {
                            ToastTool.showToast(getActivity(), baseBean.getMessage());
                            handleError(baseBean.getMessage());
                        }

                    }
                });
    }

    /**
     * Common exit: cleanup stops polling and dismisses dialogs before the SDK is told, then the
     * screen finishes.
     */
    public void handleError(String error) {
        LogUtils.logInfo("======callError=====:" + error);
        cleanup();
        YxdSDKManager.getInstance().callError(error);
        finishActivity();
    }

    /**
     * Returns true when DataCache holds no cert string for this seal; checkStateAndProceed then
     * sends the user to the auth-type screen.
     */
    public boolean hasLocalCert() {
        return StringUtil.isEmpty(DataCache.getCert(this, this.sealData));
    }

    /**
     * One poll for the data to sign. A non-"200" code or a JSON null data returns quietly so the
     * next poll tries again. A missing key or malformed JSON throws JSONException and is handled
     * as an error. Otherwise bizData supplies hashType and hashData, and a docHashList selects
     * batch signing over a single hash.
     */
    public void fetchSignResult() {
        //公共签名数据接口
        LogUtils.logInfo("==========getData===========");
        ApiClient.fetchSignData(getActivity(), signAuthCode, "2", sealKey, new ResultCallback() {
            @Override
            public void onError(String errorMsg) {
                handleError(errorMsg);
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.logInfo("result:" + result);
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(result);

                    String code = jsonObject.getString("code");
                    if ((!code.equals("200") && code != "200") || jsonObject.get("data") == null) {
                        return;
                    }
                    // An explicit JSON null means there is nothing to sign yet; returning lets the
                    // next poll retry.
                    if (jsonObject.get("data") == org.json.JSONObject.NULL) {
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handleError(e.getMessage());
                    return;
                }

                BaseResultBean baseResultBean = JsonUtils.getInstance().fromJson(result, BaseResultBean.class);
                if (baseResultBean != null && baseResultBean.isSuccess()) {
                    String bizData = JSON.parseObject(baseResultBean.getData().toString()).getString("bizData");
                    LogUtils.logInfo(bizData);
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(bizData);
                    String hashType = jsonObject.getString("hashType");
                    String hashData = jsonObject.getString("hashData");
                    final HashData hashBean = new HashData();
                    hashBean.setHashData(hashData);
                    hashBean.setHashType(hashType);
                    // The cert comes from the static holder that fetchMobileCert filled.
                    hashBean.setCertData(YxdSdkMobileSSLData.signCertInfo.getCerData());//证书信息
                    LogUtils.logInfo("hashType:" + hashType);
                    LogUtils.logInfo("hashData:" + hashData);
                    // fastjson's get returns null when the key is absent, which selects single
                    // signing.
                    if (jsonObject.get("docHashList") != null) {
                        LogUtils.logInfo("==============批量签章===============");
                        List<DocHashList> docHashList = JsonUtils.getInstance().parseList(jsonObject.get("docHashList").toString(), DocHashList.class);
                        if (docHashList != null && docHashList.size() > 0) {
                            LogUtils.logInfo("=====================docHashList===============:" + docHashList.size());
                            // hashType must parse as an integer here. Once the batch is signed,
                            // the result is handed to submitBatchSign.
                            app.sign.SignUtils.signBatch(getActivity(), Integer.parseInt(hashType), docHashList, new app.sign.SignUtils.BatchSignCallback() {
                                @Override
                                public void onBatchSigned(BatchHashSignBean batchHashSignBean) {
                                    submitBatchSign(batchHashSignBean, hashBean);
                                }
                            });
                        } else {
                            handleError("批量签章失败，无印章数据");
                        }

                    } else {
                        LogUtils.logInfo("==============单个签章===============");
                        signSingleHash(hashBean);
                    }
                } else {
                    if (baseResultBean.getCode().equals("8888") || baseResultBean.getCode().equals("999")) {
                        handleError(baseResultBean.getMessage());
                    }
                }
            }
        });
    }

    /**
     * The first back press (repeat count 0) is reported as an error and closes the screen.
     * Returning false marks the key as not consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            handleError("已关闭");
        }
        return false;

    }

    @Override
    public void onClick(View view) {
        // The OK button proceeds only after the agreement box is ticked.
        if (view.getId() == IdRes.easy_sign_btDialogOk) {
            if (agreementCheckBox.isChecked()) {
                checkStateAndProceed();
            } else {
                ToastTool.showToast(this, "请先阅读并同意《用户隐私政策》");
            }
        }
    }

    /**
     * Opens the privacy-policy page in AgreementActivity with state "2", a title and a page
     * address.
     */
    public void onPrivacy(View view) {
        Intent intent = new Intent();
        intent.setClass(this, AgreementActivity.class);
        intent.putExtra("state", "2");
        intent.putExtra("title", "用户隐私协议");
        intent.putExtra("url", "https://agreements.example/web/index.html#/pages_userCenter/more/agreement?type=privacy");
        startActivity(intent);
    }

    /**
     * Same agreement screen with state "1" and no page address.
     */
    public void onPrivacyInfo(View view) {
        Intent intent = new Intent();
        intent.setClass(this, AgreementActivity.class);
        intent.putExtra("state", "1");
        intent.putExtra("title", "个人信息处理授权协议");
        startActivity(intent);
    }

    /**
     * Maps a numeric hash type to an algorithm name, e.g. 3 gives "SHA256" and any unlisted value
     * such as 7 gives "".
     */
    public String getHashName(int hashType) {
        switch (hashType) {
            case 1:
                return "MD5";
            case 2:
                return "SHA1";
            case 3:
                return "SHA256";
            case 4:
                return "SM3";
            default:
                return "";
        }
    }

    /**
     * Builds the waiting dialog once, then starts polling after one interval. Its cancel button
     * asks for confirmation before the signature is abandoned.
     */
    public void showPollingDialog() {
        if (cancelSignDialog == null) {
            cancelSignDialog = new AlertDialog.Builder(this).create();
            cancelSignDialog.show();
            cancelSignDialog.setCancelable(false);
            cancelSignDialog.getWindow().setContentView(LayoutRes.easy_sign_custom_dialog);
            // The title view, which the confirm dialogs use as their confirm action, is hidden
            // here, leaving cancel as the only handled action.
            cancelSignDialog.getWindow().findViewById(IdRes.easy_sign_dialog_title).setVisibility(View.GONE);
            cancelSignDialog.getWindow().findViewById(IdRes.easy_sign_btDialogCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    showCancelSignDialog();
                }
            });
        }
        handler.postDelayed(pollTask, pollIntervalMs);
    }

    /**
     * Gates signing on seal state: "3" is refused with a toast, "1" and "2" continue, and any
     * other state does nothing. Continuing requires hasLocalCert to be false and, when
     * availableNum is set, a quota check by cert type.
     */
    public void checkStateAndProceed() {

        LogUtils.logInfo("YxdSDKManager.getInstance().isAuthToken():" + YxdSDKManager.getInstance().isAuthToken());
        switch (sealData.getState()) {
            case "3":
                ToastTool.showToast(getActivity(), "您的证书已停用");
                return;
            case "1":
            case "2":
                if (hasLocalCert()) {
                    startAuthTypeActivity(1);
                    return;
                }

                String availableNum = sealData.getAvailableNum();
                // Type "4" needs availableNum to be exactly "0", else a data-error toast. Type "5"
                // passes for "-1" or any positive count: "2" proceeds and "0" toasts, while a
                // non-integer other than "-1" throws NumberFormatException. Other cert types do
                // nothing.
                if (!StringUtil.isEmpty(availableNum)) {   //有余量次数校验
                    switch (sealData.getCertType()) {
                        case "4": //年套餐
                            if (!availableNum.equals("0")) {
                                ToastTool.showToast(getActivity(), "返回数据错误：年套餐availableNum不为0");
                                return;
                            } else {
                                checkLoginAndSign();
                            }
                            break;
                        case "5": //次或量套餐
                            if (!availableNum.equals("-1") && Integer.parseInt(availableNum) <= 0) {
                                ToastTool.showToast(getActivity(), "您的剩余套餐次数不足");
                            } else {
                                checkLoginAndSign();
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    checkLoginAndSign();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Signs one hash and pushes it as type 3. The pushed JSON carries the algorithm name rather
     * than the number, e.g. hashType "4" becomes "SM3". The success callback receives the original
     * hashBean.
     */
    public void signSingleHash(final HashData hashBean) {
        int hashType = Integer.parseInt(hashBean.getHashType());
        LogUtils.logInfo("hashType:" + hashBean.getHashType());
        final String hashName = getHashName(hashType);
        final HashData data = new HashData();
        data.setHashType(hashName);
        app.sign.SignUtils.signWithCert(this, hashType, hashBean.getHashData(), new app.sign.SignUtils.HashSignCallback() {
            @Override
            public void onFailure() {
                handleError("yxdSign失败！");
            }

            @Override
            public void onSuccess(String signedData, String yxdSignData) {
                //hash签名数据
                data.setSignedData(signedData);
                // Kept in the field until cleanup clears it.
                signedDataJson = JsonUtils.getInstance().toJson(data);
                ApiClient.pushData(getActivity(),
                        signAuthCode, 3, signedDataJson, sealKey, new ResultCallback() {
                            @Override
                            public void onError(String errorMsg) {
                                handleError(errorMsg);
                            }

                            @Override
                            public void onSuccess(String result) {
                                BaseBean baseBean = JsonUtils.getInstance().fromJson(result, BaseBean.class);
                                if (baseBean != null && baseBean.isSuccess()) {
                                    YxdSDKManager.getInstance().callSuccess("单个签章成功", hashBean);
                                    finishActivity();
                                } else {
                                    handleError(baseBean.getMessage());
                                }

                            }
                        });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the cached password happens only with native upload; the listener registered
        // in initViews is always removed, and pending handler work is always dropped.
        if (YxdSDKManager.getInstance().isNativeUpload) {
            restoreDefaultKey();
            YxdSDKManager.getInstance().romeveAction(AztTag.receiverDeviceSeal);
            YxdSdkMobileSSLData.setCertPwd("");
        } else if (!resetMode) {
            YxdSDKManager.getInstance().romeveAction(AztTag.receiverDeviceSeal);
        }

        // Any queued poll or message is dropped here, whichever branch ran above.
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }
}
