/*
 * Stand-in for FastBle (com.clj.fastble), which no registry serves: the members this app calls,
 * done on Android's own Bluetooth LE API.
 */
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

/**
 * 扫描回调（主线程）：开始、每个新设备、结束时的全部设备
 */
public abstract class BleScanCallback {

    public abstract void onScanStarted(boolean success);

    public void onLeScan(BleDevice bleDevice) {
    }

    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
