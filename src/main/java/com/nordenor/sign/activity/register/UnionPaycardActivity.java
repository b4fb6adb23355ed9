/*
 * Collects a user's name, masked ID number, bank card number and phone plus an SMS code, then
 * submits them for bank-card identity verification. The name and ID come from intent extras when
 * approveTo is set, or else from the saved login info. Submitting runs a chain: checkValideCode
 * checks the code, and only on status "0000" is the card request sent. That request's method and
 * the screen that follows depend on findSignPs. Every response handler treats "9999" by calling
 * getrelogin and shows the server's msg for other statuses.
 */
package com.nordenor.sign.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nordenor.sign.R;
import com.nordenor.sign.activity.setting.ChangeSignPasswordActivity;
import com.nordenor.sign.base.BaseActivity;
import com.nordenor.sign.data.BackDate;
import com.fenmevo.sdk.bean.LoginSuccessInfo;
import com.nordenor.sign.tool.AES;
import com.nordenor.sign.tool.BtnClikTimeUtil;
import com.nordenor.sign.tool.HttpSender;
import com.nordenor.sign.tool.OnHttpResListener;
import azt.com.tools.ToastTool;
import com.nordenor.sign.tool.UpdateCountTime;
import com.nordenor.sign.tool.YqtSharedPreferencesTools;
import com.nordenor.sign.tool.gsonUtil;
import com.nordenor.sign.view.ClearEditText;

import org.ebookdroid.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class UnionPaycardActivity extends BaseActivity implements View.OnClickListener {

    private ClearEditText register_code_edittext;
    private TextView register_code_text_btn;
    private Button unionpaycard_btn;
    private LoginSuccessInfo loginSuccessInfo;
    private TextView unionpaycard_name_ev;
    private TextView unionpaycard_code_ev;
    private ClearEditText unionpaycard_card_ev;
    private ClearEditText unionpaycard_phone_ev;
    private boolean approveTo = false;//人识别认证引导
    private boolean findSignPs = false;//找回签名密码
    /**
     * Holds the full unmasked ID number; the on-screen code field shows only a masked form, so
     * onClick reads this field instead of the view.
     */
    private String idcard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unionpaycard);
        initView();
    }

    /**
     * Saved login info is parsed here, before initData runs, because initData reads its cell phone
     * on both branches and its name and ID on the normal branch.
     */
    private void initView() {
        initTitleIcon("银联卡认证", R.drawable.yqt_back_arrow, 0);
        initTitleText("", "人脸认证");
        String loginInfo = YqtSharedPreferencesTools.getsaveLogininfo(this);
        loginSuccessInfo = gsonUtil.getInstance().json2Bean(loginInfo, LoginSuccessInfo.class);
        unionpaycard_name_ev = findBaseViewById(R.id.unionpaycard_name_ev);
        unionpaycard_code_ev = findBaseViewById(R.id.unionpaycard_code_ev);
        unionpaycard_card_ev = findBaseViewById(R.id.unionpaycard_card_ev);
        unionpaycard_phone_ev = findBaseViewById(R.id.unionpaycard_phone_ev);
        register_code_edittext = findBaseViewById(R.id.register_code_edittext);
        register_code_text_btn = findBaseViewById(R.id.register_code_text_btn);
        unionpaycard_btn = findBaseViewById(R.id.unionpaycard_btn);

        register_code_text_btn.setOnClickListener(this);
        unionpaycard_btn.setOnClickListener(this);
        // add is inherited from BaseActivity; its clicks reach the app_add_click case in onClick.
        add.setOnClickListener(this);
        initData();
    }

    /**
     * Must run before any click, since onClick trims idcard and would fail while it is still null.
     */
    private void initData() {
        approveTo = getIntent().getBooleanExtra("approveTo", false);
        findSignPs = getIntent().getBooleanExtra("findSignPs", false);
        if (approveTo) {//来自人识别认证引导
            idcard = getIntent().getStringExtra("IdCard");
            unionpaycard_name_ev.setText(getIntent().getStringExtra("name"));
        } else {//来自正常流程
            // Stored name and ID are passed through Xmlread.getFromBASE64StringUtf before display,
            // while the approveTo branch uses the extras as given.
            idcard = Xmlread.getFromBASE64StringUtf(loginSuccessInfo.getIdCard());
            unionpaycard_name_ev.setText(Xmlread.getFromBASE64StringUtf(loginSuccessInfo.getName()));
        }
        // Needs at least 14 characters or substring throws; an 18-character ID shows its first 6
        // and last 4 characters around eight asterisks.
        unionpaycard_code_ev.setText(idcard.substring(0, 6) + "********" + idcard.substring(14));
        // The phone always comes from the saved login info, even when approveTo supplies the name
        // and ID.
        unionpaycard_phone_ev.setText(loginSuccessInfo.getCellPhone());
    }

    @Override
    public void onClick(View v) {

        // All five values are read on every click, even for cases that use only some of them.
        String name = unionpaycard_name_ev.getText().toString().trim();
        String idcord = idcard.trim();
        String bankcord = unionpaycard_card_ev.getText().toString().trim();
        String phone = unionpaycard_phone_ev.getText().toString().trim();
        String code = register_code_edittext.getText().toString().trim();
        switch (v.getId()) {
            case R.id.register_code_text_btn:
                getVerifi(phone);

                break;
            case R.id.unionpaycard_btn:
                // The chain starts only when BtnClikTimeUtil.isFastClick() returns true and
                // checkinfo finds every field filled.
                if (BtnClikTimeUtil.isFastClick() && checkinfo(name, idcord, bankcord, phone, code)) {
                    verifiCheck(name, idcord, bankcord, phone, code);
                }

                break;
            case R.id.app_add_click:
                Intent intent=new Intent();
                intent.setClass(this,AuthentiPayActivity.class);
                intent.putExtra("IdCard", idcord);
                intent.putExtra("name",   name);
                intent.putExtra("findSignPs", findSignPs);
                startActivity(intent);
                // Finishing here means Back from AuthentiPayActivity does not return to this
                // screen; the unmasked ID and findSignPs are handed on.
                finish();
                break;
        }
    }

    /**
     * Checks in a fixed order and stops at the first empty value with one toast; only emptiness is
     * tested, not format or length.
     */
    private boolean checkinfo(String name, String idcord, String bankcord, String phone, String code) {
        if (TextUtils.isEmpty(name)) {
            ToastTool.showToast(this, "手机号码不能为空");
            return false;
        }
        if (TextUtils.isEmpty(idcord)) {
            ToastTool.showToast(this, "身份证号码不能为空");
            return false;
        }
        if (TextUtils.isEmpty(bankcord)) {
            ToastTool.showToast(this, "银行卡不能为空");
            return false;
        }
        if (TextUtils.isEmpty(phone)) {
            ToastTool.showToast(this, "手机号不能为空");
            return false;
        }
        if (TextUtils.isEmpty(code)) {
            ToastTool.showToast(this, "验证码不能为空");
            return false;
        }
        return true;
    }

    /**
     * Builds a {method, req} envelope, passes the whole envelope through
     * Xmlread.getFromBASE64ByteEncode and POSTs it; codeType "3" matches verifiCheck so the code
     * sent here is the one checked there.
     */
    private void getVerifi(String phone) {
        try {
            JSONObject josns = new JSONObject();
            JSONObject josn = new JSONObject();
            josns.put("method", "sendSMS");
            josn.put("loginName", Xmlread.getFromBASE64ByteEncode(phone));
            josn.put("codeType", "3");
            josns.put("req", josn);
            String url = "https://uums.portal.example/Mobile/callingInterface";
            HttpSender httpSender = new HttpSender(url, "银联卡认证", Xmlread.getFromBASE64ByteEncode(josns.toString()), this, new OnHttpResListener() {

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonorinin = new JSONObject(result);
                        if (jsonorinin.getString("status").equals("0000")) {
                            ToastTool.showToast(UnionPaycardActivity.this, "已发送验证码");
                            // The countdown on the code button starts only after the server
                            // confirms the send, not when the button is tapped.
                            UpdateCountTime mtime = new UpdateCountTime(UnionPaycardActivity.this, register_code_text_btn);
                            mtime.startTime();
                        } else if (jsonorinin.getString("status").equals("9999")) {
                            getrelogin(UnionPaycardActivity.this);
                        } else {
                            ToastTool.showToast(UnionPaycardActivity.this, jsonorinin.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastTool.showToast(UnionPaycardActivity.this, "访问异常");
                    }
                }

                @Override
                public void onFinished(String name) {

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }
            });
            httpSender.send(HttpSender.HttpMode.Post);
        } catch (JSONException e) {
            // A JSONException while building the body is only logged and no request is sent.
            e.printStackTrace();
        }

    }

    /**
     * Only status "0000" moves on to verifiUnionCard, which receives the same five values
     * unchanged.
     */
    private void verifiCheck(final String name, final String idcord, final String bankcord, final String phone, final String code) {
        try {
            JSONObject josns = new JSONObject();
            JSONObject josn = new JSONObject();
            josns.put("method", "checkValideCode");
            josn.put("loginName", Xmlread.getFromBASE64ByteEncode(phone));//手机号
            josn.put("valideCode", code);//验证码
            josn.put("codeType", "3");
            josns.put("req", josn);
            String url = "https://uums.portal.example/Mobile/callingInterface";
            HttpSender httpSender = new HttpSender(url, "银联卡认证", Xmlread.getFromBASE64ByteEncode(josns.toString()), this, new OnHttpResListener() {

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonorinin = new JSONObject(result);
                        if (jsonorinin.getString("status").equals("0000")) {
                            verifiUnionCard(name, idcord, bankcord, phone, code);
                        } else if (jsonorinin.getString("status").equals("9999")) {
                            getrelogin(UnionPaycardActivity.this);
                        } else {
                            ToastTool.showToast(UnionPaycardActivity.this, jsonorinin.getString("msg"));
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                        ToastTool.showToast(UnionPaycardActivity.this, "访问异常");
                    }
                }

                @Override
                public void onFinished(String name) {

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }
            });
            httpSender.send(HttpSender.HttpMode.Post);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastTool.showToast(UnionPaycardActivity.this, "访问异常");
        }

    }

    /**
     * Sends the token through AES.jiami with the user id, and unlike the SMS steps puts idCardNum,
     * accountNo and bankpreMobile into req as they are, passing only name through the encoder.
     */
    private void verifiUnionCard(final String name, String idcord, String bankcord, final String phone, String code) {
        String token = YqtSharedPreferencesTools.getToken(this);
        JSONObject job = new JSONObject();
        JSONObject req = new JSONObject();
        try {
            job.put("token", AES.jiami(token));
            if (findSignPs) {
                // With findSignPs the request uses unionpayCardValidate; otherwise it uses
                // cardCheck.
                job.put("method", "unionpayCardValidate");//找回密码
            } else
                job.put("method", "cardCheck");
            job.put("userId", YqtSharedPreferencesTools.getUserId(this));
            req.put("name", Xmlread.getFromBASE64ByteEncode(name));
            req.put("idCardNum", idcord);
            req.put("accountNo", bankcord);
            req.put("bankpreMobile", phone);
            job.put("req", req);
        } catch (JSONException e) {

            e.printStackTrace();
        }
        HttpSender httpSender = new HttpSender("https://uums.portal.example/Mobile/callingInterface", "银联卡认证", Xmlread.getFromBASE64ByteEncode(job.toString()), this, new OnHttpResListener() {

            @Override
            public void onSuccess(String result) {
                // This response is mapped to BackDate by gson rather than read as a JSONObject
                // like the two earlier steps.
                BackDate backdate = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                String msg = backdate.getMsg();

                String status = backdate.getStatus();
                if ("0000".equals(status)) {
                    // With findSignPs the user goes to ChangeSignPasswordActivity with findSignPs
                    // true, and this screen closes; otherwise getLogin is called with the success
                    // text.
                    if (findSignPs){
                        Intent mintent = new Intent();
                        mintent.setClass(UnionPaycardActivity.this, ChangeSignPasswordActivity.class);
                        mintent.putExtra("findSignPs", true);
                        startActivity(mintent);
                        finish();
                    }else getLogin(UnionPaycardActivity.this, "认证成功");
                } else if ("9999".equals(status)) {
                    getrelogin(UnionPaycardActivity.this);
                } else ToastTool.showToast(UnionPaycardActivity.this, msg);
            }

            @Override
            public void onFinished(String name) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
        });

        httpSender.send(HttpSender.HttpMode.Post);

    }
}
