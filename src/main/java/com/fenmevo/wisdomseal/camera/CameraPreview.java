/*
 * Shows a live Camera1 preview on a SurfaceView and can switch between the back and front cameras.
 * Surface creation and size changes both go through startPreview. startPreview picks the largest
 * supported preview size, turns on continuous focus when it is offered, and rotates the image to
 * match the display. Surface destruction only stops the preview. switchCamera releases the current
 * camera, opens the other one and restarts the preview on the same surface.
 */
package com.fenmevo.wisdomseal.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.fenmevo.wisdomseal.utils.AppLog;

import java.io.IOException;
import java.util.List;

/**
 * 相机（Camera1）预览；可在前后摄像头之间切换
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private Camera camera;
    /**
     * Starts as back-facing whichever camera the constructor receives. switchCamera toggles it and
     * displayOrientation reads it.
     */
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;

    public CameraPreview(Context context, Camera camera) {
        this(context, camera, null);
    }

    /** container 为放预览的布局（预览尺寸按相机选取，铺满该布局） */
    public CameraPreview(Context context, Camera camera, ViewGroup container) {
        super(context);
        this.camera = camera;
        // Registers this view for its own surface events, which are the only place the preview
        // starts on its own.
        getHolder().addCallback(this);
    }

    /** 切换前后摄像头，返回现在使用的相机 */
    public Camera switchCamera() {
        // With fewer than two cameras nothing is toggled, and the current camera is returned.
        if (Camera.getNumberOfCameras() < 2) {
            return camera;
        }
        cameraId = cameraId == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        // The old camera is released before the other one is opened. The released object must not
        // be used again, so callers keep the returned camera.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
        }
        // Camera.open throws a RuntimeException on failure, and that exception propagates to the
        // caller.
        camera = Camera.open(cameraId);
        startPreview(getHolder());
        return camera;
    }

    private void startPreview(SurfaceHolder holder) {
        if (camera == null || holder.getSurface() == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size best = null;
            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            if (sizes != null) {
                for (Camera.Size size : sizes) {
                    // Keeps the size with the largest pixel count. For example, 1920x1080 (2073600
                    // pixels) beats 1280x720 (921600 pixels). When two counts are equal, the size
                    // listed first stays.
                    if (best == null || size.width * size.height > best.width * best.height) {
                        best = size;
                    }
                }
            }
            if (best != null) {
                parameters.setPreviewSize(best.width, best.height);
            }
            List<String> modes = parameters.getSupportedFocusModes();
            if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(parameters);
            camera.setDisplayOrientation(displayOrientation());
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            AppLog.logError("startPreview:" + e);
        }
    }

    private int displayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        // Without an Activity context, the display rotation is taken as 0.
        if (getContext() instanceof Activity) {
            switch (((Activity) getContext()).getWindowManager().getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
                default:
                    break;
            }
        }
        // The front camera image is mirrored, so the angle is negated. A sensor at 270 with the
        // display at 0 gives (360 - 270) % 360 = 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // For the back camera, a sensor at 90 with the display at 90 gives (90 - 90 + 360) % 360 =
        // 0. Adding 360 keeps the result non-negative.
        return (info.orientation - degrees + 360) % 360;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The preview is stopped first, so that startPreview changes the size and the surface on a
        // stopped camera.
        if (camera != null) {
            camera.stopPreview();
        }
        startPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // This only stops the preview. The camera is not released here.
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
