/*
 * Runs the system settings screen. It shows either the phone or the email entry based on the saved
 * user type, opens password management or the shared phone/email change screen, and logs out.
 * Logout posts the encrypted token, a method name and the user id to the server. In the request's
 * onFinished callback it clears the stored gesture value, resets the login and third-party file
 * globals, finishes the tracked activities and returns to login.
 */
package com.nordenor.sign.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.nordenor.sign.R;
import com.nordenor.sign.activity.LoginYqtActivity;
import com.nordenor.sign.activity.info.ChangePhoneOrEmail;
import com.nordenor.sign.base.AppManager;
import com.nordenor.sign.base.BaseActivity;
import com.nordenor.sign.base.BaseData;
import com.fenmevo.sdk.bean.LoginSuccessInfo;
import com.nordenor.sign.tool.AES;
import com.nordenor.sign.tool.BtnClikTimeUtil;
import com.nordenor.sign.tool.HttpSender;
import com.nordenor.sign.tool.OnHttpResListener;
import com.nordenor.sign.tool.YqtSharedPreferencesTools;
import com.nordenor.sign.tool.gsonUtil;

import org.ebookdroid.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;

public class YqtSettingActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout passwordManagerRelat;
    private RelativeLayout phoneRelat;
    private RelativeLayout emailRelat;
    private Button exitAppBtn;
    /**
     * Parsed once in onCreate from the saved login JSON. Only initData reads it.
     */
    private LoginSuccessInfo loginSuccessInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yqt_setting_activity);
        initTitleIcon("系统设置", R.drawable.yqt_back_arrow, 0);
        initTitleText("", "");
        initView();
        initData();
    }



    private void initView() {
        passwordManagerRelat = findBaseViewById(R.id.setting_relative_password_manager);
        phoneRelat = findBaseViewById(R.id.setting_change_phone);
        emailRelat = findBaseViewById(R.id.setting_change_email);
        exitAppBtn = findBaseViewById(R.id.setting_exit_btn);
        passwordManagerRelat.setOnClickListener(this);
        phoneRelat.setOnClickListener(this);
        emailRelat.setOnClickListener(this);
        exitAppBtn.setOnClickListener(this);
    }

    private void initData() {
        String loginInfo = YqtSharedPreferencesTools.getsaveLogininfo(this);
        loginSuccessInfo = gsonUtil.getInstance().json2Bean(loginInfo, LoginSuccessInfo.class);
        //设置邮箱手机号码是否显示
        if (loginSuccessInfo.getUserType() == 2) {
            phoneRelat.setVisibility(View.GONE);
            emailRelat.setVisibility(View.VISIBLE);
        } else {
            phoneRelat.setVisibility(View.VISIBLE);
            emailRelat.setVisibility(View.GONE);
        }
    }

    /**
     * 描述：实现响应点击事件
     **
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.setting_relative_password_manager:
                intent.setClass(this, PasswordManagerActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_change_phone:
                intent.setClass(this, ChangePhoneOrEmail.class);
                // One screen serves both entries. The change_type extra is false for phone and
                // true for email.
                intent.putExtra("change_type", false);
                startActivity(intent);
                break;
            case R.id.setting_change_email:
                intent.setClass(this, ChangePhoneOrEmail.class);
                intent.putExtra("change_type", true);
                startActivity(intent);
                break;
            case R.id.setting_exit_btn:
            	// logOut runs only when BtnClikTimeUtil.isFastClick() returns true.
            	if(BtnClikTimeUtil.isFastClick()){
            		logOut();//注销手机的token
            	}
                break;
        }
    }


    /**
     * 描述：    注销手机token
     */
    private void logOut() {
        String token = YqtSharedPreferencesTools.getToken(this);
        JSONObject jsonObject = new JSONObject();
        try {
            // The token goes through AES.jiami before sending. If any put throws, the stack trace
            // is printed and the request still goes out with the fields added so far.
            jsonObject.put("token", AES.jiami(token));
            jsonObject.put("method", "logOut");
            jsonObject.put("userId", YqtSharedPreferencesTools.getUserId(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON text is passed through Xmlread.getFromBASE64ByteEncode and handed to HttpSender
        // together with the endpoint and a label.
        HttpSender hs = new HttpSender("https://sign-service.example/Mobile/callingInterface", "一签通设置", Xmlread.getFromBASE64ByteEncode(jsonObject.toString()), this, new OnHttpResListener() {
            @Override
            public void onFinished(String result) {
                // All logout work sits in onFinished, while onSuccess, onError and onCancelled do
                // nothing. The local cleanup therefore happens only when HttpSender calls
                // onFinished.
                YqtSharedPreferencesTools.saveGesturesMd5(YqtSettingActivity.this, ""); //点击退出时,就初始化手势密码
                //进登录页面,并关闭所有activity
                Intent intent = new Intent();
                intent.setClass(YqtSettingActivity.this, LoginYqtActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The login screen is launched before the other activities are finished.
                startActivity(intent);
                // With isLogin false, ThirtPartyEntranceActivity sends a file opened from another
                // app to the login screen instead of opening it.
                BaseData.isLogin = false; //标记为未登录
                BaseData.thirtpartyfilepath = null;  //点击注销,初始化第3方文件路径
                AppManager.getAppManager().finishAllActivity();
                finish();

            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onSuccess(String result) {

            }
        });
        // Nothing is sent until this call, and the callbacks above run only after it.
        hs.send(HttpSender.HttpMode.Post);
    }


}
