/*
 * Builds the JSON reply strings handed to the WebView page and calls page JavaScript functions.
 * Most builders fill a bean with the code, message and data, add the device type from
 * AppConfig.AppSession, and serialize it through the shared JsonUtil, which writes null fields
 * too. buildJsResponse picks a builder by the runtime type of data, and callJs escapes and quotes
 * its arguments before running the call on the main thread.
 */
package com.fenmevo.wisdomseal.utils;

import config.AppConfig;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.fenmevo.wisdomseal.bean.AndroidToImageListBean;
import com.fenmevo.wisdomseal.bean.AndroidToJsBean;
import com.fenmevo.wisdomseal.bean.AndroidToJsListBean;
import com.fenmevo.wisdomseal.bean.AndroidToJsStringBean;
import com.fenmevo.wisdomseal.bean.BaseCallbackBean;
import com.fenmevo.wisdomseal.bean.UPImage;

import java.util.List;

/**
 * @classname JsBridgeUtil
 */
public abstract class JsBridgeUtil {
    /**
     * buildJsResponse lands here for any data that matches none of its specific types.
     */
    public static String buildResponse(String code, String message, Object data) {
        BaseCallbackBean bean = new BaseCallbackBean(code, message, data);
        return JsonUtil.getInstance().toJson(bean);
    }

    public static String buildImageResponse(String code, String message, UPImage data) {
        AndroidToImageListBean bean = new AndroidToImageListBean();
        bean.setCode(code);
        bean.setDeviceType(AppConfig.AppSession.deviceType);
        bean.setMessage(message);
        bean.setData(data);
        return JsonUtil.getInstance().toJson(bean);
    }

    /**
     * The instanceof checks run in order, so a DataBean or String is handled before the List test;
     * a null data falls through to the list branch and serializes as a list reply with data set to
     * null.
     */
    public static String buildJsResponse(String code, String message, Object data) {
        if (data instanceof AndroidToJsListBean.DataBean) {
            return buildDataResponse(code, message, (AndroidToJsListBean.DataBean) data);
        } else if (data instanceof String) {
            return buildStringResponse(code, message, (String) data);
        } else if (data instanceof AndroidToJsBean) {
            // the seal state reply: the caller's bean carries deviceType and status
            AndroidToJsBean bean = (AndroidToJsBean) data;
            // The caller's bean is changed in place; its deviceType and status stay as the caller
            // set them, since this branch does not touch them.
            bean.setCode(code);
            bean.setMessage(message);
            return JsonUtil.getInstance().toJson(bean);
        } else if (data == null || data instanceof List) {
            return buildListResponse(code, message, (List) data);
        } else {
            return buildResponse(code, message, data); // another bean, e.g. authCodeSign's certificate
        }
    }

    public static String buildStringResponse(String code, String message, String data) {
        AndroidToJsStringBean bean = new AndroidToJsStringBean();
        bean.setCode(code);
        bean.setDeviceType(AppConfig.AppSession.deviceType);
        bean.setMessage(message);
        bean.setData(data);
        return JsonUtil.getInstance().toJson(bean);
    }

    public static String buildStatusResponse(String code, String message) {
        AndroidToJsBean bean = new AndroidToJsBean();
        bean.setCode(code);
        // Status mirrors the code: code "0" gives status "1", and any other code, including null,
        // gives "0".
        bean.setStatus("0".equals(code) ? "1" : "0");
        bean.setMessage(message);
        bean.setDeviceType(AppConfig.AppSession.deviceType);
        return JsonUtil.getInstance().toJson(bean);
    }

    public static String buildDataResponse(String code, String message, AndroidToJsListBean.DataBean data) {
        AndroidToJsBean bean = new AndroidToJsBean();
        bean.setCode(code);
        bean.setMessage(message);
        bean.setDeviceType(AppConfig.AppSession.deviceType);
        bean.setData(data);
        return JsonUtil.getInstance().toJson(bean);
    }

    public static String buildListResponse(String code, String message, List list) {
        AndroidToJsListBean bean = new AndroidToJsListBean();
        bean.setCode(code);
        bean.setDeviceType(AppConfig.AppSession.deviceType);
        bean.setMessage(message);
        bean.setData(list);
        return JsonUtil.getInstance().toJson(bean);
    }


    /**
     * 加载javascript 带参数
     *
     * @param methodName 方法名
     * @param params     参数
     */
    public static void callJs(final WebView webView, final String methodName, final String... params) {
        // Arguments are escaped and joined with "','" so that wrapping the result in single quotes
        // yields separate string literals, e.g. params x and it's give args x','it\'s and the call
        // fn('x','it\'s'); with no params the call is fn(''), passing one empty string.
        String joined = "";
        for (int index = 0; index < params.length; index++) {
            joined = index == params.length - 1 ? joined + escapeJs(params[index]) : joined + escapeJs(params[index]) + "','";
        }
        final String args = joined;
        AppLog.logDebug("loadJSWithParam:" + methodName + "：" + args);

        // WebView methods must be called on the main thread, so the evaluation is posted there and
        // callJs returns before the script runs.
        ThreadManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The callback only logs what the page function returned.
                webView.evaluateJavascript("javascript:" + methodName + "('" + args + "')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        AppLog.logInfo("h5 receiveValue =" + s);
                    }
                });
            }
        });
    }

    /**
     * Escapes the characters that would end or break a single-quoted JavaScript string literal; a
     * null value becomes the text "null" through String.valueOf.
     */
    private static String escapeJs(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String getFileSuffix(String path) {
        String suffix = "pdf";
        try {
            int index = path.lastIndexOf('.');
            // The suffix is the text after the last dot, falling back to "pdf" when there is no
            // dot or the dot is the last character, e.g. "/a/b.png" gives "png" and "report."
            // gives "pdf".
            if (index > -1 && index < path.length() - 1) {
                suffix = path.substring(index + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (path.contains("jpeg")) {
                return "jpeg";
            } else if (path.contains("png")) {
                return "png";
            } else if (path.contains("jpg")) {
                return "jpg";
            }
            return suffix;
        }
        AppLog.logDebug("文件后缀为：" + suffix);
        return suffix;
    }
}
