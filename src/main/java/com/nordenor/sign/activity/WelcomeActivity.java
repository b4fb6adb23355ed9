package com.nordenor.sign.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.nordenor.sign.activity.homePage.MainActivity;
import com.nordenor.sign.base.BaseData;

/**
 * 展示启动页面的界面
 * 登陆的逻辑
 */

public class WelcomeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new LinearLayout(this));
        initView();
    }

    private void initView() {
        // isLogin is a static flag, set only after a successful login, so it lasts for the current
        // process. A logged-in user goes straight to the main screen. Either branch finishes this
        // screen.
        if (!BaseData.isLogin) {

            Intent intent = new Intent();
            intent.setClass(this, LoginYqtActivity.class);
            startActivity(intent);
            finish();
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }
}
