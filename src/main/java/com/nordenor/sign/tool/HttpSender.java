/*
 * Wraps an xUtils HTTP call for one request. A constructor stores the URL, description, body and
 * listener, and usually shows a non-cancelable loading dialog at once. send(mode) then initializes
 * xUtils with the application context and dispatches to a GET, a POST or a multipart POST. The
 * inner callback optionally Base64-decodes the response, depending on isBaseDecrypt, which send
 * sets per mode. It then forwards the result to OnHttpResListener, shows a toast for known network
 * failures and closes the dialog. The expected order is: construct (dialog shown), then send, then
 * the callback closes the dialog.
 */
package com.nordenor.sign.tool;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.nordenor.sign.R;
import com.nordenor.sign.view.WaitingDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.ebookdroid.pdfdroid.analysis.Xmlread;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * http请求    统一方式
 * 可以重写其中的触发的多种事件，写相应的处理都可以
 * get  post  post同时传文件
 */
public class HttpSender {
    /**
     * Created on the first request and then reused, so a URL set with setmRequestUrl after the
     * first send does not reach later requests on the same instance.
     */
    private RequestParams params;
    private String             mRequestUrl       = "";                  //请求地址
    private String             mRequest          = null;                //请求参数
    private OnHttpResListener  onHttpResListener;                       //请求事件监听
    /**
     * Post sets this to true, and Update and Multi set it to false. Get leaves whatever value was
     * last set, which is true on a fresh instance.
     */
    private Boolean            isBaseDecrypt     = true;                // BASE64解密
    private Dialog             loadDialog;                            //加载对话框
    private Context            context;
    private String             name              = "http请求描述";        //打印http请求描述信息<<<<根据项目修改修改
    /**
     * Joins the URL to the first query parameter. If it is blank, requestGet falls back to "&".
     */
    private String             firstCharForGetRequest = "?";          //get请求第一个参数前的连接符


    /**
     * The same context is used for the dialog, the toasts and the xUtils init. The dialog is shown
     * before send is ever called.
     */
    public HttpSender(String requestUrl, String name, String request, Context context, OnHttpResListener onHttpResListener) {
        this.mRequestUrl = requestUrl;
        this.onHttpResListener = onHttpResListener;
        this.name = name;
        this.mRequest = request;
        this.context = context;
        showDialog();
    }

    /**
     * @param requestUrl  url
     * @param request   request参数
     * @param name        请求描述
     * @param showLoading 是否显示加载对话框
     */
    public HttpSender(String requestUrl, String name, String request, Context context, OnHttpResListener onHttpResListener, Boolean showLoading) {
        this.mRequestUrl = requestUrl;
        this.onHttpResListener = onHttpResListener;
        this.name = name;
        this.mRequest = request;
        this.context = context;
        if (showLoading) {
            showDialog();
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param requestUrl  url
     * @param name        请求描述
     */
    public HttpSender(String requestUrl, String name, Context context, OnHttpResListener onHttpResListener) {
        this.mRequestUrl = requestUrl;
        this.onHttpResListener = onHttpResListener;
        this.name = name;
        this.context = context;
        showDialog();
    }

    public String getmRequest() {
        return mRequest;
    }

    public void setmRequest(String mRequest) {
        this.mRequest = mRequest;
    }

    public String getmRequestUrl() {
        return mRequestUrl;
    }

    public void setmRequestUrl(String mRequestUrl) {
        this.mRequestUrl = mRequestUrl;
    }

    //判断请求方式
    public enum HttpMode {
        /**
         * Post and Update both send a POST. They differ only in whether the response is
         * Base64-decoded: Post decodes it and Update does not.
         */
        Get, Post, Update, Multi      //post更新文件
    }

    //处理请求
    public void send(HttpMode mode) {
        // Initialization runs on every send, before any x.http() call that follows.
        x.Ext.init((Application) context.getApplicationContext());
        switch (mode) {
            case Get:
                requestGet();
                break;
            case Post: {
                isBaseDecrypt = true;
                requestPost();
            }
            break;
            case Update: {
                isBaseDecrypt = false;
                requestPost();
            }
            break;
            case Multi: {
                isBaseDecrypt = false;//上传文件不需要Base64解密
                requestMulti();
            }
            break;
        }
    }


    /**
     * get方法
     */
    private void requestGet() {
        // A blank URL closes the dialog and returns without calling the listener.
        if (StringUtil.isBlank(mRequestUrl)) {
            Log.e(name, "GET请求 Url为空");
            dismissDialog();
            return;
        }
        StringBuilder sb = new StringBuilder(mRequestUrl);
        if (mRequest != null) {
            if (StringUtil.isBlank(firstCharForGetRequest)) {
                firstCharForGetRequest="&";
            }
            sb.append(firstCharForGetRequest);
            // mRequest must be a JSON object string. Keys and values are URL encoded. The
            // trailing "&" is removed, e.g. "u?a=1&b=2". An empty map removes the "?" itself.
            Map<String, String> requestMap = gsonUtil.getInstance().Obj2Map(mRequest);
            for (String key : requestMap.keySet()) {
                sb.append(Uri.encode(key) + "=" + Uri.encode(requestMap.get(key)));
                sb.append("&");
            }
            sb.deleteCharAt(sb.length() - 1);
        }
        Log.e(name, "GET请求名称: " + name + "\nGET请求Url: " + sb.toString());

        if (params == null) {
            params = new RequestParams(sb.toString());
        }
        // GET uses a 30-second connect timeout. The POST paths use 60 seconds.
        params.setConnectTimeout(30000);
        x.http().request(HttpMethod.GET, params, new onReqCallBack());
    }


    /**
     * post方法
     */
    private void requestPost() {

        if (StringUtil.isBlank(mRequestUrl)) {
            Log.e(name, "POST请求 Url为空");
            dismissDialog();
            return;
        }
        if (params == null) {
            params = new RequestParams(mRequestUrl);
        }
        if (mRequest != null) {
            // The timeout and the TLS socket factory are applied only when there is a body.
            params.setConnectTimeout(60000);
            //Https请求
            SSLContext sslContext = getSSLContext(context);
            params.setSslSocketFactory(sslContext.getSocketFactory());
            // The body is sent exactly as given. Only this log line decodes it from Base64.
            Log.e(name, "POST请求参数" + Xmlread.getFromBASE64StringUtf(mRequest));
            params.setBodyContent(mRequest);
        }
        x.http().request(HttpMethod.POST, params, new onReqCallBack());
    }


    /**
     * 请求结果
     */
    private class onReqCallBack implements Callback.CommonCallback<String> {
        @Override
        public void onSuccess(String result) {
            // Only Post mode decodes here. Update and Multi hand the raw response to the listener.
            if (isBaseDecrypt)      //需要base64解密
                result = Xmlread.getFromBASE64StringUtf(result);
            Log.e(name, result.toString());
            onHttpResListener.onSuccess(result);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // The listener is notified before any toast. Errors that are not one of the four
            // network types are only logged.
            onHttpResListener.onError(ex, isOnCallback);
            if (ex instanceof ConnectException) {
                Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
            } else if (ex instanceof HttpException) {
                Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
            } else if (ex instanceof UnknownHostException) {
                Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
            } else if (ex instanceof SocketTimeoutException) {
                Toast.makeText(context, "网络连接响应超时", Toast.LENGTH_SHORT).show();
            } else {
                Log.d("接口", "onError: " + ex.toString());
            }
            dismissDialog();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            onHttpResListener.onCancelled(cex);
            dismissDialog();
        }

        /**
         * The success path closes the dialog only here. Error and cancel paths also close it in
         * their own handlers.
         */
        @Override
        public void onFinished() {
            onHttpResListener.onFinished(name);
            dismissDialog();
        }
    }


    /**
     * 显示对话框
     */
    public void showDialog() {
        // Each call builds a new dialog and stores it in loadDialog, which is the one
        // dismissDialog closes.
        loadDialog = new Dialog(context, R.style.loading_dialog);
        WaitingDialog.createCustomDialog(context, loadDialog);
        loadDialog.setCancelable(false);//用户不可以点击返回隐藏Dialog
        loadDialog.show();
    }

    /**
     * 关闭对话框
     */
    public void dismissDialog() {

        if (loadDialog != null) {
            loadDialog.dismiss();
        }
    }


    /**
     * Https 请求使用的SSLContext，使用系统默认的信任管理器校验服务器证书
     *
     * @param context
     * @return
     */
    private static SSLContext getSSLContext(Context context) {
        // sslcontext.init with null key and trust managers makes the TLS context use the platform
        // defaults. If the TLS algorithm is unavailable, the method returns null.
        try {
            // 创建SSLContext对象，并使用系统默认的信任管理器初始化
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            SSLContext sslcontext = SSLContext.getInstance("TLS");
            try {
                sslcontext.init(null, null, new SecureRandom());
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
            return sslcontext;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 上传文件(http multi)
     */
    private void requestMulti() {
        // Multipart uploads log the same "POST" message on a blank URL, then close the dialog and
        // return.
        if (StringUtil.isBlank(mRequestUrl)) {
            Log.e(name, "POST请求 Url为空");
            dismissDialog();
            return;
        }
        if (params == null) {
            params = new RequestParams(mRequestUrl);
        }
        if (mRequest != null) {
            params.setMultipart(true);
            params.setConnectTimeout(60000);
            params.addHeader("Accept", "application/json");
            //Https请求
            SSLContext sslContext = getSSLContext(context);
            params.setSslSocketFactory(sslContext.getSocketFactory());
            // mRequest must be JSON. Each top-level key becomes one multipart body part, with a
            // null content type.
            Map<String, Object> stringObjectMap = gsonUtil.getInstance().json2Map(mRequest);
            Set<String> stringSet = stringObjectMap.keySet();
            for (String key : stringSet) {
                params.addBodyParameter(key, stringObjectMap.get(key), null);
            }
        }
        x.http().request(HttpMethod.POST, params, new onReqCallBack());

    }

}
