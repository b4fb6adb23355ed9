package com.nordenor.sign.cordova;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaActivity;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * The page in Cordova's own host (cordova-android's CordovaActivity with the app's res/xml/config.xml), doing
 * what its cordova.js does: the host loads config.xml's launch page, the page opens the bridge (messages back
 * as evaluated JavaScript, cordova.js' default) and hands cordova.exec(service, action, args) through the
 * bridge's prompt to the host's PluginManager. What the plugins send back comes as exec's answer when it is
 * ready at once, else as JavaScript the host evaluates in the page (cordova.callbackFromNative).
 */
public final class CordovaPage {

    private static final int EVAL_BRIDGE = 3;

    private final WebView webView;
    private final String url;
    private final int secret;
    private int calls;

    public CordovaPage(CordovaActivity host) {
        ConfigXmlParser config = new ConfigXmlParser();
        config.parse(host);
        url = config.getLaunchUrl();
        host.loadUrl(url);
        webView = find(host.getWindow().getDecorView());
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null); // the page loads
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        secret = Integer.parseInt(prompt("", "gap_init:" + EVAL_BRIDGE));
    }

    private static WebView find(View view) {
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** cordova.exec(success, fail, service, action, args): the callback id is the service and a count. */
    public String exec(String service, String action, String args) {
        return prompt(args, "gap:" + new JSONArray().put(secret).put(service).put(action).put(service + ++calls));
    }

    /** The last callback sent to the page, [callbackId, success, status, [message], keepCallback]; null before any. */
    public JSONArray lastCallback() {
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        if (js == null) return null;
        String call = js.substring(js.lastIndexOf("cordova.callbackFromNative(") + "cordova.callbackFromNative(".length());
        try {
            return new JSONArray("[" + call.substring(0, call.indexOf(");")) + "]");
        } catch (JSONException e) {
            throw new IllegalStateException(js, e);
        }
    }

    /** The page's prompt(message, defaultValue), which the web view hands to its chrome client, Cordova's bridge. */
    private String prompt(String message, String defaultValue) {
        JsPromptResult result = new JsPromptResult(answered -> { });
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, url, message, defaultValue, result);
        return result.getStringResult();
    }
}
