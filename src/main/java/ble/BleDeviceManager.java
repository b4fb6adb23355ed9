/*
 * Keeps a shared list of screens to notify when a seal drops. BleConnectionHelper calls
 * removeDevice from its disconnect callback, and each registered listener receives the device.
 */
package ble;

import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * 群杰印章连接状态：设备断开时通知注册的界面
 */
public class BleDeviceManager {

    private static final BleDeviceManager INSTANCE = new BleDeviceManager();

    private final List<BleStateListener> listeners = new ArrayList<>();

    public static BleDeviceManager getInstance() {
        return INSTANCE;
    }

    public void addListener(BleStateListener listener) {
        // Adding the same listener twice has no effect, so it is notified only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(BleStateListener listener) {
        listeners.remove(listener);
    }

    /** 设备已断开 */
    public void removeDevice(BleDevice device) {
        // Loops over a copy, so a listener can unregister itself inside onBleDisconnected without
        // breaking the loop.
        for (BleStateListener listener : new ArrayList<>(listeners)) {
            listener.onBleDisconnected(device);
        }
    }
}
