/*
 * Shows the privacy policy page in a WebView with JavaScript enabled, pinch zoom without on-screen
 * buttons, a wide-viewport single-column layout and no caching. Clicked links stay inside the
 * WebView, and pages with SSL errors are not loaded.
 */
package com.nordenor.sign.activity.register;

import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nordenor.sign.R;
import com.nordenor.sign.base.BaseActivity;

public class AgreementActivity extends BaseActivity {
    private WebView yqtWeb;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement_wb);
        yqtWeb = findViewById(R.id.yqt_webview);
        initWeb();
    }

    private void initWeb(){
        yqtWeb.setWebViewClient(new myWebViewClient());
        WebSettings webSettings = yqtWeb.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        // LOAD_NO_CACHE fetches the page from the network each time rather than from the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        yqtWeb.loadUrl("https://service.example/privacyPolicy.html");
    }

    private class myWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every clicked link in this same WebView; returning true tells the WebView the
            // navigation is handled.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops loading any page whose certificate fails validation, instead of
            // proceeding.
            handler.cancel();
        }
    }

}
