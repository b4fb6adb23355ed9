package com.fenmevo.wisdomseal.bean;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The host's part: a Qunjie seal in reach, played through Robolectric's Bluetooth shadows. It
 * advertises its name and the ffe0 service, accepts a GATT connection, and answers the text commands
 * written to ffe1 with notifications from its own state (lock, stamps, battery).
 */
public final class QunjieSeal {

    static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static final Map<String, QunjieSeal> IN_REACH = new ConcurrentHashMap<>();

    /** Register with @Config(shadows = QunjieSeal.Gatt.class): hands each write to the seal it goes to. */
    @Implements(BluetoothGatt.class)
    public static class Gatt extends ShadowBluetoothGatt {
        @RealObject
        BluetoothGatt gatt;

        @Implementation
        @Override
        protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
            QunjieSeal seal = IN_REACH.get(gatt.getDevice().getAddress());
            boolean written = writeIncomingCharacteristic(characteristic);
            if (seal != null && written) seal.received(gatt, characteristic);
            return written;
        }

        /** The seal drops the link when the app disconnects. */
        @Implementation
        @Override
        protected void disconnect() {
            boolean wasConnected = isConnected();
            super.disconnect();
            if (wasConnected && IN_REACH.containsKey(gatt.getDevice().getAddress())) {
                notifyDisconnection(gatt.getDevice().getAddress());
            }
        }
    }

    public final String mac;
    public boolean unlocked;
    public int stamps;
    public int battery = 90;
    public final StringBuilder commands = new StringBuilder();

    public QunjieSeal(String mac, String name) throws Exception {
        this.mac = mac;
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        IN_REACH.put(mac, this);
        ScanResult result = new ScanResult(device, advert(name), -50, System.nanoTime());
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(result);
    }

    /** Flags, the complete list of 16-bit service UUIDs (ffe0) and the complete local name. */
    private static ScanRecord advert(String name) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{2, 0x01, 0x06, 3, 0x03, (byte) 0xE0, (byte) 0xFF});
        byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
        out.write(bytes.length + 1);
        out.write(0x09);
        out.write(bytes);
        return (ScanRecord) ScanRecord.class.getMethod("parseFromBytes", byte[].class).invoke(null, (Object) out.toByteArray());
    }

    private void accept(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(characteristic);
        shadowOf(gatt).notifyConnection(mac);
    }

    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic characteristic;

    /** The user presses the unlocked seal onto the paper: the seal reports the use. */
    public void press() {
        characteristic.setValue(("#UNUSED=" + stamps + "$").getBytes(StandardCharsets.UTF_8));
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
    }

    private void received(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        this.gatt = gatt;
        this.characteristic = characteristic;
        String command = new String(characteristic.getValue(), StandardCharsets.UTF_8);
        commands.append(command);
        if (command.startsWith("#C0ULK=1$") || command.startsWith("#C1GOS$")) {
            unlocked = true;
            stamps++;
            battery--;
        } else if (command.startsWith("#SEALEND=0$")) {
            unlocked = false;
        } else if (command.startsWith("#batval$")) {
            characteristic.setValue(("#batval=" + battery + "$").getBytes(StandardCharsets.UTF_8));
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
        }
    }
}
