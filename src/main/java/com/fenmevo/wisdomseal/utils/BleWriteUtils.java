/*
 * Sends a text command to a connected seal through FastBle. The command is written to one fixed
 * GATT service and characteristic, given as full 128-bit UUIDs.
 */
package com.fenmevo.wisdomseal.utils;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;

import java.nio.charset.StandardCharsets;

/**
 * 向群杰印章（服务 ffe0，特征 ffe1）写入文本指令，如 "#batval$"
 */
public abstract class BleWriteUtils {

    public static final String SERVICE_UUID = "0000ffe0-0000-1000-8000-00805f9b34fb";
    public static final String CHARACTERISTIC_UUID = "0000ffe1-0000-1000-8000-00805f9b34fb";

    public static void write(BleDevice device, String command, BleWriteCallback callback) {
        // The command is sent as its UTF-8 bytes. The write result arrives through the callback,
        // not as a return value.
        BleManager.getInstance().write(device, SERVICE_UUID, CHARACTERISTIC_UUID,
                command.getBytes(StandardCharsets.UTF_8), callback);
    }
}
