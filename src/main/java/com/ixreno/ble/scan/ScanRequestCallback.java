package com.ixreno.ble.scan;

/**
 * 扫描请求回调
 */
public class ScanRequestCallback {

    /**
     * 准备完毕
     */
    public void onReady() {
    }

    /**
     * 拒绝权限
     */
    public void onPermissionDenied() {
    }

    /**
     * 是否提示用户需要开启权限
     * 注意：需要手动调用 {@link ScanPermissionRequest#proceed()} 才会开启权限
     *
     * @param request 请求内容
     */
    public void shouldShowPermissionRationale(ScanPermissionRequest request) {
    }

    /**
     * 定位服务未开启
     */
    public void onLocationServiceDisabled() {
    }

    /**
     * 蓝牙未开启
     */
    public void onBluetoothDisabled() {
    }
}
