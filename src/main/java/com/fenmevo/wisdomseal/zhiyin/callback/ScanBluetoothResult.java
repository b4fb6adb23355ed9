package com.fenmevo.wisdomseal.zhiyin.callback;

import com.fenmevo.wisdomseal.zhiyin.api.ZYSmartSealDevice;

/**
 * scan连接回调
 */
public interface ScanBluetoothResult {

    /**
     * 蓝牙连接
     */
    void bluetoothConnection(ZYSmartSealDevice sealDevice);

    /**
     * 链接错误
     */
    void connectionError(String errorMsg);
}
