/*
 * Wraps one shared OkHttp client so screens can send JSON, form, GET, PATCH and multipart requests
 * with an access_token header, download an image into an ImageView, and push a snapshot photo from
 * a background task. Every request method fetches the client through getInstance(), which builds
 * it once with timeouts and a TLS factory backed by MyTrustManager. The calls are enqueued, so
 * they return at once, and the outcome comes back later through the GetResponse passed with that
 * request. Most methods post that callback and the loading dialog's dismissal to the UI thread
 * with Activity.runOnUiThread; downImage calls the listener on OkHttp's own callback thread
 * instead.
 */
package com.fenmevo.wisdomseal.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.fenmevo.wisdomseal.bean.AndroidToJsListBean;
import com.fenmevo.wisdomseal.data.RequestConfiger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * @about okhttp封装
 */
public class OkhttpUtils {
    /**
     * Built lazily by getInstance() and shared by all requests and SnapPhotoPost; the request
     * methods reassign it to getInstance()'s result, which is the same object once it has been
     * built.
     */
    private static OkHttpClient okHttpClient;
    /**
     * Only one listener is held at a time. Each request method overwrites it before enqueuing,
     * while its replies go to the listener passed with that request.
     */
    private static GetResponse response;
    /**
     * snapUrl, snapCode and replenishState are written by postSnapPhoto(). Each SnapPhotoPost
     * receives its own copies of these values when it is created.
     */
    private static String snapUrl;
    private static String snapCode;
    private static String replenishState;

    /**
     * Builds the client only while the field is still null; later calls return that same instance,
     * so the settings below apply to every request in this class.
     */
    public static OkHttpClient getInstance() {
        if (okHttpClient == null)
        {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Connect and read time out after 60 s, while writing a request body may take 120 s,
            // which is the limit that applies to sending the multipart file and image uploads.
            builder.connectTimeout(60, TimeUnit.SECONDS);           //设置连接超时
            builder.readTimeout(60, TimeUnit.SECONDS);              //设置读取超时
            builder.writeTimeout(120, TimeUnit.SECONDS);            //设置写入超时
            // Lets OkHttp retry a request on another route after a connectivity failure, so a
            // single enqueue can reach the server more than once.
            builder.retryOnConnectionFailure(true);     //是否自动重连
            builder.connectionPool(new ConnectionPool());

            //设置使用SSL安全连接
            SSLSocketFactory sslSocketFactory = createSSLSocketFactory();
            builder.sslSocketFactory(sslSocketFactory);
            // Defers to the platform's default verifier, so the certificate must match the
            // requested host name, just as for HttpsURLConnection.
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession sslSession) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
                }
            });
            okHttpClient = builder.build();
        }
        return okHttpClient;
    }

    /**
     * 请求数据
     *
     * @param context 上下文
     * @param url     请求地址
     * @param json    入参json
     */
    public static void toHttpSend(final Activity context, String url, String json, String access_token, final Dialog load, GetResponse listener) {
        // Posts json as a UTF-8 JSON body. The dialog goes through DialogUtils rather than
        // show()/dismiss(), and both the dialog and the listener are handled on the UI thread
        // through context.
        OkhttpUtils.response = listener;
        DialogUtils.showSafely(load);
        AppLog.logDebug("toHttpSend url:" + url);
        AppLog.logDebug("toHttpSend json:" + json);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        // The URL is trimmed of surrounding spaces first. OkHttp rejects a null header value, so a
        // null access_token fails here before anything is sent.
        Request request = new Request.Builder().url(url.trim()).addHeader("access_token",access_token).post(requestBody).build();
        okHttpClient = getInstance();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // getMessage() can be null, so the listener may receive null as the error text.
                String erro = e.getMessage();
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.dismissSafely(load);
                        listener.onFailure(erro);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response re) throws IOException {
            AppLog.logDebug("re.code():" + re.code());
                if (re.isSuccessful()) {
                    // string() reads the whole body into memory and closes it; this happens on
                    // OkHttp's thread, and only the finished String crosses to the UI thread.
                    final String result = re.body().string();
                    AppLog.logDebug("onResponse:" + result);
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.dismissSafely(load);
                            listener.onResponse(result);
                        }
                    });
                } else {
                    // Captured before the body is closed; OkHttp renders it like
                    // Response{protocol=http/1.1, code=500, message=..., url=...}, and that text
                    // becomes the failure message.
                    final String result = re.toString();
                    re.body().close();
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.dismissSafely(load);
                            // A 401 is reported as the exact string "401", so callers can tell an
                            // unauthorized reply apart from other failures.
                            if (re.code() == 401) {
                                listener.onFailure("401");
                            } else {
                                listener.onFailure(result);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 请求数据
     *
     * @param activity 上下文
     * @param url     请求地址
     * @param json    入参json
     */
    public static void downImage(final Activity activity, String url, String json, String access_token,  GetResponse listener) {
        // Same JSON POST as toHttpSend but without a dialog and without runOnUiThread: the
        // listener runs on OkHttp's background thread, so any view update it makes must be posted
        // to the main thread by the caller.
        OkhttpUtils.response = listener;
        AppLog.logDebug( "toHttpSend url:" + url);
        AppLog.logDebug( "toHttpSend json:" + json);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Request request = new Request.Builder().url(url.trim()).addHeader("access_token",access_token).post(requestBody).build();
        okHttpClient = getInstance();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String erro = e.getMessage();
                listener.onFailure(erro);
            }

            @Override
            public void onResponse(Call call, final Response re) throws IOException {
                AppLog.logDebug("re.code():" + re.code());
                if (re.isSuccessful()) {
                    final String result = re.body().string();
                    AppLog.logDebug("onResponse:" + result);
                    listener.onResponse(result);

                } else {
                    final String result = re.toString();
                    re.body().close();
                    if (re.code() == 401) {
                        listener.onFailure("401");
                    } else {
                        listener.onFailure(result);
                    }

                }
            }
        });
    }

    /**
     * 请求数据
     *
     * @param context 上下文
     * @param url     请求地址
     */
    public static void toHttpGet(final Activity context, String url, String token,
                                 final Dialog load, GetResponse listener) {
        // Plain GET with only the token header. load may be null; otherwise it is shown here and
        // dismissed on the UI thread when the call ends.
        if (load!=null)
        load.show();
        OkhttpUtils.response = listener;
        Request request = new Request.Builder().url(url.trim())
                .addHeader("access_token", token)
                .get()
                .build();
        okHttpClient = getInstance();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String erro = e.getMessage();
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (load!=null)
                        load.dismiss();
                        listener.onFailure(erro);
                    }
                });

            }

            @Override
            public void onResponse(Call call, final Response resp) throws IOException {
                if (resp.isSuccessful()) {
                    final String result = resp.body().string();
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (load!=null)
                            load.dismiss();
                            listener.onResponse(result);
                        }
                    });
                } else {
                    final String result = resp.toString();
                    resp.body().close();
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (load!=null)
                            load.dismiss();
                            // The status code remains readable after the body is closed because it
                            // is held on the Response object.
                            if (resp.code() == 401) {
                                listener.onFailure("401");
                            } else {
                                listener.onFailure(result);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Patch请求数据
     *
     * @param url   请求地址
     * @param params 参数键值对
     */
    public static void toHttpPatch(final Activity context, String url, String token,final Dialog load,
                                 HashMap<String, String> params,GetResponse listener) {
        // Sends params as a form-encoded PATCH body, one field per map entry; params must not be
        // null, and an empty map sends an empty form. Unlike toHttpSend, the URL is not trimmed.
        // Every non-2xx status, 401 included, becomes the fixed text 获取失败.
        if (load!=null)
            load.show();
        OkhttpUtils.response = listener;
        AppLog.logDebug( " toHttpPost url:" + url);
        FormBody.Builder builder = new FormBody.Builder();

        for (String key : params.keySet()) {
            String value = params.get(key);
            builder.add(key, value);
        }
        FormBody body = builder.build();
        Request request = new Request.Builder().url(url).addHeader("access_token", token).patch(body).build();
        okHttpClient = getInstance();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final String erro = e.getMessage();
                AppLog.logDebug( " onFailure:" + erro);
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (load!=null)
                            load.dismiss();
                        listener.onFailure(erro);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                // Here response is the OkHttp Response parameter, which hides the static listener
                // field of the same name; the log prints the ResponseBody object, not the body
                // text.
                AppLog.logDebug( " onResponse:" + response.body());
                if (response.isSuccessful()) {
                    final String result = response.body().string();
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (load!=null)
                                load.dismiss();
                            listener.onResponse(result);
                        }
                    });
                } else {
                    response.body().close();
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (load!=null)
                                load.dismiss();
                            listener.onFailure("获取失败");
                        }
                    });
                }
            }
        });

    }
    /**
     * Post请求数据
     *
     * @param url   请求地址
     * @param params 参数键值对
     */
    public static void toHttpPost(final Activity context, String url, String token,final Dialog load,
                                  HashMap<String, String> params,GetResponse listener) {
        // Same form handling as toHttpPatch but sent as POST; params must not be null, and any
        // non-2xx status is reported only as 获取失败.
        if (load!=null)
            load.show();
        OkhttpUtils.response = listener;
        AppLog.logDebug( " toHttpPost url:" + url);
        FormBody.Builder builder = new FormBody.Builder();

        for (String key : params.keySet()) {
            String value = params.get(key);
            builder.add(key, value);
        }
        FormBody body = builder.build();
        Request request = new Request.Builder().url(url).addHeader("access_token", token).post(body).build();
        okHttpClient = getInstance();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final String erro = e.getMessage();
                AppLog.logDebug( " onFailure:" + erro);
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (load!=null)
                            load.dismiss();
                        listener.onFailure(erro);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                AppLog.logDebug( " onResponse:" + response.body());
                if (response.isSuccessful()) {
                    final String result = response.body().string();
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (load!=null)
                                load.dismiss();
                            listener.onResponse(result);
                        }
                    });
                } else {
                    response.body().close();
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (load!=null)
                                load.dismiss();
                            listener.onFailure("获取失败");
                        }
                    });
                }
            }
        });

    }

    /**
     * 图片下载
     *
     * @param url     请求地址
     * @param params
     */
    public static void downloadImage(Activity context, String token, String url, HashMap<String, String> params, final ImageView imageView) {
        // POSTs params as a form and shows the returned image in imageView. There is no listener:
        // a network error is only logged, and a non-2xx reply or undecodable data leaves the
        // ImageView untouched. context is used only to switch back to the UI thread.
        AppLog.logDebug( " toHttpPost url:" + url);
        FormBody.Builder builder = new FormBody.Builder();
        for (String key : params.keySet()) {
            String value = params.get(key);
            builder.add(key, value);
        }
        FormBody body = builder.build();
        Request request = new Request.Builder().url(url).addHeader("access_token", token).post(body).build();
        okHttpClient = getInstance();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AppLog.logDebug(" onFailure:" + e.getMessage());
            }
            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                //获取文件输入流
                AppLog.logDebug( " onResponse:" + response.body());
                try {
                    if (response.isSuccessful()) {
                        // byteStream() lets BitmapFactory decode straight from the network without
                        // first copying the whole body; decodeStream returns null for data that is
                        // not a decodable image.
                        InputStream inputStream = response.body().byteStream();
                        if (inputStream!=null){
                            final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                            if (bitmap!=null){
                                // contentLength() is -1 when the server sends no length, so the
                                // logged size can be -1.
                                AppLog.logDebug("desc:"+String.format("文件类型为%s，文件大小为%d", response.body().contentType().toString(), response.body().contentLength()));
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        imageView.setImageBitmap(bitmap);
                                    }
                                });
                            }
                        }
                    }
                } finally {
                    // Runs on every path, including failed statuses and decode exceptions, so the
                    // body is always closed.
                    response.body().close();
                }
            }
        });
    }

    /**
     * 上传图片
     *
     * @param url
     */
    public static void toHttpVideo(final Activity context, String session,String url, String path,String applyCode,
                                   String replenishState, final Dialog load, GetResponse listener) {
        // Uploads the file at path as the "file" part of a multipart form together with applyCode
        // and replenishState text parts. The file is read when OkHttp writes the body, so a
        // missing path shows up as onFailure, not here. Any non-2xx reply becomes 上传失败.
        if (load!=null)
        load.show();
        OkhttpUtils.response = listener;
        File file = new File(path);
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        RequestBody fileForm = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("applyCode", applyCode)
                .addFormDataPart("replenishState", replenishState)
                .addFormDataPart("file", file.getName(), requestBody)
                .build();
        // The same session value is sent twice: as access_token, and as Authorization with a space
        // in front of it.
        Request request = new Request.Builder()
                .url(url)
                .addHeader("access_token", session)
                .addHeader("Authorization", " " + session)
                .post(fileForm)
                .build();
        okHttpClient = getInstance();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final String erro = e.getMessage();
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (load!=null)
                            load.dismiss();
                        listener.onFailure(erro);

                    }
                });

            }

            @Override
            public void onResponse(Call call, Response resp) throws IOException {
                if (resp.isSuccessful()) {
                    final String result = resp.body().string();
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (load!=null)
                                load.dismiss();
                            listener.onResponse(result);
                        }
                    });
                } else {
                    resp.body().close();
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (load!=null)
                                load.dismiss();
                            listener.onFailure("上传失败");
                        }
                    });
                }
            }
        });
    }

    /**
     * 上传抓拍图片
     *  @param snapUrl     请求地址
     * @param snapCode
     * @param replenishState
     * @param imageBytes     图片Byte
     */
    public static void postSnapPhoto(String snapUrl, String snapCode, String replenishState, byte[] imageBytes) {
        // These values are stored in static fields, and each SnapPhotoPost also gets its own
        // copies, so a second call does not change an earlier upload.
        OkhttpUtils.snapUrl=snapUrl;
        // Returns immediately without any result for the caller; only the log inside SnapPhotoPost
        // records the server reply.
        OkhttpUtils.snapCode=snapCode;
        OkhttpUtils.replenishState=replenishState;

        SnapPhotoPost snapPhotoPost=new SnapPhotoPost(snapUrl, snapCode, replenishState);
        // AsyncTask.execute must be called on the main thread; only the first array passed to the
        // task is uploaded.
        snapPhotoPost.execute(imageBytes);

    }

    /**
     * 创建安全连接，支持https
     */
    private static SSLSocketFactory createSSLSocketFactory() {
        // Creates a TLS context whose server checks go through MyTrustManager. No key managers are
        // given, so no client certificate is offered.
        SSLSocketFactory sSLSocketFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{new MyTrustManager()}, new SecureRandom());
            sSLSocketFactory = sc.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sSLSocketFactory;
    }

    /**
     * 使用系统默认证书校验
     */
    public static class MyTrustManager implements X509TrustManager {
        /**
         * Delegates every client and server check and the accepted-issuer list to the platform's
         * default X509 trust manager, looked up once per instance when it is constructed.
         */
        private final X509TrustManager systemTrustManager = createSystemTrustManager();

        private static X509TrustManager createSystemTrustManager() {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // Passing a null KeyStore makes the factory use the system's default CA store.
                factory.init((KeyStore) null);
                // The first X509TrustManager found is used; if there is none, or the lookup
                // throws, construction fails with IllegalStateException.
                for (TrustManager trustManager : factory.getTrustManagers()) {
                    if (trustManager instanceof X509TrustManager) {
                        return (X509TrustManager) trustManager;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            throw new IllegalStateException("No default X509TrustManager");
        }

        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            systemTrustManager.checkClientTrusted(chain, authType);
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            systemTrustManager.checkServerTrusted(chain, authType);
        }

        public X509Certificate[] getAcceptedIssuers() {
            return systemTrustManager.getAcceptedIssuers();
        }
    }

    /**
     *回调接口
     */
    public interface GetResponse {
        /**
         * The failure text depends on the method: an exception message (possibly null), "401", the
         * response's toString(), or a fixed string such as 获取失败 or 上传失败; onResponse receives the
         * raw body text.
         */
        void onFailure(String erroy);

        void onResponse(String htmlStr);
    }

    /**
     * 日志拦截器
     */
    public class OkHttpLogInterceptor implements Interceptor {

        /**
         * Logs each request's URL, connection and headers, then the response URL, up to 1 MiB of
         * its body, the elapsed time and the headers. As a non-static inner class it can only be
         * created through an OkhttpUtils instance.
         */
        @Override
        public Response intercept(Chain chain) throws IOException {
            //拦截
            Request request = chain.request();
            // System.nanoTime() measures elapsed time and is not affected by changes to the wall
            // clock.
            long t1 = System.nanoTime();//请求发起的时间
            AppLog.logDebug(String.format("发送请求 %s on %s%n%s",
                    request.url(),
                    chain.connection(),
                    request.headers()));
            Response response = chain.proceed(request);
            long t2 = System.nanoTime();//收到响应的时间
            // peekBody copies up to 1024 * 1024 = 1,048,576 bytes without consuming the response,
            // so the caller can still read the full body; longer bodies are cut off only in the
            // log.
            ResponseBody body = response.peekBody(1024 * 1024);
            //记录请求耗时
            AppLog.logDebug(String.format("接收响应: [%s] %n返回json:【%s】 %.1fms%n%s",
                    response.request().url(),
                    body.string(),
                    (t2 - t1) / 1e6d,
                    response.headers()));

            //返回
            return response;
        }
    }

    /**
     * 上传图片
     *
     */
    private static class SnapPhotoPost extends AsyncTask<byte[], Void, String> {
        /**
         * Each task keeps its own final copies of the upload settings, which postSnapPhoto passes
         * in when it creates the task.
         */
        private final String snapUrl;
        private final String snapCode;
        private final String replenishState;

        SnapPhotoPost(String snapUrl, String snapCode, String replenishState) {
            this.snapUrl = snapUrl;
            this.snapCode = snapCode;
            this.replenishState = replenishState;
        }

        @Override
        protected String doInBackground(byte[]... bytes) {
            // Base64-encodes the first byte array and wraps it in a single DataBean marked as a
            // jpg, in a one-element list that is serialized as a JSON array.
            String imgStr = com.fenmevo.sdk.common.Base64Utils.getFromBASE64StringEncode(bytes[0]);
            // The file name is built from the current timestamp, as IMG_<timestamp>.jpg.
            String imgName = "IMG_" + TimeUtil.getTimeStamp() + ".jpg";
            List<AndroidToJsListBean.DataBean> imgUrlListBean = new ArrayList<>();
            AndroidToJsListBean.DataBean snapPhgotoBean = new AndroidToJsListBean.DataBean(false, "jpg", imgName, imgStr);
            snapPhgotoBean.setApplyCode(snapCode);
            snapPhgotoBean.setFileNameType("3");

            // The replenish code is copied only when jsToBean, its paramObj and the code are all
            // non-null; otherwise it is left unset on the bean.
            if (RequestConfiger.jsToBean != null && RequestConfiger.jsToBean.getParamObj() != null
                    && RequestConfiger.jsToBean.getParamObj().getReplenishCode() != null) {
                snapPhgotoBean.setReplenishCode(RequestConfiger.jsToBean.getParamObj().getReplenishCode());
            }

            snapPhgotoBean.setReplenishState(replenishState);

            imgUrlListBean.add(snapPhgotoBean);
            String imgStrjson = JsonUtil.getInstance().toJson(imgUrlListBean);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), imgStrjson);
            // Unlike the other requests in this class, this one carries no access_token header.
            Request requestPost = new Request.Builder().url(snapUrl).post(requestBody).build();
            okHttpClient = getInstance();
            Call call = okHttpClient.newCall(requestPost);
            // The call is enqueued rather than executed, so doInBackground returns null right away
            // and the upload finishes later on OkHttp's threads.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    String message = e.getMessage();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()){
                        // string() consumes and closes the body; the reply is only written to the
                        // log.
                        Log.i("hexy", "抓拍-->" + response.body().string());
                    } else {
                        // Closing the unread body on a failed status releases the connection.
                        response.body().close();
                    }
                }
            });
            return null;
        }
    }
}
