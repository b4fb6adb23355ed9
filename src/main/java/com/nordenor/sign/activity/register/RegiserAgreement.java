package com.nordenor.sign.activity.register;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nordenor.sign.R;
import com.nordenor.sign.base.BaseActivity;

/** 用户协议 */
public class RegiserAgreement extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement_wb);
        initTitleIcon("用户协议", R.drawable.yqt_back_arrow, 0);
        initTitleText("", "");
        WebView web = findViewById(R.id.yqt_webview);
        web.setWebViewClient(new WebViewClient());
        web.loadUrl("https://service.example/userAgreement.html");
    }
}
