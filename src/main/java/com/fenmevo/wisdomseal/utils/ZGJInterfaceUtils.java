/*
 * Static wrappers around AsyncTaskUtils control calls that keep their settings in shared static
 * fields. checkInfraredArea stores the callback and, only when inArea is false, repeats control
 * code 11 every 600 ms while the calls succeed, reporting once one fails. showQR waits the given
 * delay, sends showInfo through toZGJControlWithShowQR, and on success schedules itself again
 * every 6000 ms while confirmShowQR stays true. Calling confirmShowQR(false) stops that loop and
 * its callbacks at the next step.
 */
package com.fenmevo.wisdomseal.utils;

import android.os.Handler;

import com.fenmevo.wisdomseal.bean.ZGJBean;
import com.fenmevo.wisdomseal.interfaceutils.GetResult;

/**
 * ZGJ 开放接口工具类
 */
public class ZGJInterfaceUtils {
    /**
     * Shared by every poll, so a second checkInfraredArea call redirects any poll still running to
     * the new callback.
     */
    private static GetResult resultInterface;
    /**
     * Read each time a QR request is sent, so setShowQRInfo takes effect on the next round.
     */
    private static int showInfo = 0;
    private static boolean confirmShowQR = true;

    /**
     * 获取证件与印章是否在指定区域
     *
     * @param inArea 是否在指定区域
     * @param result 回调接口
     */
    public static void checkInfraredArea(boolean inArea, GetResult result) {
        resultInterface = result;
        checkInfraredAreaResult(inArea);
    }

    private static void checkInfraredAreaResult(final boolean inArea) {
        AsyncTaskUtils.toZGJControl(11, new AsyncTaskUtils.GetZGJResult() {
            @Override
            public void getResult(boolean isSuccess, ZGJBean bean) {
                // When inArea is true, the control call still runs but the callback is never
                // invoked.
                if (!inArea) {
                    if (!isSuccess) {
                        // A failure with error code "2901" is reported as true; any other failure
                        // is reported as false. Both pass the bean's status.
                        if (bean.getErrorCode().equals("2901")) {
                            resultInterface.getResult(true, bean.getStatus());
                        } else
                            resultInterface.getResult(false, bean.getStatus());
                    } else {
                        // 600毫秒后再次检测
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkInfraredAreaResult(inArea);
                            }
                        }, 600);
                    }
                }
            }
        });
    }

    /**
     * 根据参数设置是否显示二维码
     *
     * @param confirm 是否显示二维码
     */
    public static void confirmShowQR(boolean confirm) {
        confirmShowQR = confirm;
    }

    public static void setShowQRInfo(int info) {
        showInfo = info;
    }

    public static boolean isShowQR() {
        return confirmShowQR;
    }

    public static void showQR(int milliseconds, final GetResult result) {
        // The flag is checked here before scheduling and again inside the reply, so turning it off
        // stops both the loop and the callbacks.
        if (confirmShowQR) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AsyncTaskUtils.toZGJControlWithShowQR(showInfo, new AsyncTaskUtils.GetZGJResult() {
                        @Override
                        public void getResult(boolean isSuccess, ZGJBean bean) {
                            if (isSuccess) {
                                // The repeat passes a null callback, so result only hears about
                                // the first round. For example, showQR(0, r) calls r once, then
                                // repeats every 6000 ms with no further calls to r.
                                if (confirmShowQR)
                                    showQR(6000, null);

                                if (result != null && confirmShowQR)
                                    result.getResult(isSuccess, bean.getContent());
                            } else {
                                if (result != null && confirmShowQR)
                                    result.getResult(false, bean.getContent());
                            }
                        }
                    });
                }
            }, milliseconds);
        }
    }
}
