/*
 * Implemented by screens registered with BleDeviceManager; it is called once for each drop, with
 * the disconnected device.
 */
package ble;

import com.clj.fastble.data.BleDevice;

/**
 * 印章蓝牙断开通知
 */
public interface BleStateListener {
    void onBleDisconnected(BleDevice bleDevice);
}
