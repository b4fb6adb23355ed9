/*
 * Stand-in for the Huawei Scan Kit (com.huawei.hms / com.huawei.hmf), which can't be had. Decoding
 * a frame is handed on to ZXing; the kit's own scanning screen is not available.
 */
package com.huawei.hms.hmsscankit;

import android.app.Activity;

import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

/**
 * 扫码界面入口
 */
public class ScanUtil {

    public static final int SUCCESS = 0;
    /** 扫码服务不可用 */
    public static final int ERROR_UNAVAILABLE = -1;

    /** 扫码服务的界面不可用，不启动任何界面，返回 ERROR_UNAVAILABLE */
    public static int startScan(Activity activity, int requestCode, HmsScanAnalyzerOptions options) {
        return ERROR_UNAVAILABLE;
    }
}
