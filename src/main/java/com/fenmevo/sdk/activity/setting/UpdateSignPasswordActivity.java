/*
 * Second step of the SMS reset. It takes the verification code passed in the smsCode extra and
 * collects a new six-character signing password on the same layout as ChangeSignPasswordActivity,
 * then sends both in a signed request. It hides the SMS and original-password rows and shows only
 * the password row. On success it returns RESULT_OK with status 1, which the calling screen treats
 * as a signal to close as well.
 */
package com.fenmevo.sdk.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.fenmevo.sdk.activity.YXDBaseActivity;
import com.fenmevo.sdk.bean.BaseBean;
import com.fenmevo.sdk.data.BaseData;
import com.fenmevo.sdk.view.ClearEditText;

import callback.ResultCallback;
import app.seal.cert.AppRes;
import app.seal.cert.CertService;
import app.seal.cert.IdRes;
import app.seal.cert.LayoutRes;

import app.util.CryptoUtils;
import app.util.JsonUtils;
import app.util.NetworkUtils;
import app.util.SignUtils;
import app.util.ToastUtils;

/**
 * 更新签名密码
 */
public class UpdateSignPasswordActivity extends YXDBaseActivity implements View.OnClickListener {

    /**
     * Read once from the launching intent in initData; it is null if the extra is absent and is
     * sent as is.
     */
    private String smsCode;
    private ClearEditText newPwdEdit, confirmPwdEdit;
    private Button submitButton;
    /**
     * The first screen's view ids are reused; formLayout holds the originalPwdLayout row.
     */
    private LinearLayout smsLayout, pwdLayout, formLayout;

    /**
     * 效验
     */
    private boolean isInputValid() {
        // Same checks as the first screen's validation without the original-password rules: both
        // fields non-empty, equal and six characters long. The first failure shows its toast and
        // later checks are skipped.
        String repass = newPwdEdit.getText().toString().trim();
        String reRepass = confirmPwdEdit.getText().toString().trim();
        Boolean isResult = true;
        if (repass.isEmpty()) {
            isResult = false;
            ToastUtils.showToast(UpdateSignPasswordActivity.this, "修改密码不能为空");
        } else if (reRepass.isEmpty()) {
            isResult = false;
            ToastUtils.showToast(UpdateSignPasswordActivity.this, "确认密码不能为空");
        } else if (!repass.equals(reRepass)) {
            isResult = false;
            ToastUtils.showToast(UpdateSignPasswordActivity.this, "设置密码与确认密码需一致");
        } else if (repass.length() != 6) {
            isResult = false;
            ToastUtils.showToast(UpdateSignPasswordActivity.this, "请设置6位纯数字签章密码");
        }
        return isResult;
    }

    private void initData() {
        // Needs initViews first, since it changes the visibility of the cached layouts.
        smsCode = getIntent().getStringExtra("smsCode");
        setTitleBar("设置新签署密码", AppRes.titleBar, 0);
        smsLayout.setVisibility(View.GONE);
        pwdLayout.setVisibility(View.VISIBLE);
        formLayout.setVisibility(View.GONE);
    }

    /**
     * 初始化组件
     */
    private void initViews() {
        pwdLayout = (LinearLayout) findView(IdRes.pwdLayout);
        smsLayout = (LinearLayout) findView(IdRes.smsLayout);
        formLayout = (LinearLayout) findView(IdRes.originalPwdLayout);
        newPwdEdit = (ClearEditText) findView(IdRes.newPwdEdit);
        confirmPwdEdit = (ClearEditText) findView(IdRes.confirmPwdEdit);
        submitButton = (Button) findView(IdRes.submitButton);
        submitButton.setOnClickListener(this);
    }

    private void submitResetPassword(String signPwdStr) {
        // The SMS code replaces the old password as proof of identity. The password is encrypted,
        // the code is sent as plain text, and the signature is added last over the other fields.
        JSONObject jsonObject = CertService.buildUserVerityParams();
        jsonObject.put("signPwd", CryptoUtils.encryptString(signPwdStr));
        jsonObject.put("smsCode", smsCode);
        // 生成签名
        String sign = SignUtils.signJson(jsonObject);
        jsonObject.put("sign", sign);
        CertService.postRequest(UpdateSignPasswordActivity.this, BaseData.getFindSignPwdURL(),
                "重新设置签章密码", jsonObject, new ResultCallback() {
                    @Override
                    public void onError(String e) {
                        Toast.makeText(UpdateSignPasswordActivity.this, "onError-->" + e, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(String json) {
                        BaseBean bean = JsonUtils.getInstance().fromJson(json, BaseBean.class);
                        String message = bean.getMessage();
                        // Status 1 under RESULT_OK is what the caller checks for request code 1 to
                        // close itself after this screen finishes.
                        if (bean.isSuccess()) {
                            Toast.makeText(UpdateSignPasswordActivity.this, "重新设置签章密码成功", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            intent.putExtra("status", 1);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            Toast.makeText(UpdateSignPasswordActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == IdRes.submitButton) {
            if (!NetworkUtils.isNetworkAvailable()) {
                return;
            }
            if (!isInputValid()) {
                return;
            }
            // After validation both fields are equal, so the new field's text is the password
            // sent.
            submitResetPassword(newPwdEdit.getText().toString().trim());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.changeSignPassword);
        initViews();
        initData();
    }
}
