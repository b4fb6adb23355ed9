/*
 * Process-wide single instance that owns the one open camera, the screen size and the cached
 * framing square. init must run before getFramingRect returns anything, and openDriver must
 * succeed before frames or the preview size are available. closeDriver releases the camera, so the
 * next openDriver opens it again.
 */
package com.nordenor.sign.scan.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

/** 扫码用的摄像头：打开、预览、取一帧，以及屏幕中间的取景框 */
public final class CameraManager {

    private static final CameraManager cameraManager = new CameraManager();

    private Camera camera;
    private Point screen;
    private Rect framingRect;

    public static CameraManager get() {
        return cameraManager;
    }

    public void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screen = new Point(metrics.widthPixels, metrics.heightPixels);
        // Dropping the cached rectangle makes getFramingRect recompute it for the new screen size.
        framingRect = null;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
            // Rotates the preview 90 degrees for a portrait screen only when the camera is first
            // opened, while attaching the surface and starting the preview run on every call.
            camera.setDisplayOrientation(90);
        }
        camera.setPreviewDisplay(holder);
        camera.startPreview();
    }

    public void closeDriver() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** 取下一帧预览交给 callback */
    public void requestPreviewFrame(Camera.PreviewCallback callback) {
        if (camera != null) {
            camera.setOneShotPreviewCallback(callback);
        }
    }

    public Camera.Size getPreviewSize() {
        return camera == null ? null : camera.getParameters().getPreviewSize();
    }

    /** 屏幕中间的正方形取景框；未初始化时为 null */
    public Rect getFramingRect() {
        if (screen == null) {
            return null;
        }
        if (framingRect == null) {
            // The side is three fifths of the shorter screen edge, centred horizontally, with the
            // top a third of the way down the free height; for 1080 x 1920 that gives side 648,
            // left 216 and top 424.
            int size = Math.min(screen.x, screen.y) * 3 / 5;
            int left = (screen.x - size) / 2;
            int top = (screen.y - size) / 3;
            framingRect = new Rect(left, top, left + size, top + size);
        }
        return framingRect;
    }
}
