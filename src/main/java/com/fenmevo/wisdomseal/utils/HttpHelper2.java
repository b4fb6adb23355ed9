/*
 * Builds OkHttp requests (JSON, form, multipart and GET), adds the access_token header when a
 * token is given, and runs each one asynchronously through one shared client. Every request goes
 * through send, which shows the optional progress dialog first. deliver then posts the outcome to
 * the main thread, where the dialog is dismissed before the callback runs. A 2xx response reaches
 * onSuccess with the raw body. Transport errors, non-2xx codes and request-building failures reach
 * onFailure with a readable message. uploadImage and uploadRecord wrap this path for photo and
 * record uploads.
 */
package com.fenmevo.wisdomseal.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import com.fenmevo.wisdomseal.bean.AndroidToJsListBean;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import config.AppConfig;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求（OkHttp）：令牌放在请求头 access_token，结果在主线程回调
 */
public abstract class HttpHelper2 {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Bound to the main looper, so callbacks posted through it run on the UI thread whichever
     * OkHttp thread finished the call.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Created lazily by getClient and then reused by every request, so all calls share one
     * connection pool and one set of timeouts.
     */
    private static OkHttpClient client;

    /**
     * onSuccess 收到服务端返回的内容（HTTP 2xx），onFailure 收到失败原因
     */
    public interface HttpCallback {
        void onSuccess(String response);

        void onFailure(String message);
    }

    public interface RequestCallback {
        void onSuccess(String result);

        void onFailure(String result);
    }

    /**
     * synchronized so that two threads calling at once cannot build two clients.
     */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    public static void postJsonWithDialog(Activity activity, String url, String json, String token,
                                          Dialog dialog, HttpCallback callback) {
        send(post(url, token, RequestBody.create(JSON, json)), dialog, callback);
    }

    public static void postJson(Activity activity, String url, String json, String token, HttpCallback callback) {
        send(post(url, token, RequestBody.create(JSON, json)), null, callback);
    }

    /**
     * Unlike post, this builder uses the URL untrimmed. The token header is added only when the
     * token is non-null.
     */
    public static void getJson(Activity activity, String url, String token, Dialog dialog, HttpCallback callback) {
        Request.Builder builder = new Request.Builder().url(url).get();
        if (token != null) {
            builder.addHeader("access_token", token);
        }
        send(builder, dialog, callback);
    }

    public static void postForm(Activity activity, String url, String token, Dialog dialog,
                                Map<String, String> params, HttpCallback callback) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A null value is sent as an empty string, so the key still appears in the form
                // body.
                form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        send(post(url, token, form.build()), dialog, callback);
    }

    /**
     * 以表单上传一个文件，附带 applyCode 和 replenishState
     */
    public static void uploadFile(Activity activity, String token, String url, String path, String applyCode,
                                  String replenishState, Dialog dialog, HttpCallback callback) {
        File file = new File(path);
        // Multipart form with two text fields and the file part. A null applyCode or
        // replenishState is sent as "".
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("applyCode", applyCode == null ? "" : applyCode)
                .addFormDataPart("replenishState", replenishState == null ? "" : replenishState)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file))
                .build();
        send(post(url, token, body), dialog, callback);
    }

    /**
     * 上传一张抓拍照片（Base64，文件类型 3），结果只记日志
     */
    public static void uploadImage(String url, String applyCode, String replenishState, byte[] jpeg) {
        // The file name comes from the current millisecond timestamp, for example
        // "IMG_<millis>.jpg".
        String name = "IMG_" + TimeUtil.getTimeStamp() + ".jpg";
        AndroidToJsListBean.DataBean bean = new AndroidToJsListBean.DataBean(false, "jpg", name, Base64Utils.encodeBytesBase64(jpeg));
        bean.setApplyCode(applyCode);
        bean.setFileNameType("3");
        // The replenish code is copied only when both the current bean and its parameter object
        // exist. Otherwise it is left unset.
        if (AppConfig.currentBean != null && AppConfig.currentBean.getParamObj() != null) {
            bean.setReplenishCode(AppConfig.currentBean.getParamObj().getReplenishCode());
        }
        bean.setReplenishState(replenishState);
        List<AndroidToJsListBean.DataBean> list = new ArrayList<>();
        list.add(bean);
        // The body is a JSON array holding this single bean. No token header, dialog or caller
        // callback is involved, and the outcome only reaches the debug log.
        send(post(url, null, RequestBody.create(JSON, JsonUtil.getInstance().toJson(list))), null, new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                AppLog.logDebug("抓拍上传:" + response);
            }

            @Override
            public void onFailure(String message) {
                AppLog.logDebug("抓拍上传失败:" + message);
            }
        });
    }

    /**
     * 上传用印记录（JSON）
     */
    public static void uploadRecord(Activity activity, String url, String json, String token, Dialog dialog,
                                    final RequestCallback callback) {
        // Adapts the HttpCallback result to the caller's RequestCallback. Dialog handling and
        // main-thread delivery come from the shared send path.
        postJsonWithDialog(activity, url, json, token, dialog, new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(String message) {
                callback.onFailure(message);
            }
        });
    }

    private static Request.Builder post(String url, String token, RequestBody body) {
        // The URL is trimmed before OkHttp parses it, so stray leading or trailing whitespace does
        // not fail the request.
        Request.Builder builder = new Request.Builder().url(url.trim()).post(body);
        if (token != null) {
            builder.addHeader("access_token", token);
        }
        return builder;
    }

    private static void send(Request.Builder builder, final Dialog dialog, final HttpCallback callback) {
        // The dialog is shown before building the request. For that reason every exit below,
        // including a build failure, goes through deliver, which dismisses it again.
        DialogUtils.showSafely(dialog);
        Request request;
        try {
            request = builder.build();
        } catch (IllegalArgumentException e) {
            deliver(dialog, callback, false, "请求地址错误");
            return;
        }
        // enqueue runs the call on OkHttp's own threads, and this method returns at once.
        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(dialog, callback, false, "网络请求失败：" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read to a string here on the background thread, before the result is
                // handed to the main thread.
                String body = response.body() == null ? "" : response.body().string();
                if (response.isSuccessful()) {
                    deliver(dialog, callback, true, body);
                } else {
                    // For a non-2xx reply the body is discarded and only the status code is
                    // reported, for example "服务器异常：500".
                    deliver(dialog, callback, false, "服务器异常：" + response.code());
                }
            }
        });
    }

    /**
     * Every outcome goes through this method, so callbacks always run on the main thread with the
     * dialog already dismissed.
     */
    private static void deliver(final Dialog dialog, final HttpCallback callback, final boolean ok, final String text) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                DialogUtils.dismissSafely(dialog);
                if (ok) {
                    callback.onSuccess(text);
                } else {
                    callback.onFailure(text);
                }
            }
        });
    }
}
