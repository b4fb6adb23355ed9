/*
 * Shows a legal agreement either as built-in offline text or as a web page, choosing by the
 * launching intent's "state" extra. onCreate sets the layout and the title bar from the "title"
 * extra, then loadAgreement does one of two things. It either reveals the offline layout with text
 * from a string resource, or it configures the WebView and loads the "url" extra.
 * AgreementWebViewClient keeps followed links inside the same WebView and aborts loading on any
 * certificate error.
 */
package com.fenmevo.sdk.activity.web;

import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.seal.cert.AppRes;
import app.seal.cert.IdRes;
import app.seal.cert.LayoutRes;
import app.seal.cert.ResIdSetTwo;
import com.fenmevo.sdk.activity.YXDBaseActivity;

public class AgreementActivity extends YXDBaseActivity {
    private WebView webView;
    String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.agreementLayout);

        title = getIntent().getStringExtra("title");
        setTitleBar(title, AppRes.titleIcon, 0);
        setHints("", "");

        webView = findViewById(IdRes.webView);
        loadAgreement(); //加载显示协议
    }

    private void loadAgreement() {
        // The intent must carry a "state" extra, since equals is called on it directly; any other
        // value, including an empty string, takes the web branch.
        if (getIntent().getStringExtra("state").equals("1")) {  //如果是1则表示离线协议
            TextView tv_content = (TextView) findView(IdRes.tvContent);
            findView(IdRes.offlineLayout).setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);

            // The offline text comes from a packaged string resource, so this branch needs no
            // network and never loads the WebView.
            tv_content.setText(getString(ResIdSetTwo.resId));

        } else {
            // The client is set before loadUrl so that redirects and clicked links from the first
            // page already pass through AgreementWebViewClient.
            webView.setWebViewClient(new AgreementWebViewClient());
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true); // 设置支持javascript脚本
            webSettings.setSupportZoom(true); // 支持缩放(适配到当前屏幕)
            webSettings.setBuiltInZoomControls(true); // 设置显示缩放按钮
            webSettings.setDisplayZoomControls(false);// 不显示缩放按钮
            webSettings.setUseWideViewPort(true); // 将图片调整到适合webview的大小
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); //支持内容重新布局

            webSettings.setLoadWithOverviewMode(true); //缩放至屏幕的大小
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//关闭缓存
            webSettings.setSavePassword(false);  //不保存密码

            String url = getIntent().getStringExtra("url");  //加载请求的协议网页地址
            webView.loadUrl(url);
        }
    }

    private class AgreementWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps every navigation inside this WebView
            // instead of handing it to another app.
            view.loadUrl(url);// 如果不需要其他对点击链接事件的处理返回true，否则返回false
            return true;
        }

        @Override
        public void onReceivedSslError(WebView wv, SslErrorHandler handler, android.net.http.SslError error) {
            handler.cancel(); // 证书校验失败时不继续加载
        }

    }

}
