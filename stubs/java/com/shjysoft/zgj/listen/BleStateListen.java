/*
 * Plain stand-in for the ZGJ smart-seal BLE SDK (com.shjysoft.zgj), which can't be had: nothing
 * here talks to a seal, so no event is ever delivered.
 */
package com.shjysoft.zgj.listen;

/**
 * 印章蓝牙断开通知
 */
public interface BleStateListen {
    void bluetoothDisconnect(String msg);
}
