/*
 * Renders a PDF through the bundled asset page indexpdf.html in a WebView, passing the file path
 * from the intent extra "filepath" as the page's query string. The WebView is set up for
 * JavaScript and file-URL access, and onDestroy detaches and destroys it.
 */
package com.fenmevo.wisdomseal.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.utils.AppLog;

public class PdfActivity extends BaseActivity implements View.OnClickListener {
    private WebView webView;


    /**
     * 初始化webview
     *
     */
    private void initWebView() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Settings are applied before loadPdf runs in onCreate, so the page loads with JavaScript
        // and file access already enabled.
        this.webView = findViewById(R.id.wv_pdf);
        WebSettings webSettings = webView.getSettings();
        //设置WebView属性,运行执行js脚本
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//设置缓存模式
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setUseWideViewPort(true);// 设置 WebView 是否支持使用 HTML 的“视口”标签或使用宽视口。
        webSettings.setAllowFileAccess(true);//设置可以访问文件
        // This second setCacheMode call replaces the LOAD_DEFAULT set above, so LOAD_NO_CACHE is
        // what takes effect.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 设置 WebView 使用缓存的模式。

        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);//允许https页面中显示http内容
        webSettings.setAllowFileAccessFromFileURLs(true); //是否允许通过file url加载的Javascript访问其他file url的内容
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    private void loadPdf(String filepath) {
        // The path is appended unencoded after '?'; a null extra is concatenated as the text
        // "null".
        webView.loadUrl("file:///android_asset/indexpdf.html?"+filepath);
        AppLog.logInfo("pdfUrl:"+filepath);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_layout);
        initWebView();
        loadPdf(getIntent().getStringExtra("filepath"));
    }

    @Override
    protected void onDestroy() {
        // Teardown disables JavaScript, clears form data and history, and removes the WebView from
        // its parent before destroy(); super.onDestroy() is called last.
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearFormData();
            webView.clearHistory();
            webView.removeAllViews();
            if (webView.getParent() != null) {
                ViewGroup parentView = (ViewGroup) webView.getParent();
                parentView.removeView(webView);
                removeParentView(null);
            }
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    public void removeParentView(WindowManager windowManager) {

    }
}
