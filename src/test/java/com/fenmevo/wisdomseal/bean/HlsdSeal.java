package com.fenmevo.wisdomseal.bean;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import app.bluetooth.BleUuids;
import app.bluetooth.HexUtil;

import java.util.UUID;

/**
 * The host's part: an HLSD seal in reach ({@link BleSeal}), named "BLE#...". It offers service 1000
 * (commands written to 1001, answers notified on 1002), sends its heartbeat once notifications are on,
 * and answers the hex commands from its own state: the seal put out (unlocked), stamps, put back.
 */
public final class HlsdSeal extends BleSeal {

    static final UUID SERVICE = BleUuids.toUuid("1000");
    static final UUID WRITE = BleUuids.toUuid("1001");
    static final UUID NOTIFY = BleUuids.toUuid("1002");

    public boolean out;
    public int stamps;

    public HlsdSeal(String mac, String name) throws Exception {
        super(mac, name, SERVICE);
    }

    @Override
    protected BluetoothGattCharacteristic[] characteristics() {
        return new BluetoothGattCharacteristic[]{characteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE),
                characteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY)};
    }

    @Override
    protected void subscribed(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // the ready notice comes a moment later on another thread, as from the device: by then connectGatt has
        // handed the app the gatt it writes the next command to
        new Thread(() -> {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            notify(gatt, characteristic, HexUtil.toBytes("EEEE03EEED"));
        }).start();
    }

    @Override
    protected void received(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        String command = HexUtil.bytesToHex(characteristic.getValue());
        commands.append(command).append(' ');
        String answer = null;
        if (command.equals("EE00040401FF")) {
            out = true;
            answer = "EEEE0504010101";
        } else if (command.equals("EE0000010001FF")) {
            if (out) stamps++;
            answer = out ? "EEEE0501000105" : "EEEE0501000000";
        } else if (command.equals("EE00040500FF")) {
            out = false;
            answer = "EEEE0505000101";
        }
        if (answer != null) notify(gatt, gatt.getService(SERVICE).getCharacteristic(NOTIFY), HexUtil.toBytes(answer));
    }
}
