/*
 * Lets a user pick a certificate from a shared list, turn it into a device seal, push the seal
 * certificate to the server, and report the outcome through YxdSDKManager. Tapping a certificate
 * that already has a cert code starts sign-password checking, using the cached password or a
 * dialog; verifySignPwd then runs, followed by pushSealCert with status "1". Tapping a certificate
 * without a cert code runs fetchDn, then requests permissions and opens AuthTypeActivity; a later
 * tag 1 broadcast runs requestDeviceSeal, which applies for the seal and calls pushSealCert with
 * status "2". selectedCert is set on each tap and read by every later step, and loginInfo is
 * refreshed on each resume.
 */
package com.fenmevo.sdk.activity.register;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import azt.com.aztmobilesslsdk.EasySignSafetyAPI;
import azt.com.mobile_interface.CertInfoResult;

import com.alibaba.fastjson.JSONObject;
import com.fenmevo.sdk.activity.YXDBaseActivity;
import com.fenmevo.sdk.activity.setting.ChangeSignPasswordActivity;
import com.fenmevo.sdk.activity.setting.ChangeSignPasswordJudgeActivity;
import com.fenmevo.sdk.bean.BaseBean;
import com.fenmevo.sdk.bean.BaseResultBean;
import com.fenmevo.sdk.bean.DataSouceBean;
import com.fenmevo.sdk.bean.EncryptCertBean;
import com.fenmevo.sdk.bean.LoginSuccessInfo;
import com.fenmevo.sdk.bean.mobile.YXDMobileSignSomeBean;
import com.fenmevo.sdk.common.AztTag;
import com.fenmevo.sdk.common.CommonUtil;
import com.fenmevo.sdk.common.YxdSDKManager;
import com.fenmevo.sdk.data.BaseData;
import com.fenmevo.sdk.data.DecryptionResult;
import com.fenmevo.sdk.data.PushData;
import com.fenmevo.sdk.data.YxdSdkMobileSSLData;
import com.fenmevo.sdk.view.PayPsdInputView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.seal.cert.ApiClient;
import app.seal.cert.CertService;
import app.seal.cert.AppRes;
import app.seal.cert.IdRes;
import app.seal.cert.LayoutRes;
import app.seal.cert.ResIdSetFour;

import app.util.CryptoUtils;
import app.util.JsonUtils;
import app.util.LogUtils;
import app.util.SignUtils;
import app.util.StringUtil;
import app.util.ToastUtils;

import app.ui.DialogHelper;
import callback.ResultCallback;
import ui.CertAdapter;

import rx.functions.Action1;

/**
 * Implements AztBroadcastCall so YxdSDKManager can deliver results under
 * AztTag.receiverDeviceSeal; registration happens in onCreate and is removed in onDestroy.
 */
public class YxdMobileDeviceSealNewActivity extends YXDBaseActivity implements YxdSDKManager.AztBroadcastCall {
    private Dialog loadingDialog;
    private RecyclerView certRecyclerView;
    private boolean signPwdRequired;
    /**
     * Request code for the all-files-access settings screen; onActivityResult checks the
     * permission again when this code comes back.
     */
    private int permissionRequestCode  = 111;
    /**
     * onActivityResult finishes this screen only when both the request code and the result code
     * equal this value.
     */
    private int finishRequestCode = 222;
    private ActivityHandler handler;
    private String pendingPwd;
    private LoginSuccessInfo loginInfo;
    /**
     * Certificate chosen by the last tap in the list; requestDeviceSeal and pushSealCert read it,
     * so they must not run before a tap sets it.
     */
    private EncryptCertBean selectedCert;
    private boolean singleSelect = true;
    private CertAdapter certAdapter;
    AlertDialog psdDialog;
    PayPsdInputView psdInputView;

    public AlertDialog tipDialog;

    /**
     * Cleared to an empty string whenever password verification fails.
     */
    public String certPwdCache;
    /**
     * Password from the last successful verifySignPwd call; it is written back through setCertPwd
     * when a later verification fails.
     */
    private String verifiedPwd;

    /**
     * Holds the activity only through a WeakReference, so a queued message does not keep a
     * destroyed activity alive; once the activity is collected, messages are dropped.
     */
    private static class ActivityHandler extends Handler {
        private WeakReference activityRef;

        public ActivityHandler(YxdMobileDeviceSealNewActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message message) {
            YxdMobileDeviceSealNewActivity activity = (YxdMobileDeviceSealNewActivity) this.activityRef.get();
            if (activity != null) {
                // Codes 44 and 55 both forward the message text to callError, so message.obj must
                // be set for them; any other code is ignored.
                switch(message.what) {
                    case 44:
                        String error44 = message.obj.toString();
                        YxdSDKManager.getInstance().callError(error44);
                        break;
                    case 55:
                        String error55 = message.obj.toString();
                        YxdSDKManager.getInstance().callError(error55);
                }
                return;
            }

        }
    }

    /**
     * Sends the sign password to the server for verification and branches on the reply; on success
     * the returned data becomes the bizId for pushSealCert.
     */
    private void verifySignPwd(String pwd) {
        JSONObject data = CertService.buildUserVerityParams();
        data.put("signPwd", CryptoUtils.encryptString(pwd));
        // The signature is computed after signPwd is added, so the signed content includes the
        // encrypted password but not the sign field itself.
        data.put("sign", SignUtils.signJson(data));
        CertService.postRequest(this, BaseData.getVeritySignPwdURL(), "校验签章密码", data, new ResultCallback() {
            @Override
            public void onError(String msg) {
                certPwdCache = "";
                YxdSdkMobileSSLData.setCertPwd(verifiedPwd);
                Toast.makeText(YxdMobileDeviceSealNewActivity.this, "onError-->" + msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                DataSouceBean bean = JsonUtils.getInstance().fromJson(response, DataSouceBean.class);
                String message = bean.getMessage();
                // The two special codes are tested before isSuccess, so "1000" opens the
                // change-password prompt and "10000" opens the reset dialog whatever isSuccess
                // would report.
                if (bean.getCode().equals("1000")) {
                    showAlert(message);
                } else if (bean.getCode().equals("10000")) {
                    showResetPasswordDialog(message);
                } else if (bean.isSuccess()) {
                    // Remembered so that a later failure can restore it as the cached cert
                    // password.
                    verifiedPwd = pwd;
                    pushSealCert(bean.getData(), "1");
                } else {
                    certPwdCache = "";
                    YxdSdkMobileSSLData.setCertPwd(verifiedPwd);
                    Toast.makeText(YxdMobileDeviceSealNewActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The null and isShowing checks let onDestroy call this whether or not tipDialog was ever
     * created or shown.
     */
    private void dismissLoadingDialog() {
        logSetDefKey();
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
    }

    /**
     * Downloads the seal certificate for the selected application, reads its fields locally and
     * uploads it; status is "1" after password verification and "2" after a new seal application.
     */
    private void pushSealCert(String bizId, final String status) {
        String applyId = selectedCert.getApplyId();
        CertService.downloadCertSimple(this, 2, bizId, applyId, status, new ResultCallback() {
            @Override
            public void onError(String msg) {
                failAndFinish(msg);
            }

            @Override
            public void onSuccess(String response) {
                BaseBean bean = JsonUtils.getInstance().fromJson(response, BaseBean.class);
                String message = bean.getMessage();
                try {
                    if (bean.isSuccess()) {
                        // The raw response is parsed a second time to take the data field as a
                        // string, which Gson then maps to YXDMobileSignSomeBean.
                        org.json.JSONObject jsonObject = new org.json.JSONObject(response);
                        String dataStr = jsonObject.getString("data");
                        Gson gson = new Gson();
                        Type signSomeType = new TypeToken<YXDMobileSignSomeBean>() {
                        }.getType();
                        YXDMobileSignSomeBean signSomeBean = gson.fromJson(dataStr, signSomeType);
                        // Stored in shared static data before the null check, so a null result
                        // also replaces any earlier value; the cert code pushed below is read back
                        // from here.
                        YxdSdkMobileSSLData.signCertInfo = signSomeBean;
                        if (signSomeBean == null) {
                            // Reports the error but leaves the activity open, unlike the
                            // failAndFinish paths.
                            YxdSDKManager.getInstance().callError("getCertDownload数据异常：");
                            return;
                        }
                        final String certData = signSomeBean.getCerData();
                        EasySignSafetyAPI.certInfo(certData, 0, new CertInfoResult() {
                            @Override
                            public void getResult(String resultCode, String resultType, String resultInfo) {
                                // Only result code "0000" continues; any other code ends the flow
                                // here with no callback, and the screen stays open.
                                if (resultCode.equals("0000")) {
                                    // The pattern is a character class, so each single '|'
                                    // separates fields: "a||b" splits into "a", "" and "b".
                                    // Reading index 10 therefore needs at least eleven fields.
                                    String[] certSplit = resultInfo.split("[||||]");
                                    // field 10 of the certificate info holds the algorithm type
                                    String algorithmType = certSplit[10];
                                    String algorithm = CommonUtil.getAlgorithmInfo(Integer.parseInt(algorithmType));
                                    LogUtils.logInfo("============= algorithm:" + algorithm);

                                    PushData data = new PushData();
                                    data.setCertData(certData);
                                    data.setCertCode(YxdSdkMobileSSLData.signCertInfo.getCertCode());
                                    // The pushed algorithm is the selected certificate's own code;
                                    // the name parsed from field 10 is used only in the result
                                    // handed to the SDK callback.
                                    data.setAlgorithm(selectedCert.getAlgorithm());
                                    String jsonStr = JsonUtils.getInstance().toJson(data);
                                    // The upload is authorised with the sign auth code from the
                                    // token held by YxdSDKManager.
                                    String jsonAuth = YxdSDKManager.getTokenAuth().getSignAuthCode();
                                    ApiClient.uploadCert(getActivity(), jsonAuth, 5, jsonStr, new ResultCallback() {
                                        @Override
                                        public void onError(String msg) {
                                            YxdSDKManager.getInstance().callError(msg);
                                        }

                                        @Override
                                        public void onSuccess(String uploadResponse) {
                                            BaseBean bean = JsonUtils.getInstance().fromJson(uploadResponse, BaseBean.class);
                                            // Both outcomes finish the activity; success also
                                            // hands the decoded certificate details to the SDK
                                            // callback before finishing.
                                            if (bean != null && bean.isSuccess()) {
                                                ToastUtils.showCenteredToast(getActivity(), "推送成功");
                                                DecryptionResult result = CommonUtil.getDecryptionResult(selectedCert.getUserName(), selectedCert.getCertType(), algorithm, certSplit);
                                                YxdSDKManager.getInstance().getSDKCallback(result);
                                                finish();
                                            } else {
                                                // Falls back to the raw response text when it could
                                                // not be parsed into a BaseBean.
                                                String failMsg = bean != null ? bean.getMessage() : uploadResponse;
                                                YxdSDKManager.getInstance().callError(failMsg);
                                                ToastUtils.showCenteredToast(getActivity(), failMsg);
                                                finish();
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        failAndFinish(message);
                    }
                } catch (Exception e) {
                    // A parsing failure in the download response ends the screen through
                    // failAndFinish with the exception message.
                    failAndFinish(e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens AuthTypeActivity with status 1 without waiting for a result; the seal request itself
     * is started by a tag 1 broadcast in onBroadcastResult.
     */
    private void startAuthType(boolean b) {
        Intent intent = new Intent(getActivity(), AuthTypeActivity.class);
        intent.putExtra("status", 1);
        startActivity(intent);
    }

    /**
     * Opens ChangeSignPasswordJudgeActivity; used by the forgot-password button and by the code
     * 1000 prompt.
     */
    private void startChangeSignPwd() {
        Intent intent = new Intent();
        intent.setClass(YxdMobileDeviceSealNewActivity.this, ChangeSignPasswordJudgeActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.logInfo("======================" + this.getClass().getSimpleName() + "====================");

        setContentView(LayoutRes.activityDeviceSeal);
        // The handler is created and the receiver registered before the views are set up;
        // initViews must run before initCertList because loadCertList uses the certRecyclerView
        // found there.
        this.handler = new ActivityHandler(this);
        YxdSDKManager.getInstance().addAction(AztTag.receiverDeviceSeal, this);
        initViews();
        initCertList();
    }

    private void initCertList() {
        loadCertList();
    }

    private void initViews() {
        this.certRecyclerView = findViewById(IdRes.certRecyclerView);
        loadingDialog = new Dialog(this, ResIdSetFour.resIdThird);
        DialogHelper.initDialog(this, loadingDialog);
        this.setTitleBarWithListener("印章列表", AppRes.sealIcon, 0, new android.view.View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("MobileDeviceSealFlag", false);
                // Leaves with result code 8000 and MobileDeviceSealFlag set to false.
                YxdMobileDeviceSealNewActivity.this.setResult(8000, intent);
                YxdMobileDeviceSealNewActivity.this.finish();
            }
        });
    }

    private void logSetDefKey() {
        LogUtils.logInfo("===================================setDefKey==================================");
    }

    /**
     * Maps the certificate's algorithm code to key and sign algorithm numbers: "1" gives 1 and 1,
     * "2" gives 0 and 2, and any other code falls back to 1 and 1. So algorithm "2" calls
     * applyMobileSeal with keyAlgorithm 0 and signAlgorithm 2.
     */
    private void requestDeviceSeal() {
        int keyAlgorithm;
        int signAlgorithm;
        if (selectedCert.getAlgorithm().equals("1")) {
            keyAlgorithm = 1;
            signAlgorithm = 1;
        } else if (selectedCert.getAlgorithm().equals("2")) {
            keyAlgorithm = 0;
            signAlgorithm = 2;
        } else {
            keyAlgorithm = 1;
            signAlgorithm = 1;
        }
        Integer sealType = 2;
        String applyId = selectedCert.getApplyId();
        // The bizId comes from shared data here, and the same value is passed on to pushSealCert
        // with status "2".
        CertService.applyMobileSeal(getActivity(), sealType, YxdSdkMobileSSLData.getBizId(), applyId, keyAlgorithm, signAlgorithm, new ResultCallback() {
            @Override
            public void onError(String msg) {
                failAndFinish(msg);
            }

            @Override
            public void onSuccess(String data) {
                BaseBean bean = JsonUtils.getInstance().fromJson(data, BaseBean.class);
                if (bean != null && bean.isSuccess()) {
                    LogUtils.logInfo("设备印章申请成功");
                    pushSealCert(YxdSdkMobileSSLData.getBizId(), "2");
                } else {
                    failAndFinish(bean != null ? bean.getMessage() : data);
                }
            }
        });
    }

    /**
     * Prompt shown for reply code 1000; confirming opens the change-password check screen, and
     * cancelling only closes the prompt.
     */
    private void showAlert(String message) {
        new AlertDialog.Builder(this).setTitle("提示").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startChangeSignPwd();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    private void requestPermissions() {
        // RxPermissions emits true only when all four permissions are granted. On Android 11 and
        // later, all-files access is also required; its result comes back through onActivityResult
        // with permissionRequestCode, which starts AuthTypeActivity if access was granted.
        RxPermissions.getInstance(getActivity()).request(
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                if (granted) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if (!Environment.isExternalStorageManager()) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                            intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                            startActivityForResult(intent, permissionRequestCode);
                            return;
                        }
                    }
                    startAuthType(true);
                } else {
                    ToastUtils.showToast(getActivity(), "禁止此权限无法读取到PDF文档，请在设置中对本App开放权限");
                }
            }
        });
    }

    /**
     * Builds a password dialog that back presses and outside touches cannot dismiss; it closes
     * only through cancel, forgot-password or a completed entry.
     */
    private void showPsdDialog() {
        psdDialog = new AlertDialog.Builder(this).create();
        // An AlertDialog without a text-editable view gets a window flag that keeps the soft
        // keyboard away; setting an EditText first avoids that flag before the content is replaced
        // by the password layout.
        EditText editText = new EditText(this);
        psdDialog.setView(editText);
        psdDialog.show();
        psdDialog.setCancelable(false);
        Window window = psdDialog.getWindow();
        // Replacing the content after show() keeps AlertDialog from installing its own layout over
        // it; the findViewById calls below depend on this layout.
        window.setContentView(LayoutRes.dialogSignPwd);
        psdInputView = psdDialog.getWindow().findViewById(IdRes.psdInputView);
        // The keyboard is opened 300 ms later on a Timer thread, giving the window time to appear;
        // the task cancels the timer after its single run so the thread ends.
        final Timer timer = new Timer();
        TimerTask taskChangeBG = new TimerTask() {
            @Override
            public void run() {
                showKeyboard(psdInputView);
                timer.cancel();
            }
        };
        timer.schedule(taskChangeBG, 300);
        View viewById = psdDialog.getWindow().findViewById(IdRes.cancelButton);
        viewById.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                psdDialog.dismiss();
            }
        });
        psdInputView.setOnCompleteListener(new PayPsdInputView.PasswordCompleteListener() {
            @Override
            public void onComplete(String pwd) {
                // The dialog closes before verification starts, and verifySignPwd sends the
                // entered password straight to the server.
                psdDialog.dismiss();
                verifySignPwd(pwd);
            }
        });
        View viewById1 = psdDialog.getWindow().findViewById(IdRes.forgetPwdButton);
        viewById1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                psdDialog.dismiss();
                startChangeSignPwd();
            }
        });
    }

    /**
     * loginInfo is filled by loadUserInfo, which starts in onResume; until its reply arrives, a
     * tap only shows a retry message.
     */
    public void checkSignPwd(boolean setKey) {
        if (loginInfo == null) {
            ToastUtils.showCenteredToast(getActivity(), "获取用户签章密码接口异常，请返回重试！");
            return;
        }
        signPwdRequired = setKey;
        // For "0" the user is sent to set a password and the flow stops; coming back triggers
        // onResume and a fresh loadUserInfo.
        if (loginInfo.getHaveSignPwd().equals("0")) {
            ToastUtils.showCenteredToast(getActivity(), "请先设置签章密码");
            Intent intent = new Intent();
            intent.setClass(getActivity(), ChangeSignPasswordActivity.class);
            getActivity().startActivity(intent);
        } else {
            // A cached password is verified directly and skips the dialog; if it fails,
            // certPwdCache is cleared and the last verified password is restored.
            if (!StringUtil.isEmpty(YxdSdkMobileSSLData.getCertPwd())) {
                verifySignPwd(YxdSdkMobileSSLData.getCertPwd());
            } else {
                showPsdDialog();
            }
        }
    }

    /**
     * Errors are only logged and leave loginInfo as it was; a successful reply replaces it and is
     * also shared through YxdSDKManager.
     */
    public synchronized void loadUserInfo() {
        CertService.queryUserInfo(this, new ResultCallback() {
            @Override
            public void onError(String msg) {
                LogUtils.logInfo("getUserInfo:" + msg);
            }

            @Override
            public void onSuccess(String data) {
                BaseResultBean bean = JsonUtils.getInstance().fromJson(data, BaseResultBean.class);
                if (bean != null && bean.isSuccess() && bean.getData() != null) {
                    // The data object is turned into a string and parsed a second time into
                    // LoginSuccessInfo.
                    String infoData = bean.getData().toString();
                    loginInfo = JsonUtils.getInstance().fromJson(infoData, LoginSuccessInfo.class);
                    if (loginInfo != null) {
                        YxdSDKManager.setUserInfo(loginInfo);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the adapter from the shared encrypted certificate list on each call; singleSelect
     * sets whether items can be selected.
     */
    public void loadCertList() {
        List<EncryptCertBean> certs = YxdSdkMobileSSLData.getEncryptlist();
        certAdapter = new CertAdapter(this, certs);
        certRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        certAdapter.setSelectable(singleSelect);
        certRecyclerView.setAdapter(certAdapter);

        certAdapter.setListener(new CertAdapter.OnCertClickListener() {
            @Override
            public void onCertAction(View view, EncryptCertBean cert, int status) {
                selectedCert = cert;
                // Only status 1 acts. A certificate with a cert code already exists and goes to
                // the password path; one without goes through fetchDn, then permissions and
                // AuthTypeActivity.
                if (status == 1) {
                    if (!StringUtil.isEmpty(selectedCert.getCertCode())) {
                        checkSignPwd(false);
                    } else {
                        fetchDn(selectedCert.getApplyId(), new DnCallback() {
                            @Override
                            public void onSuccess(String applyId) {
                                requestPermissions();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Called from the Timer thread in showPsdDialog, so the focus and keyboard calls are posted to
     * the UI thread; a null view is ignored.
     */
    public void showKeyboard(final PayPsdInputView v) {
        if (v != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    v.setFocusable(true);
                    v.setFocusableInTouchMode(true);
                    v.requestFocus();
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(v, 0);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == finishRequestCode && resultCode == finishRequestCode) {
            finish();
        } else if (requestCode == permissionRequestCode) {
            // The settings screen is launched only on Android 11 and later, so the check is
            // limited to those versions; refusing the permission ends the screen with an error.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    startAuthType(true);
                } else {
                    failAndFinish("存储权限获取失败");
                }
            }
        }
    }

    @Override
    public void onBroadcastResult(int tag, String description, boolean success) {
        LogUtils.logInfo(" onBroadcastResult ...type:" + tag);
        if (!success) {
            ToastUtils.showCenteredToast(getActivity(), description);
            return;
        }
        switch (tag) {
            case 1:
                requestDeviceSeal();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the broadcast receiver so YxdSDKManager no longer calls into this activity,
        // closes the tip dialog, and drops queued handler messages.
        super.onDestroy();
        YxdSDKManager.getInstance().romeveAction(AztTag.receiverDeviceSeal);
        pendingPwd = "";
        dismissLoadingDialog();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // User info is reloaded on every resume, so coming back from the password screens picks up
        // a newly set sign password.
        loadUserInfo();
    }


}
