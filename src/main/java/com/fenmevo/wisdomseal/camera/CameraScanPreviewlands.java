/*
 * Shows a camera preview on a SurfaceView and hands single preview frames to a caller's Handler.
 * When the surface is created, the camera is opened if none is held. Supported preview sizes are
 * collected with the longer side first, a preview size and a fixed 1600x1200 picture size are
 * picked for an 800:600 ratio, the preview frame is sized, and preview starts. surfaceChanged
 * rebinds the surface and restarts preview, and surfaceDestroyed frees the recorder and the
 * camera. The camera, the chosen sizes and the previewing flag are shared by these callbacks, so
 * callbackFrame does nothing until a camera exists.
 */
package com.fenmevo.wisdomseal.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.hardware.Camera.CameraInfo;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.io.IOException;

import com.fenmevo.wisdomseal.utils.BleWriteUtils;

import sizes.AspectRatio;
import sizes.CameraSize;

public class CameraScanPreviewlands extends SurfaceView implements SurfaceHolder.Callback {

    private Camera camera;
    private SurfaceHolder holder;
    private int rotation;
    private AspectRatio aspectRatio;


    private final SizeMap previewSizes = new SizeMap();
    private final SizeMap pictureSizes = new SizeMap();

    private boolean previewing;
    private CameraSize previewSize;
    private CameraSize pictureSize;
    private FrameLayout previewFrame;
    private MediaRecorder recorder;
    private String videoSavePath;

    public int cameraId = 0;

    protected CameraScanPreviewlands() {
        super(null);
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            if (camera == null) {
                camera = Camera.open(cameraId);
            }
            aspectRatio = AspectRatio.of(800,600);
            camera.setDisplayOrientation(getDisplayOrientation());
            Camera.Parameters parameters = camera.getParameters();

            // 获取摄像头支持的预览尺寸
            previewSizes.clear();
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                // Each supported size is stored with its longer side as the first argument, so
                // 480x640 and 640x480 both become the same 640-by-480 entry.
                int width = Math.min(size.width,size.height);
                int height = Math.max(size.width,size.height);
                previewSizes.addSize(new CameraSize(height,width));
            }
            // 图片输出尺寸固定为 1600x1200
            pictureSizes.clear();
            pictureSizes.addSize(new CameraSize(1600,1200));

            // The last entry of each ratio's match set is used; any exception here or from the
            // camera calls below lands in the catch, which releases the camera.
            previewSize = previewSizes.findSizes(aspectRatio).last();
            pictureSize = pictureSizes.findSizes(aspectRatio).last();

            // This must run after previewSize is chosen, because the frame dimensions are computed
            // from it.
            setPreviewFrameSize(800);
            // 设置摄像头参数
            parameters.setPreviewSize(previewSize.getWidth(),previewSize.getHeight());
            // The picture size is passed longer side first, matching the landscape order used for
            // the preview size.
            parameters.setPictureSize(Math.max(pictureSize.getWidth(),pictureSize.getHeight()),Math.min(pictureSize.getWidth(),pictureSize.getHeight()));
            parameters.setPictureFormat(ImageFormat.JPEG);
            // The same angle used for the display is applied to captured JPEGs, so pictures match
            // what the preview shows.
            parameters.setRotation(getDisplayOrientation());
            camera.setParameters(parameters);

            // 开始预览
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            previewing = true;
        } catch (Exception e) {
            // Releasing and nulling the camera on failure lets the next surfaceCreated open it
            // again instead of reusing a half-configured one.
            if (camera != null) {
                camera.release();
                camera = null;
            }
            Log.e("CameraPreview", "相机预览错误: " + e.getMessage());
        }
    }

    public void resetPreview() {
    }

    /**
     * Retrieves the default recording profile.
     *
     * @return The {@code CamcorderProfile} as the default recording profile.
     */
    private CamcorderProfile getDefaultRecordingProfile() {
        CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);

        if (profile != null) {
            return profile;
        }

        profile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);

        if (profile != null) {
            return profile;
        }

        throw new RuntimeException("No quality level found");
    }

    /**
     * Prefers a 720p profile, then 480p, and otherwise falls back to QUALITY_HIGH, then
     * QUALITY_LOW, throwing if neither exists.
     */
    public CamcorderProfile getBaseRecordingProfile() {
        if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
            return CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
        } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
            return CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
        } else {
            return getDefaultRecordingProfile();
        }
    }

    /**
     * 获取相机显示方向
     */
    private int getDisplayOrientation() {
        CameraInfo camInfo = new CameraInfo();
        //getRotation得到开启摄像头不同的旋转角度
        Camera.getCameraInfo(cameraId, camInfo);
        // ROTATION_0 and ROTATION_90 both map to 90 degrees. For a back camera with orientation 90
        // and ROTATION_0, the result is (90 - 90 + 360) % 360 = 0; for a front camera with
        // orientation 270, (270 + 90) % 360 = 0 and then (360 - 0) % 360 = 0.
        int degree = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_90:
                degree = 90;
                break;
            case Surface.ROTATION_180:
                degree = 180;
                break;
            case Surface.ROTATION_270:
                degree = 270;
                break;
        }
        int result;
        //下面是计算到显示正向的角度
        if (camInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
            result = (camInfo.orientation + degree) % 360;
            result = (360 - result) % 360;//前置需要增加取反的操作
        } else {
            result = (camInfo.orientation - degree + 360) % 360;
        }
        return result;
    }

    /**
     * The frame is rotated 90 degrees, so the height set here shows up horizontally. For a
     * 1280x720 preview and 800: layoutHeight = 1280 * 800 / 720 = 1422, and the width becomes
     * (int) (1422 * 0.83) = 1180.
     */
    private void setPreviewFrameSize(int screenWidth) {
        previewFrame.setRotation(90f);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) previewFrame.getLayoutParams();
        // 设置预览布局高
        layoutParams.height = screenWidth;
        // Multiplying before dividing keeps the integer result from losing precision early.
        int layoutHeight = previewSize.getWidth() * screenWidth / previewSize.getHeight();
        // 设置预览布局宽
        layoutParams.width = (int) (layoutHeight * 0.83);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        previewFrame.setLayoutParams(layoutParams);
    }

    public String getVideoSavePath() {
        return this.videoSavePath;
    }

    public interface VideoStateListener {
    }

    public interface VideoTimeListener {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 把下一帧预览（NV21）交给 handler：arg1 宽，arg2 高，obj 帧数据
     */
    public void callbackFrame(final Handler handler) {
        // A one-shot callback delivers exactly one frame per call; calling again is needed for the
        // next frame.
        if (camera == null) {
            return;
        }
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera cam) {
                // The size is read from the camera's parameters when the frame arrives, so it
                // reflects the preview size then in effect.
                Camera.Size size = cam.getParameters().getPreviewSize();
                handler.obtainMessage(0, size.width, size.height, data).sendToTarget();
            }
        });
    }

    public void setGetScanResult(BleWriteUtils bleWriteUtils) {
        throw null;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Preview has to be stopped before the display surface is swapped. An IOException is only
        // printed, and preview is restarted anyway.
        if (holder.getSurface() == null || camera == null) {
            // 如果预览表面为空，返回
            return;
        }

        // 停止预览
        camera.stopPreview();

        try {
            // 重新设置预览表面
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 重新启动预览
        camera.startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (this.recorder != null) {
            this.recorder.release();
            this.recorder = null;
        }

        // The camera is stopped and released only while previewing; the flag is cleared first so a
        // repeated destroy does nothing.
        if (this.camera != null && previewing) {
            previewing = false;
            // 停止预览
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        resetPreview();
    }

    public void setVideoStateListening(VideoStateListener videoStateListener) {
    }

    public void setVideoTimeListening(VideoTimeListener videoTimeListener) {


    }
}
