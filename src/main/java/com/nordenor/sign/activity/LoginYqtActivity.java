/*
 * Runs the sign-in screen: it fills in a saved account, shows a one-time agreement dialog, and on
 * resume hands off to LockActivity when a gesture hash is stored. Both ways to log in go through
 * getLogin, which requests five permissions and calls toLogin only when every one is granted. The
 * login button uses type 0 with the typed fields, and a lock result of 1 uses type 1 with the
 * stored values. toLogin builds a JSON request, Base64-encodes it and posts it with HttpSender. A
 * "0000" status stores the token, user id and response data, sets BaseData.isLogin and opens
 * MainActivity.
 */
package com.nordenor.sign.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.nordenor.autolayout.AutoLayoutActivity;
import com.nordenor.sign.R;
import com.nordenor.sign.activity.homePage.MainActivity;
import com.nordenor.sign.activity.lock.LockActivity;
import com.nordenor.sign.activity.register.AgreementActivity;
import com.nordenor.sign.activity.register.RegiserAgreement;
import com.nordenor.sign.activity.register.RegisterActivity;
import com.nordenor.sign.activity.register.RetrievePasswordActivity;
import com.nordenor.sign.base.BaseData;
import com.nordenor.sign.data.BackDate;
import com.fenmevo.sdk.bean.LoginSuccessInfo;
import com.nordenor.sign.tool.AES;
import com.nordenor.sign.tool.BtnClikTimeUtil;
import com.nordenor.sign.tool.HttpSender;
import com.nordenor.sign.tool.OnHttpResListener;
import azt.com.tools.ToastTool;
import com.nordenor.sign.tool.YqtSharedPreferencesTools;
import com.nordenor.sign.tool.gsonUtil;
import com.nordenor.sign.view.ClearEditText;

import java.util.List;

import org.ebookdroid.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class LoginYqtActivity extends AutoLayoutActivity implements View.OnClickListener {
    private Button loginBtn;
    private TextView registerBtn, agreementTv, privacyTv, find_pwd_tv;
    private ClearEditText login_account_edittext, login_password_edittext;
    private ImageView showpwd;
    private HttpSender sender;
    private CheckBox agreementCheck;
    private LinearLayout otherRelat;
    private AlertView agreementHintAlert;//用户协议、隐私政策弹窗

    /**
     * True while the password is masked. Each tap on the eye icon flips it and swaps the input
     * type and icon to match.
     */
    boolean flag = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yqt_login_activity_2);
        initView();
        initDate();
    }

    private void initDate() {
        //第一次进入时提示用户协议与隐私政策
        if(YqtSharedPreferencesTools.getFirstMarkWithAgreement(this)){
            agreementHintAlert = new AlertView("服务协议和隐私政策", "请您务必审慎阅读、充分理解“用户协议”和“隐私政策”各条款。" +
                    "\n您可点击界面下方《用户协议》和《隐私政策》进行阅读了解详情", null,
                    new String[]{"确认"}, null, this,
                    AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    // The first-run mark is saved only for a position other than -1. The dialog is
                    // not cancelable, so it closes only through its button.
                    if(position != -1){
                        //避免下次再弹窗
                        YqtSharedPreferencesTools.saveFirstMarkWithAgreement(LoginYqtActivity.this);
                    }
                }
            }).setCancelable(false);
            agreementHintAlert.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // checkLock sets isLoginToLock before launching LockActivity. Returning from the lock
        // screen runs onResume again and does not relaunch it. Nothing in this class clears the
        // flag.
        if (!BaseData.isLoginToLock) {
            checkLock();
        }

    }

    @SuppressLint("RestrictedApi")
    private void initView() {
        otherRelat = findBaseViewById(R.id.login_parent);
        loginBtn = findBaseViewById(R.id.login_btn);
        registerBtn = findBaseViewById(R.id.login_to_register);
        login_account_edittext = findBaseViewById(R.id.login_account_edittext);
        login_password_edittext = findBaseViewById(R.id.login_password_edittext);
        agreementTv = findBaseViewById(R.id.register_agreement_tv);
        agreementCheck = findBaseViewById(R.id.checkbox_agreement);
        privacyTv = findBaseViewById(R.id.register_privacy_tv);
        find_pwd_tv = findBaseViewById(R.id.find_pwd_tv);
        showpwd = findBaseViewById(R.id.showpwd);

        login_account_edittext.setFocusable(true);
        login_account_edittext.setFocusableInTouchMode(true);
        login_account_edittext.requestFocus();
        //进入页面时弹出软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        //回填已保存的账号
        if (!TextUtils.isEmpty(YqtSharedPreferencesTools.getsaveLoginnameinfo(this))) {
            login_account_edittext.setText(Xmlread.getFromBASE64StringUtf(YqtSharedPreferencesTools.getsaveLoginnameinfo(this)));
            login_password_edittext.setFocusable(true);
            login_password_edittext.setFocusableInTouchMode(true);
            login_password_edittext.requestFocus();
        }
        // The underline flag is added to the paint's existing flags, which are kept.
        agreementTv.getPaint().setFlags(agreementTv.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG); // 设置下划线
        privacyTv.getPaint().setFlags(privacyTv.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG); // 设置下划线

        otherRelat.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        find_pwd_tv.setOnClickListener(this);
        agreementTv.setOnClickListener(this);
        privacyTv.setOnClickListener(this);

        //密码显示的点击事件
        showpwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (flag) {
                    flag = false;
                    // TYPE_CLASS_TEXT without the password variation shows the characters in plain
                    // text.
                    login_password_edittext.setInputType(InputType.TYPE_CLASS_TEXT);
                    //将光标移动到文本框中所编辑内容的末尾
                    Editable etable = login_password_edittext.getText();
                    Selection.setSelection(etable, etable.length());

                    showpwd.setBackgroundResource(R.drawable.eye_code_select);

                } else {
                    flag = true;

                    login_password_edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    //将光标移动到文本框中所编辑内容的末尾
                    Editable etable = login_password_edittext.getText();
                    Selection.setSelection(etable, etable.length());

                    showpwd.setBackgroundResource(R.drawable.eye_code_default);

                }
            }
        });
    }

    public <T extends View> T findBaseViewById(int id) {
        // T is inferred from the assignment, so a view of the wrong type in the layout fails with
        // a ClassCastException at the caller's assignment, not here.
        return super.findViewById(id);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {

            case R.id.login_parent:
                //关闭键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The tapped parent's window token is the window that holds the keyboard focus, so
                // hiding through it closes the keyboard opened for the account field.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                break;
            case R.id.login_btn:
                //过快的点击会请求多次接口 限制
                if (BtnClikTimeUtil.isFastClick()) {
                    // Both values are trimmed, so an input of only spaces counts as empty.
                    final String account = login_account_edittext.getText().toString().trim();
                    final String passWord = login_password_edittext.getText().toString().trim();
                    //账号、密码都不是为空
                    if (!account.equals("") && !passWord.equals("")) {
                        //判断是否同意用户协议相关内容
                        if (agreementCheck.isChecked()) {
                            // Type 0 makes toLogin read, encode and send the typed account and
                            // password once permissions are granted.
                            getLogin(0);
                        } else {
                            //错误提示
                            ToastTool.showToastLong(this, "请同意并了解一签通协议内容后确认勾选");
                        }
                    } else {
                        //错误提示
                        ToastTool.showToast(this, "账号或密码不能为空");
                    }
                }
                break;
            case R.id.login_to_register:
                intent.setClass(this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.find_pwd_tv:
                intent.setClass(this, RetrievePasswordActivity.class);
                startActivity(intent);
                break;

            case R.id.register_agreement_tv:
                intent.setClass(this, RegiserAgreement.class);
                startActivity(intent);
                break;
            case R.id.register_privacy_tv:
                Intent privacyIntent = new Intent();
                privacyIntent.setClass(this, AgreementActivity.class);
                startActivity(privacyIntent);
                break;
        }
    }

    /**
     * 参数格式如下：
     * {"method":"login","req":{"loginName":"...","password":"...","uuid":"...","registrationID":"...","deviceType":"1"}}
     */

    private void toLogin(int ftype) {
        // Type 0 reads the text fields and type 1 reuses the stored credentials. These are the
        // only two values passed within this class. With any other value both stay null, and
        // org.json drops keys put with a null value.
        String userName = null;
        String userPwd = null;
        //type =0 账号密码登陆
        if (ftype == 0) {
            final String account = login_account_edittext.getText().toString().trim();
            final String passWord = login_password_edittext.getText().toString().trim();

            // The saved values are the encoded account and encrypted password that are sent. A
            // type 1 login can resend them unchanged. They are saved before the server replies, so
            // a rejected login still overwrites them.
            userName = Xmlread.getFromBASE64ByteEncode(account);
            YqtSharedPreferencesTools.saveLoginnameinfo(this, userName);
            userPwd = AES.jiami(passWord);
            YqtSharedPreferencesTools.saveLoginpwdinfo(this, userPwd);
        } else if (ftype == 1) {
            userName = YqtSharedPreferencesTools.getsaveLoginnameinfo(this).trim();
            userPwd = YqtSharedPreferencesTools.getsaveLoginpwdinfo(this).trim();
        }

        String uuid_ = BaseData.getMyUUID();

        // The device UUID is encrypted with the same AES.jiami call as the password before it is
        // sent.
        String uuid_apd = AES.jiami(uuid_);

        JSONObject jreqall = new JSONObject();
        JSONObject jreq = new JSONObject();
        try {

            jreqall.put("method", "login");
            jreq.put("loginName", userName);
            jreq.put("password", userPwd);
            jreq.put("uuid", uuid_apd);
            jreq.put("registrationID", JPushInterface.getRegistrationID(getApplicationContext()));
            jreq.put("deviceType", "1");

            jreqall.put("req", jreq);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The whole JSON text, not each field, is Base64-encoded as the request body. The activity
        // is passed as the sender's context.
        sender = new HttpSender("https://auth.portal.example/Mobile/callingInterface", "登录", Xmlread.getFromBASE64ByteEncode(jreqall.toString()), LoginYqtActivity.this, new OnHttpResListener() {
            @Override
            public void onSuccess(String data) {
                // The data part of the response is turned into a string and parsed a second time
                // into LoginSuccessInfo on success. The same string is stored whole as the login
                // info.
                BackDate backDate = gsonUtil.getInstance().json2Bean(data, BackDate.class);
                String msg = backDate.getMsg();
                String sta = backDate.getStatus();
                String dat = String.valueOf(backDate.getData());

                // Only the status string "0000" counts as success. Any other status shows the
                // server's message in a short toast and leaves the screen open.
                if (sta.equals("0000")) {
                    LoginSuccessInfo loginSuccessInfo = gsonUtil.getInstance().json2Bean(dat, LoginSuccessInfo.class);
                    String token= loginSuccessInfo.getToken();
                    String userId= loginSuccessInfo.getUserId();
                    YqtSharedPreferencesTools.saveToken(LoginYqtActivity.this, token);
                    YqtSharedPreferencesTools.saveUserId(LoginYqtActivity.this, userId);
                    YqtSharedPreferencesTools.saveLogininfo(LoginYqtActivity.this, dat);
                    Intent intent = new Intent(LoginYqtActivity.this, MainActivity.class);
                    // Three boolean extras are all set to true for MainActivity to read.
                    intent.putExtra("logincome", true);
                    intent.putExtra("logincome_contact", true);
                    intent.putExtra("logincome_my", true);
                    // Setting isLogin makes WelcomeActivity go straight to MainActivity later in
                    // this process. finish removes the login screen from the back stack.
                    BaseData.isLogin = true;
                    startActivity(intent);
                    finish();

                } else {
                    Toast.makeText(LoginYqtActivity.this, msg, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String backmsg) {

            }
        });

        // The listener is built first and the request is then posted.
        sender.send(HttpSender.HttpMode.Post);
    }

    /**
     * 当用户登录过一次以后都要进行判断是否开启手势密码，
     * 已开启就进行手势密码解锁
     */
    private void checkLock() {
        // A non-empty stored gesture hash means a gesture lock is set. Otherwise the user stays on
        // this screen.
        if (!TextUtils.isEmpty(YqtSharedPreferencesTools.getGesturesMd5(this))) {
            Intent intent = new Intent(this, LockActivity.class);

            intent.putExtra("lockState", "1");
            BaseData.isLoginToLock = true;
            // Request code 0 is not checked in onActivityResult. Only the result code decides what
            // follows.
            startActivityForResult(intent,0);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { //手势解锁成功后用已保存的账号登录
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 logs in again with the stored credentials through type 1. Any other result
        // code leaves the user on the login screen.
        switch (resultCode){
            case 1:
                getLogin(1);
                break;
        }
    }
    /**
     * Both login paths pass through here, so the permission request runs before every login
     * attempt.
     */
    void getLogin(int type) {
        //申请权限
        XXPermissions.with(this)
                .permission(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // With a partial grant, all is false and no request is sent. The user must
                        // tap login again after granting the rest.
                        if (all) {
                            toLogin(type);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // On denial a long toast explains that the app needs the permissions. No
                        // login request is sent.
                        ToastTool.showToastLong(LoginYqtActivity.this, "未授权将影响App正常使用，请开启相关权限");
                    }
                });
    }

}
