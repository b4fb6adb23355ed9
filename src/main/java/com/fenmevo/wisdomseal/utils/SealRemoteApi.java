/*
 * Network helpers for remote sealing: fetching a seal list, sending and polling a mobile approval
 * notice, cancelling a business, a plain POST, and a WebSocket that reports approval or refusal.
 * HTTP calls go through HttpHelper2 with an access token and a loading dialog. Most URLs start
 * from the "baseUrl" preference, and AppConfig.AppSession.newServerMode picks one of two path
 * prefixes. Replies are parsed with JsonUtil and reduced to a single callback: ResultCallback
 * carries a success flag and a string, and SocketCallback carries a type code. WebSocket events
 * arrive on OkHttp threads and are moved onto the activity's UI thread before any SocketCallback
 * call.
 */
package com.fenmevo.wisdomseal.utils;

import config.AppConfig;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.util.Log;

import com.fenmevo.wisdomseal.bean.ParsingBean;
import com.fenmevo.wisdomseal.bean.RemoteBean;
import com.fenmevo.wisdomseal.bean.SealBean;

import java.util.HashMap;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 远程盖章网络请求工具类
 */
public abstract class SealRemoteApi {

    /**
     * On false, data holds the failure response, the unparsed body or the server's msg, depending
     * on the method.
     */
    public interface ResultCallback {
        void getResult(boolean success, String data);
    }

    /**
     * Type codes sent in this file: 0 means connected and the open message was sent; 1 means
     * approved; -1 means refused; -2 means an empty url, a failed connection or a handshake other
     * than 101; -3 means a
     * message could not be read.
     */
    public interface SocketCallback {
        void onSocketResult(int type, WebSocket webSocket, String result);
    }

    /**
     * onSealListFail receives either HttpHelper2's failure response or the raw body that could not
     * be parsed.
     */
    public interface SealListCallback {
        void onSealList(SealBean sealBean);
        void onSealListFail(String errorMsg);
    }

    /**
     * 获取印章列表
     */
    public static void getSealList(Activity activity, String url, String accessToken, String param, Dialog loading, final SealListCallback callback) {
        // param is used twice, as a final path segment and as the form field applyCode. For
        // example, url "U" and param "A1" post to "U/A1" with applyCode=A1.
        String sealUrl = url + "/" + param;
        AppLog.logDebug("url:" + sealUrl);
        HashMap<String, String> mapData = new HashMap<>();
        mapData.put("applyCode", param);
        HttpHelper2.postForm(activity, sealUrl, accessToken, loading, mapData, new HttpHelper2.HttpCallback() {
            @Override
            public void onFailure(String response) {
                AppLog.logDebug("getSealList onFailure:" + response);
                callback.onSealListFail(response);
            }

            @Override
            public void onSuccess(String data) {
                AppLog.logError(data);
                SealBean result = JsonUtil.getInstance().fromJson(data, SealBean.class);
                // A body that parses to null is reported as a failure carrying the raw body.
                if (result != null) {
                    callback.onSealList(result);
                } else {
                    callback.onSealListFail(data);
                }
            }
        });
    }

    /**
     * 建立 WebSocket 长连接
     *
     * @param activity   Activity 上下文
     * @param socketUrl  WebSocket 地址
     * @param businessId 业务ID
     * @param callback   回调接口
     */
    public static void connectWebSocket(final Activity activity, String socketUrl, String businessId, final SocketCallback callback) {
        // An empty URL is reported as -2 with a null WebSocket, and no connection is attempted.
        if (TextUtil.isEmpty(socketUrl)) {
            callback.onSocketResult(-2, null, "WebSocket url 为空！");
            return;
        }
        // The open message is {"msg":"Android","businessId":businessId}. It is sent only after a
        // 101 handshake in onOpen.
        final JSONObject openJson = new JSONObject();
        try {
            openJson.put("msg", "Android");
            openJson.put("businessId", businessId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AppLog.logDebug("=========开始链接WebSocket==========:" + socketUrl);
        Request request = new Request.Builder()
                .url(socketUrl)
                .build();
        // newWebSocket connects asynchronously and its return value is not kept; callers get the
        // WebSocket only through SocketCallback.
        HttpHelper2.getClient().newWebSocket(request, new SocketListener(activity, openJson, callback));
    }

    /**
     * WebSocket 消息监听器
     */
    static class SocketListener extends WebSocketListener {

        private final Activity activity;
        private final JSONObject openJson;
        private final SocketCallback callback;
        /**
         * Set on an OkHttp thread in onOpen and read later on the UI thread in onFailure, hence
         * volatile.
         */
        private volatile boolean opened;

        SocketListener(Activity activity, JSONObject openJson, SocketCallback callback) {
            this.activity = activity;
            this.openJson = openJson;
            this.callback = callback;
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            AppLog.logDebug("onFailure--->" + t);
            super.onFailure(webSocket, t, response);
            // The callback runs on the UI thread, like every other SocketCallback call in this
            // listener.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only a socket that never opened is reported; a later failure, such as the
                    // caller's own cancel, is not.
                    if (!opened) {
                        callback.onSocketResult(-2, webSocket, "连接失败");
                    }
                    Handler mHandler = new Handler();
                    // 延迟 2 秒，不执行任何操作
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 2000);
                }
            });
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            // Binary frames are only logged and never reach the callback.
            AppLog.logDebug("onMessage--->" + webSocket.toString());
            super.onMessage(webSocket, bytes);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);
            AppLog.logDebug("onMessage--->" + text);
            // Parsing runs on the socket thread. If it yields null, the log line in
            // MessageResultTask.run throws, which leads to the delayed -3 report.
            final RemoteBean remoteBean = JsonUtil.getInstance().fromJson(text, RemoteBean.class);
            activity.runOnUiThread(new MessageResultTask(this, remoteBean, webSocket));
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            AppLog.logDebug("onClosing--->" + reason);
            super.onClosing(webSocket, code, reason);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            AppLog.logDebug("onClosed--->" + reason);
            super.onClosed(webSocket, code, reason);
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);
            // Set before moving to the UI thread, so any later onFailure sees the socket as opened
            // and stays silent.
            opened = true;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 101 Switching Protocols is the successful WebSocket handshake. Only then is
                    // the open message sent and type 0 reported.
                    if (response.code() == 101) {
                        AppLog.logDebug("连接成功:" + openJson.toString());
                        webSocket.send(openJson.toString());
                        callback.onSocketResult(0, webSocket, "");
                    } else {
                        callback.onSocketResult(-2, webSocket, "连接失败");
                    }
                }
            });
        }

        static class MessageResultTask implements Runnable {
            private final SocketListener listener;
            private final RemoteBean remoteBean;
            private final WebSocket webSocket;

            MessageResultTask(SocketListener listener, RemoteBean remoteBean, WebSocket webSocket) {
                this.listener = listener;
                this.remoteBean = remoteBean;
                this.webSocket = webSocket;
            }

            @Override
            public void run() {
                try {
                    AppLog.logDebug("remoteBean.getCode()--->" + remoteBean.getCode());
                    // Only code "0" produces a callback; any other code, or a null code, is
                    // dropped without a report. With code "0", an operateResult of 1 gives type 1
                    // with the server's msg, and any other value gives -1.
                    if (remoteBean.getCode() != null && remoteBean.getCode().equals("0")) {
                        if (remoteBean.getOperateResult() == 1) {
                            listener.callback.onSocketResult(1, webSocket, remoteBean.getMsg());
                        } else {
                            listener.callback.onSocketResult(-1, webSocket, "远程盖章请求被拒绝");
                        }
                    }
                } catch (Exception e) {
                    Handler mHandler = new Handler();
                    // The Handler is created on the UI thread, where run executes. Two seconds
                    // later -3 is reported once, and the task is not run again.
                    mHandler.postDelayed(new RetryOnError(this), 2000);
                }
            }

            static class RetryOnError implements Runnable {
                private final MessageResultTask task;

                RetryOnError(MessageResultTask task) {
                    this.task = task;
                }

                @Override
                public void run() {
                    task.listener.callback.onSocketResult(-3, task.webSocket, "数据异常");
                }
            }
        }
    }

    /**
     * 发送手机通知请求
     */
    public static void mobileNotice(Activity activity, final int type, String accessToken, String applyCode,
                                    Dialog loading, final ResultCallback callback, String sealId) {
        // The base URL comes from the "baseUrl" preference. The path prefix depends on
        // newServerMode.
        StringBuffer noticeUrl = new StringBuffer(PrefsStore.getString(activity, "baseUrl"));
        if (AppConfig.AppSession.newServerMode) {
            noticeUrl.append("/azt-seal-wisdom/s1/usecount/mobileNotice");
        } else {
            noticeUrl.append("/sealmgt/s1/usecount/mobileNotice");
        }
        // The values are appended without URL encoding, and sealId is added only when it is
        // non-empty. For example, type 1, applyCode A1 and sealId S9 give
        // "?type=1&applyCode=A1&sealId=S9".
        noticeUrl.append("?type=" + type + "&applyCode=" + applyCode);
        if (!TextUtil.isEmpty(sealId)) {
            noticeUrl.append("&sealId=" + sealId);
        }
        HttpHelper2.getJson(activity, noticeUrl.toString(), accessToken, loading, new HttpHelper2.HttpCallback() {
            @Override
            public void onFailure(String response) {
                callback.getResult(false, response);
            }

            @Override
            public void onSuccess(String data) {
                Log.e("devtag", "toMobileNotice--->" + data);
                ParsingBean result = JsonUtil.getInstance().fromJson(data, ParsingBean.class);
                // A body that cannot be parsed, or one with no code, fails with the raw body.
                if (result == null || result.getCode() == null) {
                    callback.getResult(false, data);
                    return;
                }
                // Code "0" reports success with an empty string; any other code fails with the
                // server's msg.
                if (result.getCode().equals("0")) {
                    callback.getResult(true, "");
                } else {
                    callback.getResult(false, result.getMsg());
                }
            }
        });
    }

    /**
     * 检测远程授权情况
     */
    public static void checkRemoteAuth(Activity activity, String accessToken, String applyCode,
                                       Dialog loading, final ResultCallback callback, String sealId) {
        final StringBuffer noticeResultUrl = new StringBuffer(PrefsStore.getString(activity, "baseUrl"));
        if (AppConfig.AppSession.newServerMode) {
            noticeResultUrl.append("/azt-seal-wisdom/s1/usecount/listenerNoticeResult");

        } else {
            noticeResultUrl.append("/sealmgt/s1/usecount/listenerNoticeResult");
        }
        // type is fixed at 2 for this query, unlike mobileNotice, where the caller sets it.
        noticeResultUrl.append("?type=2" + "&applyCode=" + applyCode);
        if (!TextUtil.isEmpty(sealId)) {
            noticeResultUrl.append("&sealId=" + sealId);
        }
        AppLog.logDebug("SocketUrl" + noticeResultUrl.toString());
        HttpHelper2.getJson(activity, noticeResultUrl.toString(), accessToken, loading, new HttpHelper2.HttpCallback() {
            @Override
            public void onFailure(String response) {
                callback.getResult(false, response);
            }

            @Override
            public void onSuccess(String data) {
                AppLog.logDebug("toCheckRemoteAuth--->" + data);
                ParsingBean result = JsonUtil.getInstance().fromJson(data, ParsingBean.class);
                if (result == null || result.getCode() == null) {
                    callback.getResult(false, data);
                    return;
                }
                if (result.getCode().equals("0")) {
                    // Mapping for code "0": operateStatus 0 with operateResult "2" gives "1";
                    // status 0 with any other result stores the remaining time and gives "2";
                    // status 1 gives "0" or "1" from alreadySeal, or "1" when operateResult is not
                    // "1"; status 2 gives "1"; status 3 stores the remaining time and gives "-1".
                    // Any other status makes no callback.
                    if (result.getData().getOperateStatus() == 0) {
                        if (result.getData().getOperateResult().equals("2")) {
                            callback.getResult(true, "1");
                        } else {
                            // Seconds are turned into milliseconds for the countdown, for example
                            // remainingDuration 90 gives 90000.
                            AppConfig.CountdownState.remainingMillis = result.getData().getRemainingDuration() * 1000;
                            callback.getResult(true, "2");
                        }
                    } else if (result.getData().getOperateStatus() == 1) {
                        if (result.getData().getOperateResult().equals("1")) {
                            // An alreadySeal value other than 0 or 1 makes no callback.
                            if (result.getData().getAlreadySeal() == 0) {
                                callback.getResult(true, "0");
                            } else if (result.getData().getAlreadySeal() == 1) {
                                callback.getResult(true, "1");
                            }
                        } else {
                            callback.getResult(true, "1");
                        }

                    } else if (result.getData().getOperateStatus() == 2) {
                        callback.getResult(true, "1");
                    } else if (result.getData().getOperateStatus() == 3) {
                        // This branch takes its seconds from surplusSecond, not remainingDuration;
                        // 45 gives 45000.
                        AppConfig.CountdownState.remainingMillis = result.getData().getSurplusSecond() * 1000;
                        callback.getResult(true, "-1");
                    }
                } else if (result.getCode().equals("10")) {
                    // Code "10" counts as success with "1", the same answer as most finished
                    // states above.
                    callback.getResult(true, "1");
                } else {
                    callback.getResult(false, result.getMsg());
                }
            }
        });
    }

    /**
     * 取消远程盖章
     */
    public static void updateBusinessStatus(Activity activity, final String businessId, String accessToken, Dialog loading,
                                            final ResultCallback callback, String sealId) {

        // Unlike the GET helpers, this one sends its parameters in a JSON body rather than in the
        // query string.
        String CancelMobileUrl = PrefsStore.getString(activity, "baseUrl");
        if (AppConfig.AppSession.newServerMode) {
            CancelMobileUrl = CancelMobileUrl + "/azt-seal-wisdom/s1/usecount/updBusinessStatus";
        } else {
            CancelMobileUrl = CancelMobileUrl + "/sealmgt/s1/usecount/updBusinessStatus";
        }
        // The body is {"sealId":…,"businessId":…,"operateResult":2}, and sealId is left out when
        // it is empty.
        JSONObject body = new JSONObject();
        try {
            if (!TextUtil.isEmpty(sealId)) {
                body.put("sealId", sealId);
            }
            body.put("businessId", businessId);
            body.put("operateResult", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpHelper2.postJsonWithDialog(activity, CancelMobileUrl, body.toString(), accessToken, loading, new HttpHelper2.HttpCallback() {
            @Override
            public void onFailure(String response) {
                callback.getResult(false, response);
            }

            @Override
            public void onSuccess(String data) {
                AppLog.logDebug("cancelMobileNotice--->" + data);
                // The reply is parsed as a RemoteBean, and on code "0" the whole raw body is
                // passed on, not an empty string.
                RemoteBean result = JsonUtil.getInstance().fromJson(data, RemoteBean.class);
                if (result == null || result.getCode() == null) {
                    callback.getResult(false, data);
                    return;
                }
                if (result.getCode().equals("0")) {
                    callback.getResult(true, data);
                } else {
                    callback.getResult(false, result.getMsg());
                }
            }
        });
    }

    /**
     * 发起 POST 请求并回调结果
     */
    public static void requestPost(Activity activity, String url, String jsonString, String accessToken,
                                   Dialog loading, final ResultCallback callback) {
        // The body is not parsed: any onSuccess from HttpHelper2 becomes true with the raw body,
        // so callers must check its contents themselves.
        HttpHelper2.postJsonWithDialog(activity, url, jsonString, accessToken, loading, new HttpHelper2.HttpCallback() {

            @Override
            public void onFailure(String response) {
                callback.getResult(false, response);
            }

            @Override
            public void onSuccess(String data) {
                callback.getResult(true, data);
            }
        });
    }
}
