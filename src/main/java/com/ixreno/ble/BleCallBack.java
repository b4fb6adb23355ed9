/*
 * Base adapter for BleService listeners: each GATT event arrives with the device given as its
 * address string, and every method body is empty so a subclass overrides only what it needs.
 */
package com.ixreno.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/** GATT events of BleService by device address; override the ones needed. */
public abstract class BleCallBack {
    public void onConnected(String device) {
    }

    public void onDisconnected(String device) {
    }

    public void onServicesDiscovered(String device) {
    }

    public void onCharacteristicChanged(String device, BluetoothGattCharacteristic characteristic) {
    }

    /**
     * status is the GATT status passed through unchanged from the Android callback.
     */
    public void onCharacteristicWrite(String device, BluetoothGattCharacteristic characteristic, int status) {
    }

    public void onDescriptorWrite(String device, BluetoothGattDescriptor descriptor, int status) {
    }

    public void onMtuChanged(String device, int mtu, int status) {
    }
}
