/*
 * Static helpers that run a remote sealing request against the server and report back through
 * callbacks. Each HTTP helper builds its URL from the stored "baseUrl" plus a path prefix chosen
 * by RequestConfiger.IS_SHU, sends it through OkhttpUtils, parses the JSON reply with JsonUtil,
 * and turns it into a RemoteResult or SealResult call. toCheckRemoteAuth maps server status fields
 * onto short string codes and writes BaseData.waiting_dialog_time for some of them.
 * socketMobileNotice opens a WebSocket, sends the business id once the handshake succeeds, and
 * forwards the server's accept or reject decision on the UI thread as an int flag.
 */
package com.fenmevo.wisdomseal.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.util.Log;

import com.fenmevo.wisdomseal.bean.ParsingBean;
import com.fenmevo.wisdomseal.bean.RemoteBean;
import com.fenmevo.wisdomseal.bean.SealBean;
import com.fenmevo.wisdomseal.data.BaseData;
import com.fenmevo.wisdomseal.data.RequestConfiger;

import java.util.HashMap;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 远程盖章业务工具类
 */
public class RemoteConfirmUtils {
    public static boolean isNewServer;

    /**
     * 提交确认盖章信息
     *
     * @param activity     上下文
     * @param s1Token      token
     * @param applyCode    业务码
     * @param waitDialog   等待页面
     * @param remoteResult 结果接口回调
     */
    public static void toCheckRemoteAuth(final Activity activity, String s1Token,
                                         String applyCode, Dialog waitDialog, final RemoteResult remoteResult, String applySealId) {
        // getStorage returns "" when "baseUrl" was never saved, so the URL would then start with
        // the path alone.
        StringBuffer stringBuffer = new StringBuffer(WisdomSharedPreferencesTools.getStorage(activity, "baseUrl"));
        // IS_SHU picks between two server path prefixes; toMobileNotice and cancelMobileNotice
        // make the same choice.
        if (RequestConfiger.IS_SHU) {
            stringBuffer.append("/azt-seal-wisdom/s1/usecount/listenerNoticeResult");
        } else {
            stringBuffer.append("/sealmgt/s1/usecount/listenerNoticeResult");
        }
        // The type is fixed at 2 here, while toMobileNotice takes it from the caller. For example,
        // with IS_SHU false, applyCode "A1" and applySealId "7", the URL becomes
        // <baseUrl>/sealmgt/s1/usecount/listenerNoticeResult?type=2&applyCode=A1&sealId=7.
        stringBuffer.append("?type=2&applyCode=" + applyCode);
        // sealId is added only when TextUtil.isEmpty reports applySealId as non-empty; otherwise
        // the query ends after applyCode.
        if (!TextUtil.isEmpty(applySealId)) {
            stringBuffer.append("&sealId=" + applySealId);
        }
        AppLog.logDebug("SocketUrl" + stringBuffer.toString());
        OkhttpUtils.toHttpGet(activity, stringBuffer.toString(), s1Token, waitDialog, new OkhttpUtils.GetResponse() {
            @Override
            public void onResponse(String response) {
                AppLog.logDebug("toCheckRemoteAuth--->" + response);
                ParsingBean parsingBean = JsonUtil.getInstance().fromJson(response, ParsingBean.class);
                // Code "0" means the data fields are inspected, code "10" is reported as (true,
                // "1"), and any other code is reported as (false, msg from the server).
                if (parsingBean.getCode().equals("0")) {
                    // With operateStatus 0, an operateResult of "2" gives "1". Any other
                    // operateResult stores the remaining wait and gives "2".
                    if (parsingBean.getData().getOperateStatus() == 0) {
                        if (parsingBean.getData().getOperateResult().equals("2"))
                            remoteResult.getResult(true, "1");
                        else {
                            // remainingDuration is in seconds and is stored in milliseconds, for
                            // example 30 becomes 30000. The write happens before the callback, so
                            // the callback already sees the new value.
                            BaseData.waiting_dialog_time = parsingBean.getData().getRemainingDuration() * 1000;
                            remoteResult.getResult(true, "2");
                        }
                    } else if (parsingBean.getData().getOperateStatus() == 1) {
                        // With operateStatus 1 and operateResult "1", alreadySeal 0 gives "0" and
                        // alreadySeal 1 gives "1". Any other alreadySeal value produces no
                        // callback at all. An operateResult other than "1" gives "1".
                        if (parsingBean.getData().getOperateResult().equals("1")) {
                            if (parsingBean.getData().getAlreadySeal() == 0) {
                                remoteResult.getResult(true, "0");
                            } else if (parsingBean.getData().getAlreadySeal() == 1)
                                remoteResult.getResult(true, "1");
                        } else
                            remoteResult.getResult(true, "1");
                    } else if (parsingBean.getData().getOperateStatus() == 2) {
                        remoteResult.getResult(true, "1");
                    } else if (parsingBean.getData().getOperateStatus() == 3) {
                        // operateStatus 3 stores surplusSecond × 1000 as the wait time before
                        // reporting "-1", for example 45 becomes 45000. An operateStatus outside
                        // 0–3 produces no callback.
                        BaseData.waiting_dialog_time = parsingBean.getData().getSurplusSecond() * 1000;
                        remoteResult.getResult(true, "-1");
                    }
                } else if (parsingBean.getCode().equals("10"))
                    remoteResult.getResult(true, "1");
                else
                    remoteResult.getResult(false, parsingBean.getMsg());
            }

            @Override
            public void onFailure(String error) {
                // A transport failure reaches the caller as (false, error text) with no parsing.
                remoteResult.getResult(false, error);
            }
        });
    }

    /**
     * 发起移动盖章
     *
     * @param activity     上下文
     * @param type         类型
     * @param s1Token      token
     * @param applyCode    业务码
     * @param dialog       等待页面
     * @param remoteResult 结果接口回调
     */
    public static void toMobileNotice(final Activity activity, int type, String s1Token,
                                      String applyCode, Dialog dialog, final RemoteResult remoteResult, String applySealId) {
        StringBuffer stringBuffer = new StringBuffer(WisdomSharedPreferencesTools.getStorage(activity, "baseUrl"));
        if (RequestConfiger.IS_SHU) {
            stringBuffer.append("/azt-seal-wisdom/s1/usecount/mobileNotice");
        } else {
            stringBuffer.append("/sealmgt/s1/usecount/mobileNotice");
        }
        // Unlike toCheckRemoteAuth, the type query value comes from the caller.
        stringBuffer.append("?type=" + type + "&applyCode=" + applyCode);
        if (!TextUtil.isEmpty(applySealId)) {
            stringBuffer.append("&sealId=" + applySealId);
        }
        OkhttpUtils.toHttpGet(activity, stringBuffer.toString(), s1Token, dialog, new OkhttpUtils.GetResponse() {
            @Override
            public void onResponse(String response) {
                Log.e("hexy", "toMobileNotice--->" + response);
                ParsingBean bean = JsonUtil.getInstance().fromJson(response, ParsingBean.class);
                // Success carries an empty string. Any non-"0" code carries the server's message.
                if (bean.getCode().equals("0"))
                    remoteResult.getResult(true, "");
                else
                    remoteResult.getResult(false, bean.getMsg());
            }

            @Override
            public void onFailure(String error) {
                remoteResult.getResult(false, error);
            }
        });
    }

    /**
     * 触发撤消业务
     *
     * @param activity     上下文
     * @param businessId   业务ID
     * @param s1Token      token
     * @param dialog       等待页面
     * @param remoteResult 结果回调
     */
    public static void cancelMobileNotice(final Activity activity, String businessId, String s1Token, Dialog dialog,
                                          final RemoteResult remoteResult, String applySealId) {
        String url;
        if (RequestConfiger.IS_SHU) {
            url = WisdomSharedPreferencesTools.getStorage(activity, "baseUrl") + "/azt-seal-wisdom/s1/usecount/updBusinessStatus";
        } else {
            url = WisdomSharedPreferencesTools.getStorage(activity, "baseUrl") + "/sealmgt/s1/usecount/updBusinessStatus";
        }
        // The body always has businessId and operateResult 2. sealId is added only when
        // applySealId is non-empty.
        JSONObject object = new JSONObject();
        try {
            if (!TextUtil.isEmpty(applySealId)) {
                object.put("sealId", applySealId);
            }
            object.put("businessId", businessId);
            object.put("operateResult", 2);
        } catch (JSONException e) {
            // If a put fails, the exception is only printed, and whatever fields were already set
            // are still sent.
            e.printStackTrace();
        }
        OkhttpUtils.toHttpSend(activity, url, object.toString(), s1Token, dialog, new OkhttpUtils.GetResponse() {
            @Override
            public void onResponse(String response) {
                AppLog.logDebug("cancelMobileNotice--->" + response);
                RemoteBean remoteBean = JsonUtil.getInstance().fromJson(response, RemoteBean.class);
                // On success the whole raw response string is passed on, not just the message.
                if (remoteBean.getCode().equals("0"))
                    remoteResult.getResult(true, response);
                else
                    remoteResult.getResult(false, remoteBean.getMsg());
            }

            @Override
            public void onFailure(String error) {
                remoteResult.getResult(false, error);
            }
        });
    }

    /**
     * 等待服务器返回盖章结果
     *
     * @param activity     上下文
     * @param url          url
     * @param businessId   业务ID
     * @param remoteResult 接口结果回调
     */
    public static void socketMobileNotice(final Activity activity, final String url, final String businessId,
                                          final RemoteSocketResult remoteResult) {
        // An empty URL is reported at once as flag -2 with a null socket, and no connection is
        // attempted.
        if (TextUtil.isEmpty(url)) {
            remoteResult.getResult(-2, null, "WebSocket url 为空！");
            return;
        }

        // This payload is built before connecting and is sent only after the handshake succeeds in
        // onOpen.
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msg", "Android");
            jsonObject.put("businessId", businessId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.logDebug("=========开始链接WebSocket==========:" + url);
        OkhttpUtils.getInstance().newWebSocket(new Request.Builder().url(url).build(),
                new WebSocketListener() {
                    @Override
                    public void onOpen(final WebSocket webSocket, final okhttp3.Response response) {
                        super.onOpen(webSocket, response);
                        // OkHttp invokes listener methods off the main thread. runOnUiThread moves
                        // each remoteResult call onto the UI thread so receivers can touch views.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 101 is the HTTP Switching Protocols status of a completed
                                // WebSocket handshake. Only then is the payload sent and flag 0
                                // reported.
                                if (response.code() == 101) {
                                    AppLog.logDebug("连接成功:" + jsonObject.toString());
                                    webSocket.send(jsonObject.toString());
                                    remoteResult.getResult(0, webSocket, "");
                                } else
                                    remoteResult.getResult(-2, webSocket, "连接失败");
                            }
                        });
                    }

                    @Override
                    public void onMessage(final WebSocket webSocket, final String text) {
                        super.onMessage(webSocket, text);
                        AppLog.logDebug("onMessage--->" + text);
                        // Parsing happens on the socket thread, and the bean is read later inside
                        // the UI runnable.
                        RemoteBean remoteBean = JsonUtil.getInstance().fromJson(text, RemoteBean.class);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    AppLog.logDebug("remoteBean.getCode()--->" + remoteBean.getCode());
                                    // Messages whose code is null or not "0" are ignored and
                                    // produce no callback.
                                    if (remoteBean.getCode() != null && remoteBean.getCode().equals("0")) {
                                        // operateResult 1 reports flag 1 with the server message.
                                        // Any other value reports -1 (rejected).
                                        if (remoteBean.getOperateResult() == 1) {
                                            remoteResult.getResult(1, webSocket, remoteBean.getMsg());
                                        } else
                                            remoteResult.getResult(-1, webSocket, "远程盖章请求被拒绝");
                                    }
                                } catch (Exception e) {
                                    // 延迟2秒后回调数据异常
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            remoteResult.getResult(-3, webSocket, "数据异常");
                                        }
                                    }, 2000);
                                }
                            }
                        });
                    }

                    @Override
                    public void onMessage(WebSocket webSocket, ByteString bytes) {
                        // Binary frames are only logged and never reach remoteResult.
                        AppLog.logDebug("onMessage--->" + webSocket.toString());
                        super.onMessage(webSocket, bytes);
                    }

                    // Closing and closed events are only logged; the caller gets no flag for them.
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
                    public void onFailure(final WebSocket webSocket, Throwable t, Response response) {
                        AppLog.logDebug("onFailure--->" + t);
                        super.onFailure(webSocket, t, response);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                }, 2000);
                            }
                        });
                    }
                });
    }

    /**
     * 盖章成功后更新次数
     *
     * @param activity     上下文
     * @param url          url
     * @param s1Token      token
     * @param dialog       等待页面
     * @param remoteResult 接口结果回调
     */
    public static void updateCount(Activity activity, String url, String businessId,
                                   String s1Token, Dialog dialog, final RemoteResult remoteResult) {
        // businessId is passed as the request body. Any HTTP response is reported as success with
        // its raw text, whatever its content.
        OkhttpUtils.toHttpSend(activity, url, businessId, s1Token, dialog, new OkhttpUtils.GetResponse() {
            @Override
            public void onResponse(String response) {
                remoteResult.getResult(true, response);
            }

            @Override
            public void onFailure(String error) {
                remoteResult.getResult(false, error);
            }
        });
    }

    /**
     * 远程盖章业务结果接口回调interface
     */
    public interface RemoteResult {
        /**
         * What result holds depends on the caller: a status code string ("-1", "0", "1", "2") or a
         * message from toCheckRemoteAuth, "" from toMobileNotice, the raw response from
         * cancelMobileNotice and updateCount, or error text on failure.
         */
        void getResult(boolean isSuccess, String result);
    }

    /**
     * socket相关结果接口回调interface
     */
    public interface RemoteSocketResult {
        /**
         * @param flag      0=连接成功,1=远程盖章请求被接受,-1=远程盖章请求被拒绝,-2=连接异常,-3=数据异常
         * @param webSocket webSocket
         * @param result    数据、或提示信息
         */
        void getResult(int flag, WebSocket webSocket, String result);
    }

    public static void getSealList(Activity activity, String baseUrl, String token, String applyCode, Dialog dialog, final SealResult remoteResult) {
        // applyCode is appended as a path segment and also sent in params. For example, baseUrl
        // ".../seal" with applyCode "A1" posts to ".../seal/A1".
        String url = baseUrl + "/" + applyCode;
        AppLog.logDebug("url:" + url);
        HashMap<String, String> params = new HashMap<>();
        params.put("applyCode", applyCode);
        OkhttpUtils.toHttpPost(activity, url, token, dialog, params, new OkhttpUtils.GetResponse() {

            @Override
            public void onResponse(String response) {
                AppLog.logDebug(response);
                SealBean bean = JsonUtil.getInstance().fromJson(response, SealBean.class);
                // A reply JsonUtil cannot turn into a SealBean is handed to onFail as the raw
                // response text.
                if (bean != null) {
                    remoteResult.onSuccess(bean);
                } else {
                    remoteResult.onFail(response);
                }
            }

            @Override
            public void onFailure(String error) {
                AppLog.logDebug("getSealList onFailure:" + error);
                remoteResult.onFail(error);
            }
        });

    }

    /**
     * onFail receives either unparsable response text or the network error message.
     */
    public interface SealResult {
        void onSuccess(SealBean sealBeans);

        void onFail(String errorMsg);
    }
}
