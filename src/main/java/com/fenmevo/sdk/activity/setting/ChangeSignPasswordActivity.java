/*
 * Lets the signed-in user set a first signing password or change an existing one. When opened with
 * the findSignPs flag, it can also start a reset by SMS. onCreate binds the views and then picks
 * the mode from the user's haveSignPwd value. onClick routes the three buttons to local validation
 * and to signed, encrypted POST requests through CertService. The SMS path sends a code, starts a
 * countdown and hands the entered code to UpdateSignPasswordActivity under request code 1; a
 * status of 1 coming back closes this screen as well.
 */
package com.fenmevo.sdk.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.fenmevo.sdk.activity.YXDBaseActivity;
import com.fenmevo.sdk.bean.BaseBean;
import com.fenmevo.sdk.bean.LoginSuccessInfo;
import com.fenmevo.sdk.common.YxdSDKManager;
import com.fenmevo.sdk.data.BaseData;
import com.fenmevo.sdk.view.ClearEditText;

import java.util.Random;

import callback.ResultCallback;
import app.seal.cert.AppRes;
import app.seal.cert.CertService;
import app.seal.cert.IdRes;
import app.seal.cert.LayoutRes;

import app.util.CountdownTimer;
import app.util.CryptoUtils;
import app.util.JsonUtils;
import app.util.NetworkUtils;
import app.util.SignUtils;
import app.util.ToastUtils;

/**
 * 修改签名密码
 */
public class ChangeSignPasswordActivity extends YXDBaseActivity implements View.OnClickListener {

    private ClearEditText originalPwdEdit, newPwdEdit, confirmPwdEdit, smsCodeEdit;
    private Button submitButton, nextButton;
    private TextView getSmsCodeView, titleText;
    private LinearLayout smsLayout, identityLayout, originalPwdLayout;
    private LoginSuccessInfo userInfo;
    /**
     * True when the user has no signing password yet (haveSignPwd is not "1"). It chooses between
     * the set and modify requests and decides whether the original password is required. It is
     * assigned only in setupPageState.
     */
    private Boolean settingNewPwd;
    /**
     * Read from the findSignPs extra. It takes effect only in modify mode, where it swaps the
     * identity layout for the SMS layout.
     */
    private boolean isFindSignPs = false;
    /**
     * Becomes true only after a successful SMS request; until then the next button refuses to move
     * on.
     */
    private boolean smsSent = false;
    /**
     * At most one countdown exists on the SMS text: releaseTimer destroys the old one before a new
     * one is made, and again in onDestroy.
     */
    private CountdownTimer countDownTimer;

    /**
     * 校验
     */
    private Boolean validateInput(Boolean settingNewPwd) {
        // Checks the fields in order and stops at the first failure, showing one toast for it. The
        // original password is required only when settingNewPwd is false. Example: new and confirm
        // both "12345" pass the empty and match checks but fail the six-character length check. In
        // modify mode, old "123456" with new and confirm "123456" pass every check up to the last
        // and are rejected as unchanged.
        Boolean isResult = true;
        String old = originalPwdEdit.getText().toString().trim();
        String repass = newPwdEdit.getText().toString().trim();
        String reRepass = confirmPwdEdit.getText().toString().trim();
        if (old.isEmpty() && !settingNewPwd) {
            isResult = false;
            ToastUtils.showToast(ChangeSignPasswordActivity.this, "原始密码不能为空");
        }
        if (isResult) {
            if (repass.isEmpty()) {
                isResult = false;
                ToastUtils.showToast(ChangeSignPasswordActivity.this, "修改密码不能为空");
            } else if (reRepass.isEmpty()) {
                isResult = false;
                ToastUtils.showToast(ChangeSignPasswordActivity.this, "确认密码不能为空");
            } else if (!repass.equals(reRepass)) {
                isResult = false;
                ToastUtils.showToast(ChangeSignPasswordActivity.this, "设置密码与确认密码需一致");
            } else if (repass.length() != 6) {
                isResult = false;
                ToastUtils.showToast(ChangeSignPasswordActivity.this, "请设置6位纯数字签章密码");
            } else if (repass.equals(old)) {
                isResult = false;
                ToastUtils.showToast(ChangeSignPasswordActivity.this, "修改密码与原始密码一致");
            }
        }
        return isResult;
    }

    /**
     * 释放定时器
     */
    private void releaseTimer() {
        // Nulling the field after destroy lets this be called more than once, from the SMS success
        // path and from onDestroy, without touching a destroyed timer.
        if (countDownTimer != null) {
            countDownTimer.destroy();
            countDownTimer = null;
        }
    }

    /**
     * 设置界面样式和参数
     */
    private void setupPageState() {
        // Needs initViews to have run, since it writes to originalPwdLayout, smsLayout,
        // identityLayout and titleText. The mode comes only from haveSignPwd: exactly "1" means a
        // password exists and the form becomes a change form. Any other value gives the first-time
        // set form with the original-password row hidden.
        userInfo = YxdSDKManager.getUserInfo();
        isFindSignPs = getIntent().getBooleanExtra("findSignPs", false);
        if (userInfo.getHaveSignPwd().equals("1")) {
            settingNewPwd = false;
            originalPwdLayout.setVisibility(View.VISIBLE);
            setTitleBar("修改签章密码", AppRes.titleBar, 0);
            setHints("", "");
            titleText.setText("新密码");
            // The reset-by-SMS view applies only when a password already exists; in set mode the
            // flag is read but has no effect.
            if (isFindSignPs) {
                smsLayout.setVisibility(View.VISIBLE);
                identityLayout.setVisibility(View.GONE);
            }
        } else {
            settingNewPwd = true;
            originalPwdLayout.setVisibility(View.GONE);
            setTitleBar("设置签章密码", AppRes.titleBar, 0);
            setHints("", "");
            titleText.setText("设置密码");
        }
    }

    private void initViews() {
        // Caches every view and wires the three clickable ones to this activity's onClick. The
        // phone label shows the token's mobile number, the same number the SMS request sends to.
        identityLayout = (LinearLayout) findView(IdRes.pwdLayout);
        smsLayout = (LinearLayout) findView(IdRes.smsLayout);
        TextView phone = (TextView) findView(IdRes.phoneText);
        phone.setText(YxdSDKManager.getTokenAuth().getMobile());
        smsCodeEdit = (ClearEditText) findView(IdRes.smsCodeEdit);
        getSmsCodeView = (TextView) findView(IdRes.getSmsCodeText);
        nextButton = (Button) findView(IdRes.nextButton);
        originalPwdLayout = (LinearLayout) findView(IdRes.originalPwdLayout);
        originalPwdEdit = (ClearEditText) findView(IdRes.originalPwdEdit);
        newPwdEdit = (ClearEditText) findView(IdRes.newPwdEdit);
        confirmPwdEdit = (ClearEditText) findView(IdRes.confirmPwdEdit);
        submitButton = (Button) findView(IdRes.submitButton);
        titleText = (TextView) findView(IdRes.pwdLabel);

        getSmsCodeView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * 设置签章密码
     */
    private void submitSetPassword(String signPwdStr) {
        // Starts from the user verification parameters and puts the same encrypted value under
        // both signPwd and confirmPwd, taken from the confirm field that validation already
        // matched against the new field.
        JSONObject jsonObject = CertService.buildUserVerityParams();
        jsonObject.put("signPwd", CryptoUtils.encryptString(signPwdStr));
        jsonObject.put("confirmPwd", CryptoUtils.encryptString(signPwdStr));
        // 生成签名
        String sign = SignUtils.signJson(jsonObject);
        // The signature is computed with every other field already in place and only then stored
        // under sign, so any added field has to be put before signJson is called.
        jsonObject.put("sign", sign);
        CertService.postRequest(ChangeSignPasswordActivity.this, BaseData.getSetSignPwdURL(),
                "设置签章密码", jsonObject, new ResultCallback() {
                    @Override
                    public void onError(String e) {
                        Toast.makeText(ChangeSignPasswordActivity.this, "onError-->" + e, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(String json) {
                        BaseBean bean = JsonUtils.getInstance().fromJson(json, BaseBean.class);
                        String message = bean.getMessage();
                        // On success the screen closes. On a server failure the response message
                        // is shown and the form stays open for another try.
                        if (bean.isSuccess()) {
                            Toast.makeText(ChangeSignPasswordActivity.this, "签章密码设置成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(ChangeSignPasswordActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 获取短信验证码
     */
    private void requestSmsCode() {
        // Builds its own parameter set instead of the user verification parameters: app id,
        // current time in milliseconds, a random nonce from 0 to 999999 as a string, and the
        // token's mobile number as the target.
        JSONObject jsonObject = new JSONObject();
        // 固定值
        jsonObject.put("version", "1.0");
        jsonObject.put("appId", YxdSDKManager.getInstance().getAppId());
        jsonObject.put("timestamp", System.currentTimeMillis());
        jsonObject.put("nonce", "" + new Random().nextInt(1000000));
        jsonObject.put("sendTo", YxdSDKManager.getTokenAuth().getMobile());
        // 生成签名
        String sign = SignUtils.signJson(jsonObject);
        jsonObject.put("sign", sign);
        CertService.postRequest(ChangeSignPasswordActivity.this, BaseData.getSmsCodeUrl(),
                "短信验证码", jsonObject, new ResultCallback() {
                    @Override
                    public void onError(String e) {
                        Toast.makeText(ChangeSignPasswordActivity.this, "onError-->" + e, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(String json) {
                        BaseBean bean = JsonUtils.getInstance().fromJson(json, BaseBean.class);
                        String message = bean.getMessage();
                        if (bean.isSuccess()) {
                            Toast.makeText(ChangeSignPasswordActivity.this, "短信验证码成功", Toast.LENGTH_SHORT).show();
                            smsCodeEdit.requestFocus();
                            // Any running countdown is destroyed before the new one starts on the
                            // SMS text view, so repeated successful requests never leave two
                            // timers driving the same view. smsSent then unlocks the next button.
                            releaseTimer();
                            countDownTimer = new CountdownTimer(getActivity(), getSmsCodeView);
                            countDownTimer.start();
                            smsSent = true;
                        } else {
                            Toast.makeText(ChangeSignPasswordActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 修改签章密码
     */
    private void submitModifyPassword(String oldPwd, String newPwd) {
        // Sends the old and new passwords, each encrypted separately, on top of the user
        // verification parameters. It is signed the same way as the set request.
        JSONObject jsonObject = CertService.buildUserVerityParams();
        jsonObject.put("signPwd", CryptoUtils.encryptString(newPwd));
        jsonObject.put("oldSignPwd", CryptoUtils.encryptString(oldPwd));
        // 生成签名
        String sign = SignUtils.signJson(jsonObject);
        jsonObject.put("sign", sign);
        CertService.postRequest(ChangeSignPasswordActivity.this, BaseData.getModifySignPwdURL(),
                "修改签章密码", jsonObject, new ResultCallback() {
                    @Override
                    public void onError(String e) {
                        Toast.makeText(ChangeSignPasswordActivity.this, "onError-->" + e, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(String json) {
                        BaseBean bean = JsonUtils.getInstance().fromJson(json, BaseBean.class);
                        String message = bean.getMessage();
                        if (bean.isSuccess()) {
                            Toast.makeText(ChangeSignPasswordActivity.this, "签章密码修改成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(ChangeSignPasswordActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the SMS reset screen. When it returns RESULT_OK with status 1, the
        // reset succeeded, so this screen closes too. Any other result code leaves the screen open
        // without reading data.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                int status = data.getIntExtra("status", 0);
                if (status == 1) {
                    finish();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // Every branch first requires a network; without one the click does nothing further here.
        int viewId = view.getId();
        if (viewId == IdRes.submitButton) {
            if (!NetworkUtils.isNetworkAvailable()) {
                return;
            }
            if (!validateInput(settingNewPwd)) {
                return;
            }

            // After validation the confirm field equals the new field, so its text serves as the
            // new password in both requests.
            if (settingNewPwd) {
                submitSetPassword(confirmPwdEdit.getText().toString().trim());
            } else {
                submitModifyPassword(originalPwdEdit.getText().toString().trim(), confirmPwdEdit.getText().toString().trim());
            }
        } else if (viewId == IdRes.nextButton) {
            // 下一步
            if (!NetworkUtils.isNetworkAvailable()) {
                return;
            }
            // The code is checked only for emptiness here. It travels as the smsCode extra to the
            // next screen, which sends it with the new password.
            if (!smsSent) {
                ToastUtils.showToast(getActivity(), "还未获取验证码");
                return;
            }

            if (TextUtils.isEmpty(smsCodeEdit.getText().toString().trim())) {
                ToastUtils.showToast(getActivity(), "验证码不能为空");
            } else {
                Intent intent = new Intent(ChangeSignPasswordActivity.this, UpdateSignPasswordActivity.class);
                intent.putExtra("smsCode", smsCodeEdit.getText().toString().trim());
                startActivityForResult(intent, 1);
            }
        } else if (viewId == IdRes.getSmsCodeText) {
            // 获取验证码
            if (!NetworkUtils.isNetworkAvailable()) {
                return;
            }
            requestSmsCode();
        }
    }

    @Override
    protected void onDestroy() {
        // Releasing the timer here stops a countdown from outliving the screen it updates.
        super.onDestroy();
        releaseTimer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before setupPageState, which reads the views it assigns.
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.changeSignPassword);
        initViews();
        setupPageState();
    }
}
