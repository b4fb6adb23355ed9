package com.fenmevo.wisdomseal.bean;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import app.bluetooth.HexUtil;

import java.util.Arrays;
import java.util.Calendar;
import java.util.UUID;

/**
 * The host's part: a ZY seal in reach ({@link BleSeal}), named "BLE-ZYKJ". It offers service 18f0
 * (commands written to 2af1, answers notified on 2af0) and answers the 0xFF frames (length, opcode,
 * payload, checksum) from its own state: its key, clock, its setting (0xA2) and option (0xA3) values,
 * each set by type 1 and read by type 0, the uses granted until a time, stamps. A
 * stamp made by hand ({@link #press()}) is reported as a record, or as an alarm when no use is granted.
 */
public final class ZySeal extends BleSeal {

    static final UUID SERVICE = UUID.fromString("000018f0-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("00002af0-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("00002af1-0000-1000-8000-00805f9b34fb");

    private final String key;
    public int battery = 80;
    public int uses;
    public int stamps;
    public int setting;
    public int option;
    private Calendar clock = Calendar.getInstance();
    private Calendar until;
    private BluetoothGatt link;

    public ZySeal(String mac, String key) throws Exception {
        super(mac, "BLE-ZYKJ", SERVICE);
        this.key = key;
    }

    @Override
    protected BluetoothGattCharacteristic[] characteristics() {
        return new BluetoothGattCharacteristic[]{characteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY),
                characteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE)};
    }

    @Override
    protected void received(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        link = gatt;
        byte[] in = characteristic.getValue();
        String hex = HexUtil.bytesToHex(in);
        commands.append(hex).append(' ');
        int opcode = in[2] & 0xff;
        if (opcode == 0x81) {
            boolean right = hex.substring(6, 38).equalsIgnoreCase(key);
            answer(0x81, right ? 0 : 1, 1, 2, battery, 1);
        } else if (opcode == 0xA0) {
            if (in[3] == 1) clock = time(in, 4);
            answer(0xA0, 0, clock.get(Calendar.YEAR) - 2000, clock.get(Calendar.MONTH) + 1, clock.get(Calendar.DAY_OF_MONTH),
                    clock.get(Calendar.HOUR_OF_DAY), clock.get(Calendar.MINUTE), clock.get(Calendar.SECOND));
        } else if (opcode == 0xA1) {
            uses = (in[3] & 0xff) + ((in[4] & 0xff) << 8);
            until = time(in, 5);
            answer(0xA1, 0, uses, uses >> 8, 0, 0);
        } else if (opcode == 0xA2) {
            if (in[3] == 1) setting = in[4] & 0xff;
            answer(0xA2, 0, setting);
        } else if (opcode == 0xA3) {
            if (in[3] == 1) option = in[4] & 0xff;
            answer(0xA3, 0, option);
        }
    }

    private static Calendar time(byte[] in, int at) {
        Calendar time = Calendar.getInstance();
        time.set(2000 + (in[at] & 0xff), (in[at + 1] & 0xff) - 1, in[at + 2] & 0xff, in[at + 3] & 0xff, in[at + 4] & 0xff, in[at + 5] & 0xff);
        return time;
    }

    /** A stamp by hand: a record (index, count, time) while a use is granted, else a press alarm. */
    @Override
    public void press() {
        Calendar now = Calendar.getInstance();
        int[] stamped = {now.get(Calendar.YEAR) - 2000, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND)};
        if (uses > 0 && until != null && now.before(until)) {
            uses--;
            stamps++;
            answer(0xB0, stamps, 0, 0, 0, stamps, 0, stamped[0], stamped[1], stamped[2], stamped[3], stamped[4], stamped[5]);
        } else {
            answer(0xB1, 0x80, stamped[0], stamped[1], stamped[2], stamped[3], stamped[4], stamped[5]);
        }
    }

    private void answer(int opcode, int... payload) {
        byte[] frame = new byte[payload.length + 4];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) payload.length;
        frame[2] = (byte) opcode;
        for (int i = 0; i < payload.length; i++) frame[3 + i] = (byte) payload[i];
        int sum = 0;
        for (int i = 0; i < frame.length - 1; i++) sum += frame[i];
        frame[frame.length - 1] = (byte) sum;
        notify(link, link.getService(SERVICE).getCharacteristic(NOTIFY), Arrays.copyOf(frame, frame.length));
    }
}
