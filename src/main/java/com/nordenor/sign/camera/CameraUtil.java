/*
 * Looks up camera indices by facing through the legacy Camera API.
 */
package com.nordenor.sign.camera;

import android.hardware.Camera;

/** 查找前置、后置摄像头 */
public class CameraUtil {

    /** 前置摄像头编号，没有时为 -1 */
    public static int findFrontCamera() {
        return find(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /** 后置摄像头编号，没有时为 -1 */
    public static int findBackCamera() {
        return find(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /**
     * Returns the first index whose facing matches, so with two front cameras the lower index
     * wins; returns -1 when none matches or the device has no camera.
     */
    private static int find(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }
}
