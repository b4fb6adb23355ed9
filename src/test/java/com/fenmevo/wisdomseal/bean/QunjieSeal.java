package com.fenmevo.wisdomseal.bean;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The host's part: a Qunjie seal in reach ({@link BleSeal}). It advertises its name and the ffe0
 * service and answers the text commands written to ffe1 with notifications from its own state (lock,
 * stamps, battery): an unlock with "#SealUnlock$"; a stamp by hand only while unlocked.
 */
public final class QunjieSeal extends BleSeal {

    static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    public boolean unlocked;
    public int stamps;
    public int battery = 90;

    public QunjieSeal(String mac, String name) throws Exception {
        super(mac, name, SERVICE);
    }

    @Override
    protected BluetoothGattCharacteristic[] characteristics() {
        return new BluetoothGattCharacteristic[]{characteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY)};
    }

    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic characteristic;

    /** The user presses the seal onto the paper: unlocked, it stamps and reports the use; locked, it stamps nothing. */
    @Override
    public void press() {
        if (!unlocked) return;
        stamps++;
        notify(gatt, characteristic, ("#UNUSED=" + stamps + "$").getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected void received(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        this.gatt = gatt;
        this.characteristic = characteristic;
        String command = new String(characteristic.getValue(), StandardCharsets.UTF_8);
        commands.append(command);
        if (command.startsWith("#C0ULK=1$") || command.startsWith("#C1GOS$")) {
            unlocked = true;
            battery--;
            notify(gatt, characteristic, "#SealUnlock$".getBytes(StandardCharsets.UTF_8));
        } else if (command.startsWith("#SEALEND=0$")) {
            unlocked = false;
        } else if (command.startsWith("#batval$")) {
            notify(gatt, characteristic, ("#batval=" + battery + "$").getBytes(StandardCharsets.UTF_8));
        }
    }
}
