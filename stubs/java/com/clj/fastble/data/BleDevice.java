/*
 * Stand-in for FastBle (com.clj.fastble), which no registry serves: the members this app calls,
 * done on Android's own Bluetooth LE API.
 */
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

/**
 * 扫描到的 BLE 设备
 */
public class BleDevice {

    private final BluetoothDevice device;
    private final byte[] scanRecord;
    private final int rssi;

    public BleDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getName() {
        return device == null ? null : device.getName();
    }

    public String getMac() {
        return device == null ? null : device.getAddress();
    }

    public String getKey() {
        return getName() + getMac();
    }

    public int getRssi() {
        return rssi;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }
}
