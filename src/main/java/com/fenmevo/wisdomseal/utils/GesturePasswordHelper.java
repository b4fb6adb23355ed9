/*
 * Runs two server checks, device authorization and gesture-password verification, and also offers
 * two unrelated system queries. Each check reads the stored account and base URL, requests
 * phone-state and storage permissions through RxPermissions, gets a device id and POSTs JSON
 * through HttpHelper2. Every outcome, including early validation failures, goes to one static
 * AuthCallback that each check replaces on entry. The status-bar height and foreground test read
 * Android resources and ActivityManager directly and share no state with the checks.
 */
package com.fenmevo.wisdomseal.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;

import config.AppConfig;

import com.fenmevo.wisdomseal.bean.AndroidToJsListBean;
import com.fenmevo.wisdomseal.bean.ParsingBean;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * 手势密码辅助类
 * 封装手势密码相关的设备校验、密码验证、窗口操作等功能
 */
public abstract class GesturePasswordHelper {

    /**
     * Shared by both checks; each call replaces it, so a pending reply reports to whichever
     * callback was set last.
     */
    private static AuthCallback resultCallback;

    /**
     * 校验设备授权
     */
    public static void checkDeviceAuthorization(final Activity activity, AuthCallback callback) {
        // Stored before any validation, so even the early failures below report through this
        // callback.
        resultCallback = callback;

        final String account = PrefsStore.getString(activity, "account");
        final String baseUrl = PrefsStore.getString(activity, "baseUrl");
        int authType = AppConfig.authType;
        // When AppConfig.authType is not 1, the check fails at once with an empty message and
        // sends no request; the preferences are read regardless.
        if (authType != 1) {
            resultCallback.onResult(false, "", null);
            return;
        }
        // A missing account or base URL fails before any permission is requested.
        if (TextUtil2.isAnyEmpty(account, baseUrl)) {
            resultCallback.onResult(false, "数据信息为空", null);
            return;
        }
        // RxPermissions emits one Boolean for the whole group, true only when all three
        // permissions are granted.
        RxPermissions.getInstance(activity).request(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isGranted) {
                        if (isGranted) {
                            try {
                                // The device id comes from DeviceIdUtils and is checked again
                                // together with the stored values.
                                String facilityId = DeviceIdUtils.getDeviceId(activity);
                                if (TextUtil2.isAnyEmpty(baseUrl, account, facilityId)) {
                                    resultCallback.onResult(false, "数据信息为空", null);
                                    return;
                                }
                                JSONObject requestJson = new JSONObject();
                                requestJson.put("account", account);
                                requestJson.put("facilityId", facilityId);
                                // POSTs account and facilityId to the checkGesturePasswordRouse
                                // endpoint under baseUrl, using HttpHelper2's dialog variant.
                                HttpHelper2.postJsonWithDialog(activity, (baseUrl + "/user/admin/checkGesturePasswordRouse"), requestJson.toString(), "", null, new HttpHelper2.HttpCallback() {
                                    @Override
                                    public void onFailure(String result) {
                                        resultCallback.onResult(false, result, null);
                                    }

                                    @Override
                                    public void onSuccess(String result) {
                                        ParsingBean bean = JsonUtil.getInstance().fromJson(result, ParsingBean.class);
                                        // Success needs a parsed reply whose code is "0";
                                        // otherwise the message comes from the bean, or is empty
                                        // when the reply did not parse.
                                        if (bean != null && bean.getCode().equals("0")) {
                                            resultCallback.onResult(true, "", bean);
                                        } else {
                                            resultCallback.onResult(false, bean != null ? bean.getMsg() : "", bean);
                                        }
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Denied permissions produce the device-id failure message.
                            resultCallback.onResult(false, "未获取到设备号", null);
                        }
                    }
                });
    }

    /**
     * 校验手势密码
     */
    public static void verifyGesturePassword(final Activity activity, final String gesturePassword, AuthCallback callback) {
        resultCallback = callback;

        final String account = PrefsStore.getString(activity, "account");
        final String baseUrl = PrefsStore.getString(activity, "baseUrl");

        // Unlike checkDeviceAuthorization, this check has no authType gate.
        if (TextUtil2.isAnyEmpty(account, baseUrl)) {
            resultCallback.onResult(false, "数据信息为空", null);
            return;
        }
        RxPermissions.getInstance(activity).request(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isGranted) {
                        if (isGranted) {
                            try {
                                String facilityId = DeviceIdUtils.getDeviceId(activity);
                                // Only the device id needs checking here, since account and base
                                // URL were validated before the permission request.
                                if (TextUtil2.isAnyEmpty(facilityId)) {
                                    resultCallback.onResult(false, "数据信息为空", null);
                                    return;
                                }
                                JSONObject requestJson = new JSONObject();
                                requestJson.put("account", account);
                                requestJson.put("facilityId", facilityId);
                                // The gesture password is sent as given, alongside the account and
                                // device id.
                                requestJson.put("gesturePassword", gesturePassword);
                                HttpHelper2.postJsonWithDialog(activity, (baseUrl + "/user/admin/checkGesturePasswordCorrect"), requestJson.toString(), "", null, new HttpHelper2.HttpCallback() {
                                    @Override
                                    public void onFailure(String result) {
                                        resultCallback.onResult(false, result, null);
                                    }

                                    @Override
                                    public void onSuccess(String result) {
                                        ParsingBean bean = JsonUtil.getInstance().fromJson(result, ParsingBean.class);
                                        if (bean != null && bean.getCode().equals("0")) {
                                            // Token and permission list from the reply's data
                                            // object are copied into the bridge payload together
                                            // with the device id and password.
                                            String token = bean.getData().getToken();
                                            List<String> permissions = bean.getData().getPermissions();
                                            AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean();
                                            dataBean.setFacilityId(facilityId);
                                            dataBean.setGesturePassword(gesturePassword);
                                            dataBean.setToken(token);
                                            dataBean.setPermissions(permissions);
                                            String resultJson = JsBridgeUtil.buildJsResponse("0", "手势密码校验成功", dataBean);
                                            resultCallback.onResult(true, resultJson, bean);
                                        } else {
                                            resultCallback.onResult(false, bean != null ? bean.getMsg() : "", bean);
                                        }
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            resultCallback.onResult(false, "未获取到设备号", null);
                        }
                    }
                });
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the system dimen is absent, and getDimensionPixelSize(0)
        // then throws Resources.NotFoundException.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * 判断当前应用程序是否处于前台
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, which is treated as not in the foreground.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Matches only a process named exactly like the package, so processes with a ":"
            // suffix are ignored, and importance must equal IMPORTANCE_FOREGROUND exactly.
            if (process.processName.equals(packageName) && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * One callback shape for both server checks; success is true only when the reply parsed and
     * its code equals "0".
     */
    public interface AuthCallback {
        /**
         * result holds an error message, an empty string, or the web-page JSON after a successful
         * gesture check. bean is null when no reply was parsed.
         */
        void onResult(boolean success, String result, ParsingBean bean);
    }
}
