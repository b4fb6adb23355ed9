/*
 * Stand-in for FastBle (com.clj.fastble), which no registry serves: the members this app calls,
 * done on Android's own Bluetooth LE API.
 */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/**
 * 写数据回调（主线程）：数据按包发送，每包成功回调一次
 */
public abstract class BleWriteCallback {

    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
