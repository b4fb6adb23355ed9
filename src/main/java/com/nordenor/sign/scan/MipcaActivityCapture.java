package com.nordenor.sign.scan;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import azt.com.tools.ToastTool;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.nordenor.sign.R;
import com.nordenor.sign.scan.camera.CameraManager;

/**
 * 扫一扫：摄像头取景，识别到二维码后交出内容。
 * 由插件 startActivityForResult 打开时以结果码 1 返回 RESULTFLAG、RESULT；
 * 否则打开 LoginScanActivity（extra "result"）。
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private boolean decoding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mipca_capture_activity);
        CameraManager.get().init(this);
        findViewById(R.id.scan_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = findViewById(R.id.preview_view);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onPause() {
        CameraManager.get().closeDriver();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            CameraManager.get().openDriver(holder);
            CameraManager.get().requestPreviewFrame(this);
        } catch (Exception e) {
            ToastTool.showToast(this, "无法打开摄像头，请检查相机权限");
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        CameraManager.get().closeDriver();
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        final Camera.Size size = CameraManager.get().getPreviewSize();
        if (decoding || size == null) {
            return;
        }
        decoding = true;
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                            0, 0, size.width, size.height, false);
                    Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
                    return result.getText();
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String text) {
                decoding = false;
                if (text == null) {
                    CameraManager.get().requestPreviewFrame(MipcaActivityCapture.this);
                } else {
                    handleResult(text);
                }
            }
        }.execute();
    }

    /** 交出扫码结果 */
    protected void handleResult(String text) {
        if (getCallingActivity() != null) {
            Intent data = new Intent();
            data.putExtra("RESULTFLAG", true);
            data.putExtra("RESULT", text);
            setResult(1, data);
        } else {
            Intent intent = new Intent(this, LoginScanActivity.class);
            intent.putExtra("result", text);
            startActivity(intent);
        }
        finish();
    }
}
