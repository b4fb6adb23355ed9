/*
 * Runs a bank-card identity check in two steps: it sends the card and phone number to CertService
 * to get an SMS code, then submits that code to get the check result. The send step stores a
 * business id in YxdSdkMobileSSLData, and the verify step reads it back from there. Submit is
 * blocked until a send has succeeded on this screen. The "status" intent extra decides how the
 * reply is parsed. The outcome goes to YxdSDKManager.sendReceiver before the screen closes with
 * result code 1.
 */
package com.fenmevo.sdk.activity.register;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import azt.com.tools.InfoCheckUtils;
import azt.com.tools.ToastTool;

import com.fenmevo.sdk.activity.YXDBaseActivity;
import com.fenmevo.sdk.bean.BaseBean;
import com.fenmevo.sdk.bean.BaseResultBean;
import com.fenmevo.sdk.bean.BizIdBean;
import com.fenmevo.sdk.bean.TokenBean;
import com.fenmevo.sdk.common.YxdSDKManager;
import com.fenmevo.sdk.data.YxdSdkMobileSSLData;
import com.fenmevo.sdk.view.ClearEditText;

import app.seal.cert.AppRes;
import app.seal.cert.CertService;
import app.seal.cert.IdRes;
import app.seal.cert.LayoutRes;

import app.util.CountdownTimer;
import app.util.JsonUtils;
import app.util.NetworkUtils;
import app.util.StringUtil;
import app.util.ToastUtils;

import callback.ResultCallback;

public class UnionPaycardActivity extends YXDBaseActivity implements View.OnClickListener {

    private boolean approveTo = false;
    private boolean findSignPs = false;
    /**
     * Set only after a send request succeeds, and never cleared, so later sends are not needed
     * before a retry of submit.
     */
    private boolean smsSent = false;
    private String idCard;
    private ClearEditText smsCodeInput;
    private Button submitButton;
    private TextView sendSmsCodeView;
    /**
     * Read from the "status" intent extra with default 0; verifySmsCode handles only 1 and 2, so
     * any other value makes a successful reply do nothing.
     */
    private int status;
    private TextView nameView;
    private TextView idCardView;
    private ClearEditText bankCardInput;
    private ClearEditText phoneInput;

    /**
     * Checks the fields in a fixed order; the first empty one shows its toast and stops the check,
     * so at most one toast appears.
     */
    private boolean checkInputs(String name, String idCard, String bankCardNumber, String phoneNumber, String smsCode) {
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showCenteredToast(this, "手机号码不能为空");
            return false;
        }
        if (TextUtils.isEmpty(idCard)) {
            ToastUtils.showCenteredToast(this, "身份证号码不能为空");
            return false;
        }
        if (TextUtils.isEmpty(bankCardNumber)) {
            ToastUtils.showCenteredToast(this, "银行卡不能为空");
            return false;
        }
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtils.showCenteredToast(this, "手机号不能为空");
            return false;
        }
        if (TextUtils.isEmpty(smsCode)) {
            ToastUtils.showCenteredToast(this, "验证码不能为空");
            return false;
        }
        return true;
    }

    private void verifySmsCode() {
        String smsCode = smsCodeInput.getText().toString().trim();
        // The business id is the one the last successful sendSmsCode stored, which the smsSent
        // check in onClick requires.
        CertService.querySmsAuthResult(getActivity(), smsCode, YxdSdkMobileSSLData.getBizId(), new ResultCallback() {
            @Override
            public void onSuccess(String back) {
                BaseBean pmsBackBean;
                boolean isSuccess;
                switch (status) {
                    case 1:
                        // A reply that does not parse leaves isSuccess false and the message
                        // empty, yet it is still reported before the screen closes.
                        pmsBackBean = JsonUtils.getInstance().fromJson(back, BaseBean.class);
                        isSuccess = false;
                        String message = "";
                        if (pmsBackBean != null) {
                            isSuccess = pmsBackBean.isSuccess();
                        }
                        if (isSuccess) {
                            // the user token the check gave, which the signing screen applies for its certificate with
                            BaseResultBean passed = JsonUtils.getInstance().fromJson(back, BaseResultBean.class);
                            message = ((TokenBean) JsonUtils.getInstance().fromJson(passed.getData().toString(), TokenBean.class)).getUserToken();
                        } else if (pmsBackBean != null) {
                            message = pmsBackBean.getMessage();
                        }
                        // In case 1 the outcome is reported and the screen closes whether the
                        // check passed or failed.
                        YxdSDKManager.getInstance().sendReceiver(getActivity(), status, message, isSuccess);
                        finishWithResult();
                        break;
                    case 2:
                        // In case 2 the token is read only when parseCodeMessage's first element
                        // is "200", the reply is a success, and its data holds a non-empty user
                        // token.
                        String[] userData = CertService.parseCodeMessage(back);
                        if (userData[0].equals("200")) {
                            BaseResultBean baseResult = JsonUtils.getInstance().fromJson(back, BaseResultBean.class);
                            if (baseResult != null && baseResult.isSuccess() && baseResult.getData() != null) {
                                TokenBean memberBaseVo = JsonUtils.getInstance().fromJson(baseResult.getData().toString(), TokenBean.class);
                                if (memberBaseVo != null && !StringUtil.isEmpty(memberBaseVo.getUserToken())) {
                                    YxdSDKManager.getInstance().sendReceiver(getActivity(), status, memberBaseVo.getUserToken(), true);
                                    finishWithResult();
                                    return;
                                }
                            }
                        }
                        // Unlike case 1, a failure here is reported but the screen stays open, so
                        // the user can submit again.
                        YxdSDKManager.getInstance().sendReceiver(getActivity(), status, "认证失败", false);
                        break;
                }
            }

            @Override
            public void onError(String errorMessage) {
                // A transport error closes the screen without calling sendReceiver, so no outcome
                // is reported.
                finishWithResult();
            }
        });
    }

    private void sendSmsCode() {
        // The identity sent is the name held by the token auth object, not the text in nameView.
        String identity = YxdSDKManager.getTokenAuth().getName();
        String phoneNumber = phoneInput.getText().toString().trim();
        String bankCardNumber = bankCardInput.getText().toString().trim();

        CertService.requestWillingAuth(this, identity, phoneNumber, bankCardNumber, new ResultCallback() {
            @Override
            public void onSuccess(String back) {
                BizIdBean result = JsonUtils.getInstance().fromJson(back, BizIdBean.class);
                if (result != null && result.isCodeSuccess()) {
                    // Stored outside this activity so verifySmsCode can read it, and a later send
                    // replaces it.
                    YxdSdkMobileSSLData.setBizId(result.getData().getBizId());
                    Toast.makeText(getActivity(), "短信验证码成功", Toast.LENGTH_SHORT).show();
                    smsCodeInput.requestFocus();
                    // The countdown is started on the send view itself, after the focus moves to
                    // the code field.
                    new CountdownTimer(getActivity(), sendSmsCodeView).start();
                    smsSent = true;
                } else {
                    // If the reply did not parse, a fixed failure text is shown instead of the
                    // server message.
                    ToastTool.showToast(getActivity(), result != null ? result.getMessage() : "短信验证码发送失败");
                }
            }

            @Override
            public void onError(String errorMessage) {
                ToastTool.showToast(getActivity(), "Load onError" + errorMessage);
            }
        });
    }

    private void fillUserInfo() {
        idCard = YxdSDKManager.getTokenAuth().getIdCard();
        approveTo = getIntent().getBooleanExtra("approveTo", false);
        findSignPs = getIntent().getBooleanExtra("findSignPs", false);
        nameView.setText(YxdSDKManager.getTokenAuth().getName());
        // Only an 18-character id is masked: 6 leading characters, 8 stars for positions 6 to 13,
        // then substring(14) keeps the last 4, so the length stays 18. For example,
        // 110101199001011234 is shown as 110101********1234.
        if (!InfoCheckUtils.checkEmpty(idCard) && idCard.length() == 18) {
            idCardView.setText(idCard.substring(0, 6) + "********" + idCard.substring(14));
        } else {
            idCardView.setText(idCard);
        }
    }

    private void initViews() {
        setTitleBar("银联卡认证", AppRes.titleBankCardAuth, 0);
        nameView = (TextView) findView(IdRes.nameText);
        idCardView = (TextView) findView(IdRes.idCardText);
        bankCardInput = (ClearEditText) findView(IdRes.bankCardInput);
        phoneInput = (ClearEditText) findView(IdRes.phoneInput);
        smsCodeInput = (ClearEditText) findView(IdRes.smsCodeInput);
        sendSmsCodeView = (TextView) findView(IdRes.sendSmsCodeButton);
        submitButton = (Button) findView(IdRes.submitButton);
        sendSmsCodeView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // rightContainer comes from the base activity; its clicks reach onClick, which acts only
        // on the two known ids.
        rightContainer.setOnClickListener(this);
        fillUserInfo();
    }

    private void finishWithResult() {
        // Result code 1 is set on every close path here, pass or fail.
        setResult(1);
        finish();
    }

    @Override
    public void onClick(View v) {
        String name = nameView.getText().toString().trim();
        // A null idCard becomes an empty string, so checkInputs reports it as empty instead of
        // throwing.
        String idCard = this.idCard == null ? "" : this.idCard.trim();
        String bankCardNumber = bankCardInput.getText().toString().trim();
        String phoneNumber = phoneInput.getText().toString().trim();
        String smsCode = smsCodeInput.getText().toString().trim();
        // Ids other than the send and submit buttons fall through both branches and do nothing.
        int id = v.getId();
        if (id == IdRes.sendSmsCodeButton) {
            sendSmsCode();
        } else if (id == IdRes.submitButton) {
            if (!smsSent) {
                ToastUtils.showCenteredToast(getActivity(), "请先发送验证码");
                return;
            }
            // The network check runs first; checkInputs, and so its toasts, run only when a
            // network is available.
            if (NetworkUtils.isNetworkAvailable() && checkInputs(name, idCard, bankCardNumber, phoneNumber, smsCode)) {
                verifySmsCode();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutRes.activityUnionPaycard);
        status = getIntent().getIntExtra("status", 0);
        // The views are looked up after setContentView, because findView needs the layout in
        // place.
        initViews();
    }
}
