/*
 * Decodes QR codes from camera preview frames on a background thread and reports the results on
 * the thread that built this handler. The constructor starts a decode HandlerThread and gives its
 * handler to the preview; each frame message carries the width in arg1, the height in arg2 and
 * NV21 bytes in obj. A frame becomes a bitmap and is analysed asynchronously by the HMS scan
 * analyzer. A non-empty result is posted back here as a what-0 message for the GetScanResult
 * listener. After every analysis, whether it succeeds or fails, restart() hands the decode handler
 * to the preview again, so the next frame is requested only once the current one is done; quit()
 * stops the decode thread.
 */
package com.fenmevo.wisdomseal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.fenmevo.wisdomseal.camera.CameraScanPreviewlands;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzer;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.huawei.hms.mlsdk.common.MLFrame;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * 扫描处理回调
 */
public class ScanHandle extends Handler {

    private CameraScanPreviewlands scanPreviewlands;
    private GetScanResult getScanResult;
    private Context activity;
    private HandlerThread decodeThread;
    /**
     * Bound to decodeThread's looper, so frame conversion and analysis start off the constructing
     * thread.
     */
    private Handler decodeHandle;


    public ScanHandle(Context mContext, CameraScanPreviewlands scanPreviewlands){
        this.scanPreviewlands=scanPreviewlands;
        this.activity=mContext;
        //启动图片解码线程
        decodeThread = new HandlerThread("DecodeThread");
        decodeThread.start();
        decodeHandle = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg == null) {
                    return;
                }
                decodeAsyn(msg.arg1, msg.arg2, (byte[]) msg.obj, HmsScan.QRCODE_SCAN_TYPE);
            }
        };
        // Registers for the first frame; restart() requests each later frame.
        scanPreviewlands.callbackFrame(decodeHandle);
    }

    public void setGetScanResult(GetScanResult getScanResult) {
        this.getScanResult = getScanResult;
    }

    /**
     * 摄像头回调后，处理信息
     */
    private void decodeAsyn(int width, int height, byte[] data, int type) {
        final Bitmap bitmap = convertToBitmap(width, height, data);
        MLFrame frame = MLFrame.fromBitmap(bitmap);
        HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(type).create();
        HmsScanAnalyzer analyzer = new HmsScanAnalyzer(options);
        analyzer.analyzInAsyn(frame).addOnSuccessListener(new OnSuccessListener<List<HmsScan>>() {
            @Override
            public void onSuccess(List<HmsScan> hmsScans) {
                // A result counts only if the first entry exists and has non-empty original text;
                // otherwise nothing is posted, and scanning just continues.
                if (hmsScans != null && hmsScans.size() > 0 && hmsScans.get(0) != null && !TextUtils.isEmpty(hmsScans.get(0).getOriginalValue())) {
                    HmsScan[] infos = new HmsScan[hmsScans.size()];
                    // what stays at its default of 0, which matches the only case handleMessage
                    // acts on.
                    Message message = new Message();
                    message.obj = hmsScans.toArray(infos);
                    ScanHandle.this.sendMessage(message);
                    restart();
                }else {
                    restart();
                }
                // Recycled inside the callbacks rather than after analyzInAsyn returns, because
                // the frame built from this bitmap is still being analysed until a listener fires.
                bitmap.recycle();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                restart();
                bitmap.recycle();
            }
        });
    }


    public void restart(){
        scanPreviewlands.callbackFrame(decodeHandle);
    }

    public void quit() {
        try {
            //退出时，需要结束解码线程
            decodeHandle.getLooper().quit();
            // Waits at most 500 ms for the decode thread to end; an interruption is only logged.
            decodeThread.join(500);
        } catch (InterruptedException e) {
            Log.w("hexy","quit--->"+e);
        }
    }

    /**
     * 摄像头的回调数据转bitmap
     * @param w 图片宽
     * @param h 图片高
     * @param data 转换的二进制数据
     * @return 图片bitmap
     */
    private Bitmap convertToBitmap(int w, int h, byte[] data) {
        // 这里需要将得到的data转化为bitmap
        YuvImage image = new YuvImage(data, ImageFormat.NV21, w, h, null);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Compresses the whole image to JPEG at quality 100, which is then decoded back into a
        // Bitmap.
        image.compressToJpeg(new Rect(0, 0, w, h), 100, baos);
        return BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.toByteArray().length);
    }


    public interface GetScanResult{
        public void getResult(boolean isScuccess,HmsScan[] hmsSans);
    }

    @Override
    public void handleMessage(Message body) {
        this.removeMessages(1);
        switch (body.what){
            case 0:
                HmsScan[] scanResult = (HmsScan[]) body.obj;
                Log.i("hexy","scanResult,size-->"+scanResult.length);
                for (HmsScan hmsScan : scanResult) {
                    Log.i("hexy","scanResult,result-->"+hmsScan.showResult);
                }
                if (getScanResult!=null){
                    // The listener is only called with true, and only when a code was found.
                    getScanResult.getResult(true,scanResult);
                }
                break;
        }

    }
}
