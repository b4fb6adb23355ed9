/*
 * Receives events from the push SDK's intent service and relays them inside the app as broadcasts
 * limited to this package. The client id is stored in BaseData.cid, and pass-through payloads are
 * forwarded as text on ACTION_OTHER. A notification click triggers a token refresh whose result
 * goes out on ACTION_OTHER, followed on success by a sign request on ACTION_SIGN. The remaining
 * callbacks do nothing.
 */
package com.fenmevo.wisdomseal.push;

import android.content.Context;
import android.content.Intent;

import com.fenmevo.wisdomseal.bean.AndroidToJsListBean;
import com.fenmevo.wisdomseal.bean.ParsingBean;
import com.fenmevo.wisdomseal.data.BaseData;
import config.AppConfig;
import com.fenmevo.wisdomseal.utils.JsonUtil;
import com.fenmevo.wisdomseal.utils.JsToUtils;
import com.fenmevo.wisdomseal.utils.AppLog;
import com.fenmevo.wisdomseal.utils.WisdomSharedPreferencesTools;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GetPushIntentService extends GTIntentService {

    @Override
    public void onReceiveServicePid(Context context, int pid) {

    }

    /**
     * 个推身份验证结果
     */
    @Override
    public void onReceiveClientId(Context context, String clientid) {
        // Each new id overwrites the shared static value.
        BaseData.cid = clientid;
        AppLog.logDebug("=============================onReceiveClientId==================:" + BaseData.cid);
    }

    /**
     * 个推透传消息
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        msg.getPkgName();
        String cid = msg.getClientId();
        // Decodes the payload with the platform default charset.
        String data = new String(payload);
        Intent mIntent = new Intent();
        mIntent.setAction(AppConfig.ACTION_OTHER);
        // setPackage keeps this broadcast from reaching receivers in other apps.
        mIntent.setPackage(getPackageName());
        mIntent.putExtra("other_flag", true);
        // Type -1 marks a pass-through message; the next extra carries all identifiers and the
        // payload text, one per line.
        mIntent.putExtra("other_flag_type", -1);
        mIntent.putExtra("other_flag_message", "appid-->" + appid + "\n" + "taskid-->" + taskid + "\n"
                + "messageid-->" + messageid + "\n" + "payload-->" + data + "\n" + "cid-->" + cid);
        sendBroadcast(mIntent);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
    }

    /**
     * 通知到达，只有个推通道下发的通知会回调此方法
     */
    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {

    }

    @Override
    public void onNotificationMessageClicked(final Context context, GTNotificationMessage msg) {
        msg.getAppid();
        msg.getTaskId();
        msg.getMessageId();
        msg.getTitle();
        msg.getContent();
        msg.getPkgName();
        final String cid = msg.getClientId();
        // Account and base URL are read on the calling thread and captured for the worker; the
        // client id comes from the clicked notification.
        final String account = WisdomSharedPreferencesTools.getStorage(context, "account");
        final String url = WisdomSharedPreferencesTools.getStorage(context, "baseUrl");

        // 点击通知后刷新token
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    // GET baseUrl + /user/admin/getRefreshToken with account and cid as query
                    // parameters.
                    Request request = new Request.Builder()
                            .url(url + "/user/admin/getRefreshToken?" + "account=" + account + "&cid=" + cid)
                            .get()
                            .build();
                    Response response = client.newCall(request).execute();
                    if (response.isSuccessful()) {
                        ParsingBean parsingBean = JsonUtil.getInstance().fromJson(response.body().string(), ParsingBean.class);
                        // Only a server code of "0" leads to broadcasts; any other code or a
                        // non-success HTTP status sends nothing.
                        if (parsingBean.getCode().equals("0")) {
                            AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean();
                            dataBean.setToken(parsingBean.getData().getRefreshToken());
                            dataBean.setPermissions(parsingBean.getData().getPermissions());
                            String tokenJson = JsToUtils.androidToJs("0", "success", dataBean);
                            //1. 把最新的Token返回给h5。
                            Intent mIntent = new Intent();
                            mIntent.setAction(AppConfig.ACTION_OTHER);
                            mIntent.setPackage(getPackageName());
                            mIntent.putExtra("other_flag", true);
                            // Flag true with type 2 carries the refreshed token and permissions,
                            // wrapped by JsToUtils with code 0 and message success.
                            mIntent.putExtra("other_flag_type", 2);
                            mIntent.putExtra("other_message", tokenJson);
                            sendBroadcast(mIntent);
                            //2. 发送签章广播。
                            Intent signIntent = new Intent();
                            signIntent.setAction(AppConfig.ACTION_SIGN);
                            signIntent.setPackage(getPackageName());
                            // The sign broadcast is sent only after the token broadcast.
                            signIntent.putExtra("ZGJ_function_sign_flag", "-100");
                            sendBroadcast(signIntent);
                        }
                    }
                    // Reached when no IOException was thrown, whether or not the call succeeded.
                    response.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    String errorMessage = e.getMessage();
                    String json = JsToUtils.androidToJs("1", errorMessage, null);
                    Intent mIntent = new Intent();
                    mIntent.setAction(AppConfig.ACTION_OTHER);
                    mIntent.setPackage(getPackageName());
                    mIntent.putExtra("other_flag", false);
                    mIntent.putExtra("other_flag_type", 2);
                    mIntent.putExtra("other_message", json);
                    sendBroadcast(mIntent);
                }
            }
        }).start();
    }
}
