/*
 * Builds JSON messages sent from the Android side to page scripts, and calls page JavaScript
 * functions in a WebView. Each message bean gets code, message and the device type from
 * RequestConfiger.deviceCode before JsonUtil serializes it. The bean class depends on whether data
 * is a string, one DataBean, a list of them or an image. loadJSWithParam passes escaped string
 * arguments through evaluateJavascript.
 */
package com.fenmevo.wisdomseal.utils;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.fenmevo.wisdomseal.bean.AndroidToImageListBean;
import com.fenmevo.wisdomseal.bean.AndroidToJsBean;
import com.fenmevo.wisdomseal.bean.AndroidToJsListBean;
import com.fenmevo.wisdomseal.bean.AndroidToJsStringBean;
import com.fenmevo.wisdomseal.bean.UPImage;
import com.fenmevo.wisdomseal.data.RequestConfiger;

import java.util.List;

public class JsToUtils {

    public static String androidToJs(String code, String message, String data) {
        AndroidToJsStringBean as = new AndroidToJsStringBean();
        as.setCode(code);
        as.setDeviceType(RequestConfiger.deviceCode);
        as.setMessage(message);
        as.setData(data);
        return JsonUtil.getInstance().toJson(as);
    }

    /**
     * Dispatches by runtime type: a DataBean or a String goes to the matching overload, and
     * anything else is cast to a list of DataBean. Null passes that cast and reaches the list
     * variant with null data, while a non-list object makes the cast throw ClassCastException.
     */
    public static String androidToJs(String code, String message, Object data) {
        if (data instanceof AndroidToJsListBean.DataBean) {
            return androidToJsBean(code, message, (AndroidToJsListBean.DataBean) data);
        }
        if (data instanceof String){
            return androidToJs(code,message,(String) data);
        }
        else {
            return androidToJsBean(code, message, (List<AndroidToJsListBean.DataBean>) data);
        }
    }

    public static String androidToJsBean(String code, String message) {
        AndroidToJsBean atjb = new AndroidToJsBean();
        atjb.setCode(code);
        atjb.setMessage(message);
        atjb.setDeviceType(RequestConfiger.deviceCode);
        return JsonUtil.getInstance().toJson(atjb);
    }

    public static String androidToJsBean(String code, String message, AndroidToJsListBean.DataBean dataBean) {
        AndroidToJsBean atjb = new AndroidToJsBean();
        atjb.setCode(code);
        atjb.setMessage(message);
        atjb.setDeviceType(RequestConfiger.deviceCode);
        if (dataBean != null)
            atjb.setData(dataBean);
        return JsonUtil.getInstance().toJson(atjb);
    }

    public static String androidToJsBean(String code, String message, List<AndroidToJsListBean.DataBean> dataBean) {
        AndroidToJsListBean atjb = new AndroidToJsListBean();
        atjb.setCode(code);
        atjb.setDeviceType(RequestConfiger.deviceCode);
        atjb.setMessage(message);
        atjb.setData(dataBean);
        return JsonUtil.getInstance().toJson(atjb);
    }

    public static String androidToImageBean(String code, String message, UPImage dataBean) {
        AndroidToImageListBean atjb = new AndroidToImageListBean();
        atjb.setCode(code);
        atjb.setDeviceType(RequestConfiger.deviceCode);
        atjb.setMessage(message);
        atjb.setData(dataBean);
        return JsonUtil.getInstance().toJson(atjb);
    }

    public static void loadJSWithParam(WebView mWebView, String method, String... parame) {
        String parameStr = "";
        // Escaped arguments are joined with "','" and the whole is wrapped in ('...'), so method
        // "f" with "a" and "b'c" yields f('a','b\'c'). With no arguments it yields f(''), a single
        // empty-string argument, and a null argument becomes the string 'null'.
        for (int i = 0; i < parame.length; i++) {
            if (i == parame.length - 1)
                parameStr += escapeJsString(parame[i]);
            else
                parameStr += escapeJsString(parame[i]) + "\',\'";
        }
        AppLog.logDebug("loadJSWithParam:"+method+"："+parameStr);
        // evaluateJavascript runs the script asynchronously, and this callback discards whatever
        // value the script returns.
        mWebView.evaluateJavascript("javascript:" + method + "('" + parameStr + "')", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {

            }
        });
    }

    private static String escapeJsString(String s) {
        if (s == null)
            return "null";
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20 || c == 0x2028 || c == 0x2029)
                        sb.append(String.format("\\u%04x", (int) c));
                    else
                        sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Unlike the other methods, this is an instance method. It calls a function with no arguments
     * by loading a javascript: URL rather than using evaluateJavascript, so no return value is
     * received.
     */
    public void loadJS(WebView mWebView, String method) {
        String reqUrl = "javascript:" + method + "()";
        mWebView.loadUrl(reqUrl);
    }
}
