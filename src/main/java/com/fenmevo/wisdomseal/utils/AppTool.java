/*
 * Static helpers for process-foreground checks, the status bar height, and two server-side
 * gesture-password checks. The two checks share one flow: they read account and baseUrl from
 * WisdomSharedPreferencesTools and request phone-state and storage permissions. They then read a
 * device id, POST a JSON body, and parse the reply into a ParsingBean. A code of "0" is reported
 * as success through CheckLockPsResult.
 */
package com.fenmevo.wisdomseal.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.fenmevo.wisdomseal.BaseSetting;
import com.fenmevo.wisdomseal.bean.AndroidToJsListBean;
import com.fenmevo.wisdomseal.bean.ParsingBean;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * Each checkHaveLock/checkLock call keeps its own callback, so every result goes to the caller
 * that started that request.
 */
public class AppTool {

    /**
     * 判断app是否在前台
     *
     * @param context
     * @return
     */
    public static boolean isAppOnFreground(Context context) {
        // Returns true only when a process whose name equals the app's package name has
        // IMPORTANCE_FOREGROUND. A null process list gives false.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }


    /**
     * 获取程序在前台的信息
     *
     * @param context
     * @return
     */
    public static ActivityManager.RunningAppProcessInfo getTopProcessInfo(Context context) {
        // Returns the first foreground process in list order, which need not be this app. It
        // returns null when the list is null, empty or has no foreground entry.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();
        if (processInfoList != null && processInfoList.size() > 0) {
            for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return processInfo;
                }
            }
        }
        return null;
    }
    public static void checkHaveLock(final Activity context, final CheckLockPsResult psResult) {
        final String account = WisdomSharedPreferencesTools.getStorage(context, "account");
        final String url = WisdomSharedPreferencesTools.getStorage(context, "baseUrl");
        // Only platform value 1 continues. Any other value reports false with an empty message and
        // a null bean, without a network call.
        if(BaseSetting.widsomSeal_App_platform!=1){
            psResult.getResult(false,"",null);
            return;
        }

        // account and url are checked before the permission prompt, so a missing value fails
        // without asking the user.
        if(InfoUtils.checkEmpty(account,url)){
            psResult.getResult(false,"数据信息为空",null);
            return;
        }
        // RxPermissions emits a single true only when all three permissions are granted, otherwise
        // false.
        RxPermissions.getInstance(context)
                .request(Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            final String deviceid;

                            try {
                                deviceid = DeviceIdUtils.getDeviceId(context);
                                if(InfoUtils.checkEmpty(url,account,deviceid)){
                                    psResult.getResult(false,"数据信息为空",null);
                                    return;
                                }
                                JSONObject object = new JSONObject();
                                object.put("account", account);
                                object.put("facilityId", deviceid);
                                // The body looks like {"account":"...","facilityId":"..."} and is
                                // posted to baseUrl plus the fixed path.
                                OkhttpUtils.toHttpSend(context, url +"/user/admin/checkGesturePasswordRouse", object.toString(), "", null, new OkhttpUtils.GetResponse() {
                                    @Override
                                    public void onResponse(String responseJson) {
                                        ParsingBean bean = JsonUtil.getInstance().fromJson(responseJson, ParsingBean.class);
                                        // The parsed bean is passed on both outcomes. On a non-"0"
                                        // code, the server's msg becomes the message.
                                        if (bean.getCode().equals("0")) {
                                            psResult.getResult(true, "",bean);
                                        } else {
                                            psResult.getResult(false, bean.getMsg(),bean);
                                        }
                                    }

                                    @Override
                                    public void onFailure(String errorMsg) {
                                        psResult.getResult(false, errorMsg,null);
                                        return;
                                    }
                                });

                            } catch (JSONException e) {
                                // If building the JSON body throws, the exception is only printed
                                // and psResult gets no call.
                                e.printStackTrace();
                            }
                        } else {
                            psResult.getResult(false, "未获取到设备号",null);
                        }
                    }
                });
    }

    /**
     * 校验手势密码是否正确
     *
     * @param context         context
     * @param gesturePassword 密码
     */
    public static void checkLock(final Activity context, final String gesturePassword, final CheckLockPsResult psResult) {
        // Unlike checkHaveLock, this has no platform check, so it always contacts the server when
        // the data is present.
        final String account = WisdomSharedPreferencesTools.getStorage(context, "account");

        final String url = WisdomSharedPreferencesTools.getStorage(context, "baseUrl");
        if(InfoUtils.checkEmpty(account,url)){
            psResult.getResult(false,"数据信息为空",null);
            return;
        }
        RxPermissions.getInstance(context)
                .request(Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            try {
                                final String deviceid = DeviceIdUtils.getDeviceId(context);
                                // Only the device id is checked here, because account and url were
                                // already checked before the permission request.
                                if(InfoUtils.checkEmpty(deviceid)){
                                    psResult.getResult(false,"数据信息为空",null);
                                    return;
                                }
                                JSONObject object = new JSONObject();
                                object.put("account", account);
                                object.put("facilityId", deviceid);
                                object.put("gesturePassword", gesturePassword);
                                OkhttpUtils.toHttpSend(context, url + "/user/admin/checkGesturePasswordCorrect", object.toString(), "", null, new OkhttpUtils.GetResponse() {
                                    @Override
                                    public void onResponse(String responseJson) {
                                        ParsingBean bean = JsonUtil.getInstance().fromJson(responseJson, ParsingBean.class);
                                        // On success, the second callback argument is not a
                                        // message but a JSON string built by JsToUtils.androidToJs
                                        // with code "0". It holds the device id, the password, the
                                        // token and the permissions.
                                        if (bean.getCode().equals("0")) {
                                            String token = bean.getData().getToken();
                                            List<String> permissionList = bean.getData().getPermissions();

                                            AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean();
                                            dataBean.setFacilityId(deviceid);
                                            dataBean.setGesturePassword(gesturePassword);
                                            dataBean.setToken(token);
                                            dataBean.setPermissions(permissionList);
                                            String listJson = JsToUtils.androidToJs("0", "手势密码校验成功", dataBean);
                                            psResult.getResult(true, listJson,bean);
                                        } else {
                                            psResult.getResult(false, bean.getMsg(),bean);
                                        }
                                    }

                                    @Override
                                    public void onFailure(String errorMsg) {
                                        psResult.getResult(false, errorMsg,null);
                                        return;
                                    }
                                });

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            psResult.getResult(false, "未获取到设备号",null);
                        }
                    }
                });
    }

    /**
     * check is true only for a server code of "0". json carries a message or the success payload.
     * bean is null when the request failed, was gated or lacked data.
     */
    public interface CheckLockPsResult {
        void getResult(boolean check,String json,ParsingBean bean);
    }

    /**
     * 得到状态栏高度
     */
    public static int getStatusBarHeight(Context context){
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name and returns its size in
        // pixels.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        result = context.getResources().getDimensionPixelSize(resourceId);
        return result;
    }
}
