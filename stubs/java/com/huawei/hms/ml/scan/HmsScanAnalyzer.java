/*
 * Stand-in for the Huawei Scan Kit (com.huawei.hms / com.huawei.hmf), which can't be had. Decoding
 * a frame is handed on to ZXing; the kit's own scanning screen is not available.
 */
package com.huawei.hms.ml.scan;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.mlsdk.common.MLFrame;

import java.util.ArrayList;
import java.util.List;

/**
 * 识别一帧图像中的二维码（ZXing），没有码时结果为空列表
 */
public class HmsScanAnalyzer {

    private final HmsScanAnalyzerOptions options;

    public HmsScanAnalyzer(HmsScanAnalyzerOptions options) {
        this.options = options;
    }

    public Task<List<HmsScan>> analyzInAsyn(MLFrame frame) {
        List<HmsScan> list = new ArrayList<>();
        try {
            Bitmap bitmap = frame.readBitmap();
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            // This stub reads only QR codes, at most one per frame, and ignores the formats set in
            // the options; the kit's analyzer uses the options' scan types and can return several
            // codes.
            Result result = new QRCodeReader().decode(binary);
            list.add(new HmsScan(result.getText(), HmsScan.QRCODE_SCAN_TYPE));
        } catch (NotFoundException e) {
            // 图像中没有二维码
        } catch (Exception e) {
            return new Task<>(null, e);
        }
        return new Task<>(list, null);
    }
}
