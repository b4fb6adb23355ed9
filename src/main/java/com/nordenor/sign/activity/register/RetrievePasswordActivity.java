/*
 * Runs the first half of password recovery: it proves the user holds an account through a
 * verification code, then hands off to RegisterNextActivity in reset mode. The isPhone flag is
 * flipped by the title's right-hand text. It picks between a phone form and an email form, and
 * onClick and verifiCheck both read it. In phone mode the code button first asks the server
 * whether the login exists (goNext), and only on status "0002" requests an SMS (getVerifi); in
 * email mode it requests an email code directly. On submit, verifiCheck sends the login and code.
 * On "0000" it starts RegisterNextActivity with type "2" and the login as "phone", then finishes.
 */
package com.nordenor.sign.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenor.sign.R;
import com.nordenor.sign.base.BaseActivity;
import com.nordenor.sign.tool.BtnClikTimeUtil;
import com.nordenor.sign.tool.HttpSender;
import com.nordenor.sign.tool.InfoCheckUtil;
import com.nordenor.sign.tool.OnHttpResListener;
import azt.com.tools.ToastTool;
import com.nordenor.sign.tool.UpdateCountTime;
import com.nordenor.sign.view.ClearEditText;

import org.ebookdroid.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class RetrievePasswordActivity extends BaseActivity implements View.OnClickListener {


    private Button retrieve_btn;
    private TextView retrieve_code_btn;
    private ClearEditText retrieve_name_ev;
    private ClearEditText retrieve_email_ev;
    private ClearEditText retrieve_code_ev;

    /**
     * Only one of these containers is visible at a time; the toggle in onClick swaps them together
     * with isPhone.
     */
    private LinearLayout emailLin, phoneLin;

    /**
     * Starts true, matching the title texts set in initView, which are the same texts the toggle
     * sets when switching back to phone mode.
     */
    private Boolean isPhone = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.retrieve_pwd_activity);
        initView();
        initData();
    }

    private void initView() {
        initTitleIcon("个人用户", R.drawable.yqt_back_arrow, 0);
        initTitleText("", "企业用户");

        retrieve_name_ev = findBaseViewById(R.id.retrieve_name_ev);
        retrieve_email_ev = findBaseViewById(R.id.retrieve_email_ev);
        retrieve_code_ev = findBaseViewById(R.id.retrieve_code_ev);
        retrieve_code_btn = findBaseViewById(R.id.retrieve_code_btn);
        retrieve_btn = findBaseViewById(R.id.retrieve_btn);
        emailLin = findBaseViewById(R.id.retrieve_email_lin);
        phoneLin = findBaseViewById(R.id.retrieve_phone_lin);

        // tv_right comes from BaseActivity; all three listeners route to onClick.
        tv_right.setOnClickListener(this);
        retrieve_code_btn.setOnClickListener(this);
        retrieve_btn.setOnClickListener(this);

    }

    /**
     * [下一步]
     */

    private void goNext() {
        //最外层json
        JSONObject outerJson = new JSONObject();
        //内层json
        JSONObject innerJson = new JSONObject();

        // Sends a checkLoginName request with the trimmed phone text passed through the Xmlread
        // helper. A JSONException while building is only logged, and the request is sent anyway.
        try {

            outerJson.put("method", "checkLoginName");
            innerJson.put("loginName", Xmlread.getFromBASE64ByteEncode(retrieve_name_ev.getText().toString().trim()));
            outerJson.put("req", innerJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpSender httpSender = new HttpSender("https://accounts.service.example/Mobile/callingInterface", "重置密码", Xmlread
                .getFromBASE64ByteEncode(outerJson.toString()), this, new OnHttpResListener() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonRes = null;
                try {
                    jsonRes = new JSONObject(result);
                    String webStatus = jsonRes.getString("status");
                    // "0003" gets a fixed message and "0002" moves on to requesting the SMS. Any
                    // other status, including "0000", shows the server's msg, so an SMS is
                    // requested only on "0002".
                    if (webStatus
                            .equals("0003")) {
                        ToastTool.showToast(RetrievePasswordActivity.this, "手机号码不存在");
                    } else if (webStatus.equals("0002")) {
                        // The field is read again when the reply arrives, so getVerifi uses the
                        // text present then, not the text validated on click.
                        getVerifi(retrieve_name_ev.getText().toString().trim());
                    } else {
                        ToastTool.showToast(RetrievePasswordActivity.this, jsonRes.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastTool.showToast(RetrievePasswordActivity.this, "访问异常");
                }
            }

            // Network errors and cancellations are not reported to the user here.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String result) {

            }
        });
        httpSender.send(HttpSender.HttpMode.Post);
    }

    /**
     * [手机接口]
     */

    private void getVerifi(String phone) {
        JSONObject outerJson;
        // Building and sending share one try, so if the JSON cannot be built no request is made.
        // codeType "2" matches the value verifiCheck sends in phone mode.
        try {
            outerJson = new JSONObject();
            JSONObject innerJson = new JSONObject();
            outerJson.put("method", "sendSMS");
            innerJson.put("loginName", Xmlread.getFromBASE64ByteEncode(phone));
            innerJson.put("codeType", "2");
            outerJson.put("req", innerJson);

            HttpSender httpSender = new HttpSender("https://accounts.service.example/Mobile/callingInterface", "重置密码", Xmlread
                    .getFromBASE64ByteEncode(outerJson.toString()), this, new OnHttpResListener() {
                @Override
                public void onSuccess(String result) {
                    JSONObject jsonRes = null;
                    try {
                        jsonRes = new JSONObject(result);
                        if (jsonRes.get("status").equals("0000")) {
                            ToastTool.showToast(RetrievePasswordActivity.this, "已发送验证码");
                            //个人验证码
                            // 获取按钮点击后的时间
                            UpdateCountTime count = new UpdateCountTime(
                                    RetrievePasswordActivity.this, retrieve_code_btn);
                            // A new UpdateCountTime is made for the code button on each successful
                            // send and started at once.
                            count.startTime();
                        } else {
                            ToastTool.showToast(RetrievePasswordActivity.this, jsonRes.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished(String result) {

                }
            });
            httpSender.send(HttpSender.HttpMode.Post);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * [邮箱接口]
     */
    private void getEmailVerifi(String email) {
        JSONObject outerJson;
        try {
            outerJson = new JSONObject();
            JSONObject innerJson = new JSONObject();
            // Same flow as getVerifi but with method sendEmailValicode and no codeType;
            // verifiCheck pairs email mode with codeType "4".
            outerJson.put("method", "sendEmailValicode");
            innerJson.put("loginName", Xmlread.getFromBASE64ByteEncode(email));
            outerJson.put("req", innerJson);

            HttpSender httpSender = new HttpSender("https://accounts.service.example/Mobile/callingInterface", "重置密码", Xmlread
                    .getFromBASE64ByteEncode(outerJson.toString()), this, new OnHttpResListener() {
                @Override
                public void onSuccess(String result) {
                    JSONObject jsonRes = null;
                    try {
                        jsonRes = new JSONObject(result);
                        if (jsonRes.get("status").equals("0000")) {
                            ToastTool.showToast(RetrievePasswordActivity.this, "已发送验证码");
                            UpdateCountTime count = new UpdateCountTime(RetrievePasswordActivity.this, retrieve_code_btn);
                            count.startTime();
                        } else {
                            ToastTool.showToast(RetrievePasswordActivity.this, jsonRes.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished(String result) {

                }
            });
            httpSender.send(HttpSender.HttpMode.Post);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retrieve_code_btn:
                // Both buttons are gated by BtnClikTimeUtil.isFastClick, and their body runs only
                // when it returns true. The title toggle is not gated.
                if (BtnClikTimeUtil.isFastClick()) {
                    if (isPhone == true) {
                        // Phone mode validates the number with InfoCheckUtil and then starts at
                        // goNext. Email mode validates the address and asks for the email code
                        // directly, without the existence check.
                        if (InfoCheckUtil.infoPersonPhoneCheck(RetrievePasswordActivity.this,
                                retrieve_name_ev.getText().toString().trim())) {
                            goNext();
                        }
                    } else {
                        String email = retrieve_email_ev.getText().toString().trim();
                        if (InfoCheckUtil.infoPersonEmailCheck(RetrievePasswordActivity.this,
                                email)) {
                            getEmailVerifi(email);
                        }

                    }
                }
                break;
            case R.id.retrieve_btn:
                if (BtnClikTimeUtil.isFastClick()) {
                    if (isPhone) {
                        // Submit only requires both fields to be non-empty. The login comes from
                        // whichever field matches isPhone, and the hidden field's text is ignored.
                        if (gotocheck(retrieve_name_ev.getText().toString().trim(), retrieve_code_ev.getText().toString().trim())) {
                            verifiCheck(retrieve_name_ev.getText().toString().trim(), retrieve_code_ev.getText().toString().trim());
                        }
                    } else {
                        if (gotocheck(retrieve_email_ev.getText().toString().trim(), retrieve_code_ev.getText().toString().trim())) {
                            verifiCheck(retrieve_email_ev.getText().toString().trim(), retrieve_code_ev.getText().toString().trim());
                        }
                    }
                }
                break;
            // The two title texts swap on each toggle, so the right-hand one always names the
            // other mode. The code field keeps whatever text it holds.
            case R.id.app_title_tv_right:
                if (isPhone) {
                    isPhone = false;
                    tv.setText("企业用户");
                    tv_right.setText("个人用户");
                    phoneLin.setVisibility(View.GONE);
                    emailLin.setVisibility(View.VISIBLE);
                } else {
                    isPhone = true;
                    tv.setText("个人用户");
                    tv_right.setText("企业用户");
                    phoneLin.setVisibility(View.VISIBLE);
                    emailLin.setVisibility(View.GONE);
                }

                break;

            default:
                break;
        }
    }

    /**
     * [检查用户名与验证码和短信的一致性]
     */
    private void verifiCheck(final String phone, String code) {

        // 最外层json
        JSONObject outerJson;
        // The code is sent as typed, while loginName goes through the Xmlread helper. codeType
        // follows isPhone at send time: "2" for phone, "4" for email.
        try {
            outerJson = new JSONObject();
            JSONObject innerJson = new JSONObject();
            outerJson.put("method", "checkValideCode");

            innerJson.put("loginName", Xmlread.getFromBASE64ByteEncode(phone));
            innerJson.put("valideCode", code);
            if (isPhone) {
                innerJson.put("codeType", "2");
            } else {
                innerJson.put("codeType", "4");
            }
            outerJson.put("req", innerJson);

            HttpSender httpSender = new HttpSender("https://accounts.service.example/Mobile/callingInterface",
                    "重置密码", Xmlread.getFromBASE64ByteEncode(outerJson.toString()), this, new OnHttpResListener() {
                @Override
                public void onSuccess(String result) {
                    JSONObject jsonRes = null;
                    try {
                        jsonRes = new JSONObject(result);
                        if (jsonRes.get("status").equals("0000")) {


                            // The raw login text, which is an email in email mode, is passed as
                            // "phone", and RegisterNextActivity sends it as loginName in its
                            // retrievePwd request. finish() takes this screen off the back stack,
                            // so Back does not return to it.
                            Intent intent = new Intent();
                            intent.setClass(RetrievePasswordActivity.this, RegisterNextActivity.class);
                            intent.putExtra("type", "2");
                            intent.putExtra("phone", phone);
                            startActivity(intent);
                            finish();
                        } else {
                            ToastTool.showToast(RetrievePasswordActivity.this,
                                    jsonRes.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastTool.showToast(RetrievePasswordActivity.this, "访问异常");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished(String result) {

                }
            });
            httpSender.send(HttpSender.HttpMode.Post);
        } catch (JSONException e1) {
            e1.printStackTrace();
            ToastTool.showToast(RetrievePasswordActivity.this, "访问异常");
        }

    }

    /**
     * [提交信息检查]
     *
     * @return
     */
    private boolean gotocheck(String phone, String code) {
        // Returns true only when both values are non-empty after the caller's trim. For example, a
        // login of only spaces becomes "" and gets the empty-account toast. Only emptiness is
        // checked here, not format.
        boolean isCheck = false;
        if (TextUtils.isEmpty(phone)) {
            ToastTool.showToast(RetrievePasswordActivity.this, "登陆账号不能为空");
        } else if (TextUtils.isEmpty(code)) {
            ToastTool.showToast(RetrievePasswordActivity.this, "验证码不能为空");
        } else {
            isCheck = true;
        }
        return isCheck;
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopTime(true);


    }

    private void initData() {
    }
}
