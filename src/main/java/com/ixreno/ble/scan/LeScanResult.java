/*
 * Holds one scan report: the device, its signal strength, and the advertisement record parsed from
 * raw bytes. Its package-private constructor is called by LeScanner's scan callbacks.
 */
package com.ixreno.ble.scan;

import android.bluetooth.BluetoothDevice;

import com.ixreno.ble.LeScanRecord;

/**
 * Represents a scan report
 */
public final class LeScanResult {
    private final BluetoothDevice mDevice;
    private final int mRssi;
    private final LeScanRecord mLeScanRecord;

    LeScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        mDevice = device;
        mRssi = rssi;
        // Parsing happens once, here, so getLeScanRecord hands back the same parsed object on
        // every call.
        mLeScanRecord = LeScanRecord.parseFromBytes(scanRecord);
    }

    /**
     * 设备信息
     */
    public BluetoothDevice getDevice() {
        return mDevice;
    }

    /**
     * 扫描记录
     */
    public LeScanRecord getLeScanRecord() {
        return mLeScanRecord;
    }

    /**
     * 设备查询的信号值
     */
    public int getRssi() {
        return mRssi;
    }
}
