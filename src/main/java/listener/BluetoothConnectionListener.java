/*
 * Two callbacks: a seal device was found, or an error message.
 */
package listener;

import seal.ble.SealDevice;

/**
 * 打开蓝牙并发现印章设备的回调
 */
public interface BluetoothConnectionListener {
    void bluetoothConnection(SealDevice sealDevice);

    void connectionError(String errorMessage);
}
