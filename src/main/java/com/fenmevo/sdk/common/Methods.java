package com.fenmevo.sdk.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import callback.SdkCallback;

/** Hands SDK results to the caller's SdkCallback. */
public class Methods {

    /** Receives the JSON answer of a bridge call. */
    public interface HandlerCallBack {
        void onCallBack(String result);
    }

    public static <T> void onCallSuccess(SdkCallback callback, T t) {
        callback.onResult(t instanceof String ? answer((String) t) : JSON.toJSONString(t), t);
    }

    /** A success text goes in the failures' {code, message} form, with code "0"; JSON text goes as it is. */
    private static String answer(String text) {
        if (text.startsWith("{") || text.startsWith("[")) {
            return text;
        }
        JSONObject success = new JSONObject();
        success.put("code", "0");
        success.put("message", text);
        return success.toJSONString();
    }

    public static void onCallSuccess(SdkCallback callback, String data, Object obj) {
        callback.onResult(data, obj);
    }

    public static void onCallFail(SdkCallback callback, String msg) {
        onCallFail(callback, "-1", msg);
    }

    public static void onCallFail(SdkCallback callback, String code, String msg) {
        JSONObject error = new JSONObject();
        error.put("code", code);
        error.put("message", msg);
        callback.onResult(error.toJSONString(), null);
    }
}
