/*
 * Shows the user's masked mobile number and offers two ways forward, each opening
 * ChangeSignPasswordActivity: a normal change, or the forgotten-password path marked with the
 * findSignPs extra. Views are bound before the number is masked. The screen finishes after
 * launching, so pressing back skips it.
 */
package com.fenmevo.sdk.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenmevo.sdk.activity.YXDBaseActivity;
import com.fenmevo.sdk.bridge.UserPermanentData;
import com.fenmevo.sdk.common.YxdSDKManager;

import app.seal.cert.AppRes;
import app.seal.cert.IdRes;
import app.seal.cert.LayoutRes;

/**
 * 修改签名密码
 */
public class ChangeSignPasswordJudgeActivity extends YXDBaseActivity implements View.OnClickListener {

    private TextView accountText;
    private Button changeButton, forgotButton;
    private UserPermanentData userInfo;

    /**
     * 隐藏手机号
     */
    private void maskAccount() {
        userInfo = YxdSDKManager.getTokenAuth();
        String originalAccount = userInfo.getMobile();
        // Keeps the first three characters and everything from index 9 on. An 11-digit number
        // 13912345678 therefore shows as 139******78.
        accountText.setText(originalAccount.substring(0, 3) + "******" + originalAccount.substring(9));
    }

    private void initViews() {
        setTitleBar("修改签章密码", AppRes.titleBar, 0);
        setHints("", "");
        changeButton = (Button) findView(IdRes.changeButton);
        forgotButton = (Button) findView(IdRes.forgotButton);
        accountText = (TextView) findView(IdRes.accountText);
        changeButton.setOnClickListener(this);
        forgotButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        int viewId = view.getId();
        if (viewId == IdRes.forgotButton) {
            // 忘记签章密码
            intent.putExtra("findSignPs", true);
            intent.setClass(ChangeSignPasswordJudgeActivity.this, ChangeSignPasswordActivity.class);
            startActivity(intent);
            finish();
        } else if (viewId == IdRes.changeButton) {
            // 继续修改签章密码
            intent.setClass(ChangeSignPasswordJudgeActivity.this, ChangeSignPasswordActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.changeSignPasswordJudge);
        initViews();
        // Runs after initViews because it writes into accountText.
        maskAccount();
    }
}
