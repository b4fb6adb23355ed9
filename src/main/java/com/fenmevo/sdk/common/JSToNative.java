package com.fenmevo.sdk.common;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.fenmevo.sdk.bridge.JsToBean;

import app.util.JsonUtils;
import app.util.LogUtils;

/**
 * The bridge the SDK's H5 pages call as window.android.JSToNative(json), json being a JsToBean.
 * "goBack" and "refresh" go to the screen; any other call is the page's result, handed to the
 * SDK caller. The page's callback, when it names one, gets the answer built by
 * YxdSDKManager.resCallBack.
 */
public class JSToNative {

    public interface WebViewCallBack {
        void callBack(String type);
    }

    private final Activity activity;
    private final WebView webView;
    private final WebViewCallBack callBack;

    public JSToNative(Activity activity, WebView webView, WebViewCallBack callBack) {
        this.activity = activity;
        this.webView = webView;
        this.callBack = callBack;
        webView.addJavascriptInterface(this, "android");
    }

    @JavascriptInterface
    public void JSToNative(final String json) {
        LogUtils.logInfo("JSToNative:" + json);
        final JsToBean bean = JsonUtils.getInstance().fromJson(json, JsToBean.class);
        if (bean == null || bean.getMethod() == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            String method = bean.getMethod();
            if ("goBack".equals(method) || "refresh".equals(method)) {
                callBack.callBack(method);
                return;
            }
            YxdSDKManager.getInstance().getSDKCallback(json);
            bean.setSuceed(true);
            YxdSDKManager.resCallBack(bean, null, result -> {
                if (bean.getCallback() != null && !bean.getCallback().isEmpty()) {
                    webView.evaluateJavascript(bean.getCallback() + "(" + JSONObject.toJSONString(result) + ")", null);
                }
            });
        });
    }
}
