package com.fenmevo.wisdomseal.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.utils.AppLog;

import android.net.http.SslError;

/**
 * Shows either the privacy policy or the user agreement in one WebView, chosen by the "url" extra.
 */
public class AgreementActivity extends BaseActivity {
    private WebView webView;
    private TextView titleView;

    private class SslTrustWebViewClient extends WebViewClient {
        private SslTrustWebViewClient() {
        }

        // Not an override of onReceivedSslError, so WebView never calls it
        public void proceedOnSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            sslErrorHandler.proceed();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            AppLog.logDebug("shouldOverrideUrlLoading:" + url);
            webView.loadUrl(url);
            return true;
        }
    }

    private void initWebView() {
        this.webView.setWebViewClient(new SslTrustWebViewClient());
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        // The page is fetched from the network each time.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        String url="";
        String page = getIntent().getStringExtra("url");
        // The "url" extra is required because it is dereferenced directly. Only "privacy", in any
        // case ("Privacy" from the consent dialog), selects the policy; any other value shows the
        // user agreement.
        if(page.equalsIgnoreCase("privacy")){
            titleView.setText("隐私政策");
            url = getString(R.string.privacyPolicyUrl);
        }else {
            titleView.setText("用户协议");
            url = "https://agreement.example/web/index.html#/pages_userCenter/more/agreement?type=userAgreement";
        }
        this.webView.loadUrl(url);
    }

    public void onBack(View view) {
        finish();
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Both views must be bound before initWebView, which uses them.
        setContentView(R.layout.activity_agreement);
        this.webView = findViewById(R.id.web_view);
        this.titleView = findViewById(R.id.tv_title);
        initWebView();
    }
}
