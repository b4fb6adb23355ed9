/*
 * Stand-in for the Huawei Scan Kit (com.huawei.hms / com.huawei.hmf), which can't be had. Decoding
 * a frame is handed on to ZXing; the kit's own scanning screen is not available.
 */
package com.huawei.hms.mlsdk.common;

import android.graphics.Bitmap;

/**
 * 待识别的一帧图像
 */
public class MLFrame {

    private final Bitmap bitmap;

    private MLFrame(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static MLFrame fromBitmap(Bitmap bitmap) {
        return new MLFrame(bitmap);
    }

    public Bitmap readBitmap() {
        return bitmap;
    }
}
