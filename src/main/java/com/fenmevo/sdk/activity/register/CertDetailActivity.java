/*
 * Shows a certificate's details and drives the decryption of a protected document with that
 * certificate's key. Intent extras supply the certificate bean and an encrypted key, and
 * EasySignSafetyAPI.certInfo fills the detail fields. Tapping decrypt and confirming leads down
 * one of two paths. If the bean has a cert code, the signing password is verified and the returned
 * biz id is used. Otherwise the DN is fetched, permissions are requested, and AuthTypeActivity
 * runs with status 3; a successful status 3 broadcast then resumes with the stored biz id. Both
 * paths end in requestSealApply, which downloads the key half, decrypts it, pushes it as type 7,
 * and reports the certificate number. onResume reloads loginInfo, which the password check depends
 * on.
 */
package com.fenmevo.sdk.activity.register;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import azt.com.aztmobilesslsdk.EasySignSafetyAPI;
import azt.com.mobile_interface.CertInfoResult;
import com.fenmevo.sdk.common.Base64Utils;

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
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.Timer;
import java.util.TimerTask;

import app.seal.cert.ApiClient;
import app.seal.cert.AppRes;
import app.seal.cert.CertService;
import app.seal.cert.IdRes;
import app.seal.cert.LayoutRes;

import app.util.CryptoUtils;
import app.util.JsonUtils;
import app.util.LogUtils;
import app.util.SignUtils;
import app.util.StringUtil;
import app.util.ToastUtils;

import callback.ResultCallback;

import rx.functions.Action1;

/**
 * 查看印章详情页
 */
public class CertDetailActivity extends YXDBaseActivity implements View.OnClickListener, YxdSDKManager.AztBroadcastCall {
    /**
     * Detail fields filled from the certInfo parse; certNumberText is read again later for the
     * final decryption result.
     */
    private TextView titleText, certNumberText, issuerText, ownerText, certTypeText, algorithmText, validFromText, validToText, userNameText;
    private Button decryptButton;
    private EncryptCertBean certBean;
    private boolean isDecrypt;
    private LoginSuccessInfo loginInfo;
    /**
     * Created fresh by each showPwdInputDialog call.
     */
    PayPsdInputView pwdInput;
    AlertDialog pwdDialog;
    /**
     * Holds the last password the server accepted; it stays null until one passes. On a failure
     * the cached SDK password is reset to this value.
     */
    private String certPwd;
    /**
     * Cleared on verification failures.
     */
    public String tempCertPwd;
    /**
     * Encrypted key taken from the intent and used by decryptPrivateHalf to recover the private
     * half.
     */
    private String encryptKey;
    /**
     * Request code for the Android 11+ all-files-access settings page; its result is handled in
     * onActivityResult.
     */
    private int manageStorageRequestCode = 111;
    private int exitRequestCode = 222;

    /**
     * Decrypts the private key half in layers. It decrypts the string with CryptoUtils, decodes
     * the Base64/GBK text, then decrypts with encryptKey through the SDK. Algorithm "2" uses the
     * SM2 call with string arguments; any other value uses the RSA call with both inputs
     * Base64-decoded to bytes. It reads YxdSdkMobileSSLData.signCertInfo, so the caller must set
     * that field first.
     */
    private String decryptPrivateHalf(String encryptPrivatePart, String encryptKey) {
        String encodeString = CryptoUtils.decryptString(encryptPrivatePart);
        String privateResult = CryptoUtils.decodeBase64Gbk(encodeString);
        if (YxdSdkMobileSSLData.signCertInfo.getAlgorithm().equals("2")) {
            return YxdSDKManager.getInstance().UKDecryptDataSM2Key(privateResult, encryptKey);
        } else {
            byte[] decryptData = Base64Utils.getFromBASE64Byte(privateResult);
            byte[] encryptData = Base64Utils.getFromBASE64Byte(encryptKey);
            return YxdSDKManager.getInstance().UKDecryptDataRSAKey(decryptData, encryptData);
        }
    }

    /**
     * 提交密码 校验密码、 申请证书 、下载证书、解密证书并推送给第三方APP
     *
     * @param pwd
     */
    private void verifySignPwd(final String pwd) {
        // The password is encrypted and added before signing, so the signature covers signPwd. The
        // sign field is then added last.
        JSONObject jsonObject = CertService.buildUserVerityParams();
        String pwdSing = CryptoUtils.encryptString(pwd);
        jsonObject.put("signPwd", pwdSing);
        String sign = SignUtils.signJson(jsonObject);
        jsonObject.put("sign", sign);
        String url = BaseData.getVeritySignPwdURL();
        CertService.postRequest(this, url, "校验签章密码", jsonObject, new ResultCallback() {
            @Override
            public void onError(String msg) {
                // A network error clears the temporary password and resets the cached one to the
                // last accepted value, so a wrong cached password is not retried.
                tempCertPwd = "";
                YxdSdkMobileSSLData.setCertPwd(certPwd);
                Toast.makeText(getActivity(), "onError-->" + msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) {
                DataSouceBean resultBean = JsonUtils.getInstance().fromJson(result, DataSouceBean.class);
                String msg = resultBean.getMessage();
                // Code "1000" opens a dialog whose OK button leads to the reset-password flow.
                // Code "10000" uses showResetPasswordDialog. Any other code falls to the success
                // check.
                if (resultBean.getCode().equals("1000")) {
                    showMessageDialog(msg);
                } else if (resultBean.getCode().equals("10000")) {
                    showResetPasswordDialog(msg);
                } else {
                    if (resultBean.isSuccess()) {
                        // Remembers the accepted password. The response data is the biz id, and
                        // "1" marks the password path in the download request.
                        certPwd = pwd;
                        requestSealApply(resultBean.getData(), "1");
                    } else {
                        tempCertPwd = "";
                        YxdSdkMobileSSLData.setCertPwd(certPwd);
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * 请求解密推送数据
     */
    private void requestSealApply(String bizId, String sealCert) {
        // Downloads the certificate data for this application's apply id with type 2, using the
        // biz id and path marker from the caller. Every failure ends in failAndFinish.
        String applyId = certBean.getApplyId();
        CertService.downloadCertSimple(this, 2, bizId, applyId, sealCert, new ResultCallback() {
            @Override
            public void onError(String msg) {
                failAndFinish(msg);
            }

            @Override
            public void onSuccess(String result) {
                BaseBean resultBean = JsonUtils.getInstance().fromJson(result, BaseBean.class);
                String msg = resultBean.getMessage();
                try {
                    if (resultBean.isSuccess()) {
                        // The body is parsed again with org.json to get "data" as a raw JSON
                        // string for the YXDMobileSignSomeBean mapping.
                        org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                        String json = jsonObject.getString("data");
                        YXDMobileSignSomeBean yxdMobileSignSomeBean = JsonUtils.getInstance().fromJson(json, YXDMobileSignSomeBean.class);
                        // Must be stored before decryptPrivateHalf, which picks the algorithm from
                        // this shared field.
                        YxdSdkMobileSSLData.signCertInfo = yxdMobileSignSomeBean;
                        String decryptPrivatePart = yxdMobileSignSomeBean.getPrivateHalf();
                        String decryptData = decryptPrivateHalf(decryptPrivatePart, encryptKey);
                        // An empty decryption result stops the flow with 解密内容为空 instead of pushing
                        // nothing.
                        if (!StringUtil.isEmpty(decryptData)) {
                            PushData pushData = new PushData();
                            pushData.setDecryptKey(decryptData);
                            String data = JsonUtils.getInstance().toJson(pushData);
                            String signAuthCode = YxdSDKManager.getTokenAuth().getSignAuthCode();
                            /**
                             * 采用统一方式来进行数据推送
                             * 参数一 第三方授权code
                             * 参数二 type , 7 即为智能解密推送结果
                             * 参数三 data 为需要推送的秘文
                             */
                            ApiClient.pushData(getActivity(), signAuthCode, 7, data, new ResultCallback() {
                                @Override
                                public void onError(String error) {
                                    failAndFinish(error);
                                    finish();
                                }

                                @Override
                                public void onSuccess(String result) {
                                    // The callback gets only the certificate number, read from the
                                    // field filled by the certInfo parse; it is empty if that
                                    // parse did not succeed. Otherwise the server message goes to
                                    // callError, or the raw response when it cannot be parsed. The
                                    // page closes either way.
                                    BaseBean baseBean = JsonUtils.getInstance().fromJson(result, BaseBean.class);
                                    if (baseBean != null && baseBean.isSuccess()) {
                                        /***
                                         * 此处回调解密结果
                                         */
                                        DecryptionResult decryptionResult = new DecryptionResult();
                                        decryptionResult.setCertNumber(certNumberText.getText().toString());
                                        YxdSDKManager.getInstance().getSDKCallback(decryptionResult);
                                    } else {
                                        YxdSDKManager.getInstance().callError(baseBean != null ? baseBean.getMessage() : result);
                                    }
                                    finish();
                                }
                            });
                        } else {
                            failAndFinish("解密内容为空");
                        }
                    } else {
                        failAndFinish(msg);
                    }
                } catch (Exception e) {
                    // A parse failure or missing "data" key in the try block ends the flow with
                    // the exception message.
                    failAndFinish(e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * "跳转到重置签章密码流程
     */
    private void gotoChangeSignPwd() {
        Intent intent = new Intent();
        intent.setClass(CertDetailActivity.this, ChangeSignPasswordJudgeActivity.class);
        startActivity(intent);
    }

    private void initIntentData() {
        // Extras are read before initView, which dereferences certBean immediately.
        isDecrypt = getIntent().getBooleanExtra("isDecryp", false);
        certBean = (EncryptCertBean) getIntent().getSerializableExtra("databean");
        encryptKey = getIntent().getStringExtra("encryptKey");
        setTitleBarWithListener("查看印章详情", AppRes.title_bar_icon, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        userNameText = (TextView) findView(IdRes.user_name_text);
        decryptButton = (Button) findView(IdRes.decrypt_button);
        titleText = (TextView) findView(IdRes.info_text);
        ownerText = (TextView) findView(IdRes.owner_text);
        certTypeText = (TextView) findView(IdRes.cert_type_text);
        algorithmText = (TextView) findView(IdRes.algorithm_text);
        issuerText = (TextView) findView(IdRes.issuer_text);
        certNumberText = (TextView) findView(IdRes.cert_number_text);
        validFromText = (TextView) findView(IdRes.valid_from_text);
        validToText = (TextView) findView(IdRes.valid_to_text);
        findView(IdRes.decrypt_button).setOnClickListener(this);
        userNameText.setText(certBean.getUserName());
        titleText.setText(certBean.getUserName() + "证书");
        // Cert type "0" gets one label and any other value gets 个人.
        certTypeText.setText(certBean.getCertType().equals("0") ? "即构" : "个人");
        if (isDecrypt) {
            // The decrypt flag only changes the button text; the click handler is the same either
            // way.
            decryptButton.setText("解密");
        }
        EasySignSafetyAPI.certInfo(certBean.getCertData(), 0, new CertInfoResult() {
            @Override
            public void getResult(String code, String msg, String data) {
                if (code.equals("0000")) {
                    // The bracket pattern is a character class, so every single '|' is a separator
                    // and runs of pipes produce empty entries. Indexes 0, 2, 6, 8 and 10 are read
                    // from that split, and index 10 must parse as an int for the algorithm label.
                    // Any code other than "0000" leaves the fields unset.
                    String[] certInfo = data.split("[||||]");
                    certNumberText.setText(certInfo[0]);
                    issuerText.setText(certInfo[2]);
                    ownerText.setText(CommonUtil.getOwner(certInfo));
                    validFromText.setText(certInfo[6]);
                    validToText.setText(certInfo[8]);
                    algorithmText.setText(CommonUtil.getAlgorithmInfo(Integer.parseInt(certInfo[10])));
                }
            }
        });
    }

    /**
     * 跳转 意愿认证页面，用于认证
     */
    private void gotoAuthType() {
        Intent intent = new Intent(getActivity(), AuthTypeActivity.class);
        // Status 3 is the value onBroadcastResult acts on to resume decryption.
        intent.putExtra("status", 3);
        startActivity(intent);
    }


    /**
     * 已有证书编码时校验签章密码，
     * 否则获取DN后申请权限并跳转意愿认证。
     */
    private void startDecryptFlow() {
        // With a cert code, the password path supplies the biz id. Without one, the DN fetch
        // result itself is ignored; only its success moves on to permissions and face or card
        // authentication.
        if (!StringUtil.isEmpty(certBean.getCertCode())) {
            checkSignPassword(false);
        } else {
            fetchDn(certBean.getApplyId(), new DnCallback() {
                @Override
                public void onSuccess(String dn) {
                    requestPermissions();
                }
            });
        }
    }

    private void showDecryptConfirm() {
        // Not cancelable, so the user must choose confirm or cancel.
        new AlertDialog.Builder(getActivity())
                .setTitle("提示")
                .setMessage("确定解密当前的招标文件？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startDecryptFlow();
                    }

                }).setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false).show();
    }

    /**
     * 展示错误对话方法
     *
     * @param msg
     */
    private void showMessageDialog(String msg) {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gotoChangeSignPwd();
                    }

                }).setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    @SuppressLint("CheckResult")
    private void requestPermissions() {
        // RxPermissions emits true here only when all four permissions are granted. On Android 11
        // and later, broad storage access also needs the all-files setting. If it is missing, the
        // settings page opens and onActivityResult continues the flow.
        RxPermissions.getInstance(getActivity()).request(
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            //适配 Android 版本 11
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                // 检查是否已经授权
                                if (!Environment.isExternalStorageManager()) {
                                    // 如果没有授权，则请求授权
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                    intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                                    startActivityForResult(intent, manageStorageRequestCode);
                                    return;
                                }
                            }
                            gotoAuthType();
                        } else {
                            failAndFinish("禁止此权限无法读取到PDF文档，请在设置中对本App开放权限");
                        }
                    }
                });
    }

    private void showPwdInputDialog() {

        // The throwaway EditText makes AlertDialog treat the window as able to take text input, so
        // the soft keyboard can appear. show() must come before the custom layout is set into the
        // window.
        pwdDialog = new AlertDialog.Builder(this).create();
        pwdDialog.setView(new EditText(this));
        pwdDialog.show();
        pwdDialog.setCancelable(false);
        Window window = pwdDialog.getWindow();
        pwdDialog.getWindow().setContentView(LayoutRes.dialog_pwd_input);
        pwdInput = pwdDialog.getWindow().findViewById(IdRes.pwd_input);
        //延迟300 毫秒 唤起键盘
        final Timer timer = new Timer();
        // A TimerTask runs off the UI thread, so showKeyboard posts its work through
        // runOnUiThread. The timer cancels itself after its single run.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                showKeyboard(pwdInput);
                timer.cancel();
            }
        }, 300);
        View cancelView = window.findViewById(IdRes.cancel_view);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwdDialog.dismiss();
            }
        });
        // Fires once the full password is entered. The dialog closes before verification starts.
        pwdInput.setOnCompleteListener(new PayPsdInputView.PasswordCompleteListener() {
            @Override
            public void onComplete(String psd_num) {
                pwdDialog.dismiss();
                verifySignPwd(psd_num);
            }
        });
        (window.findViewById(IdRes.forget_pwd_view)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwdDialog.dismiss();
                gotoChangeSignPwd();
            }
        });
    }

    /**
     * 1、检查是否已设置签章密码
     * 2、验证签章密码的正确性，合法性
     */
    public void checkSignPassword(boolean isRandomStart) {
        // loginInfo is null until loadUserInfo's first successful response, so a quick tap or a
        // failed load stops here.
        if (loginInfo == null) {
            ToastUtils.showCenteredToast(getActivity(), "获取用户签章密码接口异常，请返回重试！");
            return;
        }
        String havePsd = loginInfo.getHaveSignPwd();
        // A value of "0" means no signing password exists yet, so the set-password page opens.
        // onResume reloads the flag on return.
        if (havePsd.equals("0")) {
            ToastUtils.showCenteredToast(getActivity(), "请先设置签章密码");
            Intent postpaidService = new Intent();
            postpaidService.setClass(getActivity(), ChangeSignPasswordActivity.class);
            getActivity().startActivity(postpaidService);

            return;
        }
        // A cached password skips the dialog and is verified straight away.
        if (!StringUtil.isEmpty(YxdSdkMobileSSLData.getCertPwd())) {
            verifySignPwd(YxdSdkMobileSSLData.getCertPwd());
        } else {
            showPwdInputDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so the password flag is current after returning from the
        // password pages.
        loadUserInfo();
    }


    public void loadUserInfo() {
        // Errors are ignored; loginInfo keeps its previous value, which may be null.
        CertService.queryUserInfo(this, new ResultCallback() {
            @Override
            public void onError(String msg) {
            }

            @Override
            public void onSuccess(String result) {
                BaseResultBean resultBean = JsonUtils.getInstance().fromJson(result, BaseResultBean.class);
                if (resultBean != null && resultBean.isSuccess()) {
                    if (resultBean.getData() != null) {
                        String json = resultBean.getData().toString();
                        loginInfo = JsonUtils.getInstance().fromJson(json, LoginSuccessInfo.class);
                        if (loginInfo != null) {
                            YxdSDKManager.setUserInfo(loginInfo);
                        }
                    }
                }
            }
        });
    }

    /**
     * 唤醒键盘
     */
    public void showKeyboard(PayPsdInputView payPsdInputView) {
        if (payPsdInputView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    payPsdInputView.setFocusable(true);
                    payPsdInputView.setFocusableInTouchMode(true);
                    payPsdInputView.requestFocus();
                    InputMethodManager imeManager = (InputMethodManager) payPsdInputView.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imeManager.showSoftInput(payPsdInputView, 0);

                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_cert_detail);
        // Registers for SDK broadcasts under this tag. onDestroy removes the registration.
        YxdSDKManager.getInstance().addAction(AztTag.receiverDeviceSeal, this);
        initIntentData();
        initView();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.decrypt_button) {
            showDecryptConfirm();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes only when both the request code and the result code equal exitRequestCode.
        if (requestCode == exitRequestCode && resultCode == exitRequestCode) {
            finish();
        } else if (requestCode == manageStorageRequestCode) {
            //适配 Android 版本 11
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // 检查是否已经授权
                if (Environment.isExternalStorageManager()) {
                    gotoAuthType();
                } else {
                    failAndFinish("存储权限获取失败");
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the broadcast action added in onCreate.
        YxdSDKManager.getInstance().romeveAction(AztTag.receiverDeviceSeal);
    }


    @Override
    public void onBroadcastResult(int status, String token, boolean isSucess) {
        LogUtils.logInfo(" onBroadcastResult ...type:" + status);
        // On success only status 3 is handled, resuming with the biz id that the face flow stored
        // and "2" marking the authentication path. Other statuses are ignored. On failure, the
        // token argument carries the error text and is shown.
        if (isSucess) {
            switch (status) {
                case 3:
                    requestSealApply(YxdSdkMobileSSLData.getBizId(), "2");
                    break;
            }
        } else {
            ToastUtils.showCenteredToast(getActivity(), token);
        }
    }
}
