package com.ixreno.ble.oad.phy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;

import com.ixreno.ble.BleService;
import com.ixreno.ble.oad.OADListener;
import com.ixreno.ble.oad.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * PHY OTA: firmware written here as Intel HEX goes to a PHY62xx device played through the
 * GATT and LE scan shadows: switch to OTA mode, scan for its OTA address, program two partitions.
 */
@RunWith(RobolectricTestRunner.class)
public class PhyOADProxyTest {

    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final String MAC = "C0:11:22:33:44:10", OTA_MAC = "C0:11:22:33:44:11";

    private final List<String> events = new ArrayList<>();
    private final List<ByteArrayOutputStream> flashed = new ArrayList<>();

    private static String record(int type, int address, byte[] data) {
        int sum = data.length + (address >> 8) + (address & 0xff) + type;
        StringBuilder sb = new StringBuilder(String.format(":%02X%04X%02X", data.length, address, type));
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xff));
            sum += b & 0xff;
        }
        return sb.append(String.format("%02X", (-sum) & 0xff)).append('\n').toString();
    }

    private static byte[] bytes(int length, int seed) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) data[i] = (byte) (seed + i * 7);
        return data;
    }

    private static BluetoothGattService otaService(boolean otaMode) {
        BluetoothGattService service = new BluetoothGattService(Uuids.SERVICE_OTA_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(Uuids.CHARACTERISTIC_OTA_NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(Uuids.CHARACTERISTIC_OTA_WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        if (otaMode) {
            service.addCharacteristic(new BluetoothGattCharacteristic(Uuids.CHARACTERISTIC_OTA_DATA_WRITE_UUID,
                    BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        return service;
    }

    /**
     * The device and its Bluetooth stack: write results come later on the main thread as on
     * Android, a command's answer is notified before its write result, and the device answers
     * 00 87 after each block of 16 packets, 00 85 after a partition, 00 83 after the last one.
     */
    private void playDevice(BluetoothGatt gatt, BluetoothGattService service) {
        BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
        Handler main = new Handler(Looper.getMainLooper());
        BluetoothGattCharacteristic notify = service.getCharacteristic(Uuids.CHARACTERISTIC_OTA_NOTIFY_UUID);
        shadowOf(gatt).allowCharacteristicNotification(notify);
        int[] partition = new int[3]; // count, index, size
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            void send(int code) {
                notify.setValue(new byte[]{0x00, (byte) code});
                app.onCharacteristicChanged(gatt, notify);
            }

            @Override public void onConnectionStateChange(BluetoothGatt g, int status, int state) { app.onConnectionStateChange(g, status, state); }
            @Override public void onServicesDiscovered(BluetoothGatt g, int status) { app.onServicesDiscovered(g, status); }
            @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) { app.onDescriptorWrite(g, d, status); }
            @Override public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) { app.onCharacteristicChanged(g, c); }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] v = c.getValue().clone();
                if (c.getUuid().equals(Uuids.CHARACTERISTIC_OTA_WRITE_UUID)) {
                    events.add("cmd " + Arrays.toString(v));
                    main.post(() -> {
                        if (v.length == 3 && v[0] == 0x01) {
                            partition[0] = v[1];
                            send(0x81);
                        } else if (v.length == 16 && v[0] == 0x02) {
                            partition[1] = v[1];
                            partition[2] = (v[10] & 0xff) | (v[11] & 0xff) << 8;
                            flashed.add(new ByteArrayOutputStream());
                            send(0x84);
                        }
                        app.onCharacteristicWrite(g, c, status);
                    });
                } else {
                    main.post(() -> {
                        ByteArrayOutputStream current = flashed.get(flashed.size() - 1);
                        current.write(v, 0, v.length);
                        app.onCharacteristicWrite(g, c, status);
                        int received = current.size();
                        if (received == partition[2]) {
                            send(partition[1] < partition[0] - 1 ? 0x85 : 0x83);
                        } else if (received % (16 * 20) == 0) {
                            send(0x87);
                        }
                    });
                }
            }
        });
    }

    @Test
    public void switchesToOtaModeFindsTheOtaAddressAndProgramsBothPartitions() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        byte[] first = bytes(700, 3), second = bytes(50, 100);
        File hex = File.createTempFile("firmware", ".hex");
        try (FileWriter out = new FileWriter(hex)) {
            out.write(record(4, 0, new byte[]{0x11, 0x00}));
            for (int i = 0; i < first.length; i += 16) out.write(record(0, i, Arrays.copyOfRange(first, i, Math.min(first.length, i + 16))));
            out.write(record(4, 0, new byte[]{0x1F, (byte) 0xFF}));
            for (int i = 0; i < second.length; i += 16) out.write(record(0, 0x4000 + i, Arrays.copyOfRange(second, i, Math.min(second.length, i + 16))));
            out.write(record(1, 0, new byte[0]));
        }

        BleService service = Robolectric.setupService(BleService.class);
        assertTrue(service.connect(MAC, true));
        BluetoothGatt normal = service.getBluetoothGatt(MAC);
        BluetoothGattService normalService = otaService(false);
        shadowOf(normal).addDiscoverableService(normalService);
        playDevice(normal, normalService);
        shadowOf(normal).notifyConnection(MAC);

        PhyOADProxy proxy = new PhyOADProxy(service, new OADListener() {
            @Override public void onPrepared(String device) { events.add("prepared " + device); }
            @Override public void onStatusChange(String device, int status) { }
            @Override public void onBlockWrite(byte[] block) { }
            @Override public void onProgressChanged(String device, int sent, int total, long elapsed) { events.add("progress " + sent + "/" + total); }
            @Override public void onFinished(String device, int total, long elapsed) { events.add("finished " + total); }
            @Override public void onInterrupted(String device, int sent, int total, long elapsed) { events.add("interrupted"); }
        });
        proxy.prepare(MAC, hex.getAbsolutePath(), false);
        ShadowLooper.idleMainLooper();
        assertEquals("cmd [1, 2]", events.get(0));

        // the device restarts in OTA mode under its address + 1 and advertises there
        BluetoothDevice ota = ShadowBluetoothDevice.newInstance(OTA_MAC);
        ScanResult advert = new ScanResult(ota, ScanRecord.parseFromBytes(new byte[]{0x02, 0x01, 0x06, 0x04, 0x09, 'O', 'T', 'A'}), -45, 0);
        for (ScanCallback scan : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks())) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advert);
        }
        // found: the scan stops
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        BluetoothGatt otaGatt = service.getBluetoothGatt(OTA_MAC);
        BluetoothGattService otaService = otaService(true);
        shadowOf(otaGatt).addDiscoverableService(otaService);
        playDevice(otaGatt, otaService);
        shadowOf(otaGatt).notifyConnection(OTA_MAC);
        assertEquals("prepared " + OTA_MAC, events.get(1));
        assertEquals(State.prepared, proxy.getState());

        proxy.startProgramming(0);
        for (int i = 0; i < 200 && !events.contains("cmd [4]"); i++) ShadowLooper.idleMainLooper();

        assertEquals(2, flashed.size());
        assertArrayEquals(first, flashed.get(0).toByteArray());
        assertArrayEquals(second, flashed.get(1).toByteArray());
        assertTrue(events.contains("progress 20/750"));
        assertEquals("finished 750", events.get(events.size() - 2));
        assertEquals("cmd [4]", events.get(events.size() - 1)); // reboot after the device's 00 83
        assertEquals(State.finished, proxy.getState());
        proxy.release();
    }
}
