/*
 * Lets the user pick how to confirm their identity, then reports the outcome back through the SDK.
 * The caller passes a status code in the intent. onCreate wires the two option rows and the submit
 * button, and submitAuth branches on the chosen authType. The face path gets a biz id from the
 * server, stores it in YxdSdkMobileSSLData, runs the face check and queries its result. It then
 * reports a user token or an error through YxdSDKManager.sendReceiver, tagged with the same
 * status, and closes. The bank-card path hands the status to UnionPaycardActivity and closes when
 * that page returns result code 1.
 */
package com.fenmevo.sdk.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import azt.com.tools.ToastTool;

import com.fenmevo.sdk.activity.YXDBaseActivity;
import com.fenmevo.sdk.activity.web.AgreementActivity;
import com.fenmevo.sdk.bean.BaseBean;
import com.fenmevo.sdk.bean.BaseResultBean;
import com.fenmevo.sdk.bean.BizIdBean;
import com.fenmevo.sdk.bean.TokenBean;
import com.fenmevo.sdk.common.YxdSDKManager;
import com.fenmevo.sdk.data.YxdSdkMobileSSLData;

import app.seal.cert.AppRes;
import app.seal.cert.CertService;
import app.seal.cert.IdRes;
import app.seal.cert.LayoutRes;

import app.util.FaceVerifyUtils;
import app.util.JsonUtils;
import app.util.LogUtils;
import app.util.StringUtil;
import app.util.ToastUtils;

import callback.ResultCallback;

/**
 * @description：授权选择页
 */
public class AuthTypeActivity extends YXDBaseActivity implements View.OnClickListener {

    private LinearLayout unionPayOptionLayout, faceOptionLayout;
    private TextView authInfoText;
    private CheckBox agreementCheckBox;
    /**
     * Chosen option: 1 is face, 2 is bank card. It starts at 1, so submitting without tapping a
     * row takes the face path, even though no row is highlighted yet.
     */
    private int authType = 1;
    /**
     * Status supplied by the caller and read in initData, defaulting to 0. It is attached to every
     * sendReceiver report and forwarded to the bank-card page.
     */
    private int status;

    /**
     * Chains three asynchronous steps and hands the final server response to callback unchanged.
     * It first requests a willingness-auth biz id for the token holder's name, then runs the face
     * check, then queries the face result with that biz id. A failure at any step goes to
     * callback.onError instead.
     */
    private void faceAuth(ResultCallback callback) {
        LogUtils.logInfo("=========================开始刷脸认证1=========================");
        CertService.requestWillingAuthByToken(AuthTypeActivity.this, YxdSDKManager.getTokenAuth().getName(), new ResultCallback() {
            @Override
            public void onError(String msg) {
                callback.onError(msg);
            }

            @Override
            public void onSuccess(String data) {
                BizIdBean bizIdBean = JsonUtils.getInstance().fromJson(data, BizIdBean.class);
                if (bizIdBean != null && bizIdBean.isCodeSuccess()) {
                    // The biz id goes into shared SDK data rather than a local variable. The
                    // result query below reads it back from there, and CertDetailActivity later
                    // reuses it after a status 3 success.
                    YxdSdkMobileSSLData.setBizId(bizIdBean.getData().getBizId());
                    FaceVerifyUtils.startFaceVerify(getActivity(), new FaceVerifyUtils.FaceCallback() {
                        @Override
                        public void getResult(boolean succeed, String sname, String message) {
                            LogUtils.logInfo("faceAddToAuth result 1:" + (succeed ? "==============刷脸成功===========" : "刷脸失败"));
                            if (succeed) {
                                // Passes the caller's callback straight through, so submitAuth's
                                // onSuccess receives the raw face-result response.
                                CertService.queryFaceAuthResult(getActivity(), message, YxdSdkMobileSSLData.getBizId(), callback);
                            } else {
                                // On face failure, the sname value is what the user sees as the
                                // error text.
                                callback.onError(sname);
                            }
                        }
                    });
                } else  callback.onError(bizIdBean != null ? bizIdBean.getMessage() : "数据异常");
            }
        });
    }

    /**
     * 提交授权
     */
    private void submitAuth() {
        // Agreement consent is checked before either option runs.
        if (!agreementCheckBox.isChecked()) {
            ToastTool.showToast(this, "请先阅读并勾选同意协议");
            return;
        }
        if (authType == 1) {
            /***
             *  就实名为选择意愿人脸认证
             */
            faceAuth(new ResultCallback() {
                @Override
                public void onError(String msg) {
                    ToastTool.showToast(getActivity(), msg);
                }

                @Override
                public void onSuccess(String result) {
                    LogUtils.logInfo("=======getFaceToken status===:" + status);
                    /**
                     * 人脸识别认证成功返回之后 进行相关业务
                     */
                    switch (status) {
                        //TODO 如果需要其他扩展，请复制当前判断，调用指定接口即可
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            // Only statuses 1 to 4 are handled here. Any other status, including
                            // the default 0, leaves the switch without reporting anything or
                            // closing the page. The first element from parseCodeMessage is
                            // compared with "200" to decide whether the body is read as a result
                            // or as an error.
                            String[] strings = CertService.parseCodeMessage(result);
                            if (strings[0].equals("200")) {
                                BaseResultBean resultBean = JsonUtils.getInstance().fromJson(result, BaseResultBean.class);
                                if (resultBean != null && resultBean.isSuccess()) {
                                    //成功
                                    if (resultBean.getData() != null) {
                                        // The data object is turned back into a string and parsed
                                        // again as a TokenBean. Only a non-empty user token counts
                                        // as success; anything else is reported as a failure with
                                        // 数据异常.
                                        TokenBean dataTokenBean = JsonUtils.getInstance().fromJson(resultBean.getData().toString(), TokenBean.class);
                                        if (dataTokenBean != null && !StringUtil.isEmpty(dataTokenBean.getUserToken())) {
                                            YxdSDKManager.getInstance().sendReceiver(getActivity(), status, dataTokenBean.getUserToken(), true);
                                            finish();
                                            return;
                                        }
                                    }
                                    YxdSDKManager.getInstance().sendReceiver(getActivity(), status, "数据异常", false);
                                    finish();
                                }
                            } else {
                                BaseBean resultBean = JsonUtils.getInstance().fromJson(result, BaseBean.class);
                                String errorMsg = resultBean.getMessage();
                                // Code 1008 replaces the server message with a prompt saying the
                                // face did not match.
                                if (resultBean.getCode().equals("1008")) {
                                    errorMsg = "当前人脸认证不匹配，请重新认证";
                                }
                                YxdSDKManager.getInstance().sendReceiver(getActivity(), status, errorMsg, false);
                            }
                            // Runs after either branch. When a "200" body is not a success,
                            // nothing is reported, but the page still closes.
                            finish();
                            break;
                    }
                }
            });
        } else if (authType == 2) {
            Intent intent = new Intent(getActivity(), UnionPaycardActivity.class);
            intent.putExtra("status", status);
            // Request code 1 is matched in onActivityResult. The status extra gives the card page
            // the same value this page received.
            startActivityForResult(intent, 1);
        } else {
            ToastUtils.showCenteredToast(this, "请选择认证方式");
        }
    }

    private void initData() {
        // Falls back to 0 when the caller sent no status.
        status = getIntent().getIntExtra("status", 0);
        LogUtils.logInfo("==============initData status=======:" + status);
        String idCard = YxdSDKManager.getTokenAuth().getIdCard();
        authInfoText.setText("认证信息：" + YxdSDKManager.getTokenAuth().getName() + "（" + idCard + "）");
    }

    private void initView() {
        setTitleBar("选择意愿认证方式", AppRes.title_bar_icon, 0);
        authInfoText = (TextView) findView(IdRes.info_text);
        faceOptionLayout = (LinearLayout) findView(IdRes.face_option_layout);
        unionPayOptionLayout = (LinearLayout) findView(IdRes.union_pay_option_layout);
        agreementCheckBox = findViewById(IdRes.agreement_check);
        findView(IdRes.submit_button).setOnClickListener(this);
        faceOptionLayout.setOnClickListener(this);
        unionPayOptionLayout.setOnClickListener(this);
        // Must run after the view lookups because it writes into authInfoText.
        initData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_auth_type);
        initView();
    }

    /**
     * 选择认证
     *
     * @param type
     */
    private void selectAuthType(int type) {
        // Stores the choice and moves the selected background onto the tapped row, resetting the
        // other row.
        authType = type;
        if (type == 1) {
            faceOptionLayout.setBackground(getDrawable(AppRes.option_selected_bg));
            unionPayOptionLayout.setBackground(getDrawable(AppRes.option_normal_bg));
        } else if (type == 2) {
            faceOptionLayout.setBackground(getDrawable(AppRes.option_normal_bg));
            unionPayOptionLayout.setBackground(getDrawable(AppRes.option_selected_bg));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.logInfo("onActivityResult: requestCode:" + requestCode + " resultCode:" + resultCode);
        // Closes only when the card page answers request 1 with result code 1. Any other outcome
        // leaves this page open so the user can try again.
        if (requestCode == 1 && resultCode == 1) {
            finish();
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.face_option_layout) {
            selectAuthType(1);
        } else if (v.getId() == IdRes.union_pay_option_layout) {
            selectAuthType(2);
        } else if (v.getId() == IdRes.submit_button) {
            //提交授权
            submitAuth();
        }
    }

    /**
     * 点击隐私说明告知书
     */
    public void onPrivacyInfo(View view) {
        // Opens the agreement page with state "1" and the authorization-agreement title as extras.
        Intent intent = new Intent();
        intent.setClass(this, AgreementActivity.class);
        String statrPrivacy = "1";
        intent.putExtra("state", statrPrivacy);
        intent.putExtra("title", "个人信息处理授权协议");
        startActivity(intent);
    }


}
