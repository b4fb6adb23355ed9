/*
 * Start screen where the user enters a platform service address. The field is prefilled from the
 * stored "ipConfig" preference, or from DefaultUrlProvider when that is empty. The add button
 * passes the trimmed address to LoadAppActivity with isPlatform set. The setting button opens
 * ZGJPlatformSetting, and tapping the background hides the keyboard.
 */
package com.fenmevo.wisdomseal.activity;

import statusbar.ToastHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.attrs.DefaultUrlProvider;

import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.utils.PrefsStore;
import com.ixreno.utils.ToastUtil;

public class ZGJPlatformDesktop extends AppCompatActivity implements View.OnClickListener {
    private ImageView logo;
    private Button btn_add;
    private Button btn_platform_setting;
    private LinearLayout rootLayout;
    private EditText et_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.zgj_activity_platform_desktop);

        // This has to follow setContentView, because findViewById can only find the view once the
        // layout is inflated.
        ToastHelper.adjustStatusBar(this, findViewById(2131230967));

        initViews();
        setListeners();
    }

    private void setListeners() {
        btn_add.setOnClickListener(this);
        btn_platform_setting.setOnClickListener(this);
        // No case in onClick matches the address field, so its clicks do nothing.
        et_url.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
    }

    private void initViews() {
        logo = findViewById(R.id.logo);
        btn_add = findViewById(R.id.btn_add);
        btn_platform_setting = findViewById(R.id.btn_platform_setting);
        et_url = findViewById(R.id.et_url);
        rootLayout = findViewById(R.id.ll_root);

        // This is read only in onCreate, so a value changed elsewhere shows only after the
        // activity is created again.
        String url = PrefsStore.getString(this, "ipConfig");
        if (TextUtils.isEmpty(url)) {
            url = DefaultUrlProvider.getDefaultUrl();
        }
        et_url.setText(url);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_platform_setting:
                intent.setClass(this, ZGJPlatformSetting.class);
                startActivity(intent);
                break;
            case R.id.btn_add:
                String platformUrl = et_url.getText().toString().trim();
                // An empty or whitespace-only address stops here with a toast and opens nothing.
                if (TextUtils.isEmpty(platformUrl)) {
                    ToastUtil.show(this, "请填写需要加载服务地址");
                    return;
                }
                intent.setClass(this, LoadAppActivity.class);
                intent.putExtra("isPlatform", true);
                intent.putExtra("platformUrl", platformUrl);
                startActivity(intent);
                break;
            case R.id.ll_root:
                // 点击空白隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The tapped view's window token names this window, which is the one the keyboard
                // is hidden from.
                IBinder token = v.getWindowToken();
                imm.hideSoftInputFromWindow(token, 0);
                break;
        }

    }
}
