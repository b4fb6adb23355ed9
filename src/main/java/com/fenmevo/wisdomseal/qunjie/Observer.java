/*
 * Callback that receives the BleDevice that has disconnected.
 */
package com.fenmevo.wisdomseal.qunjie;

import com.clj.fastble.data.BleDevice;

/**
 * 观察者
 */
public interface Observer {
    void disConnected(BleDevice mBleDevice);
}
