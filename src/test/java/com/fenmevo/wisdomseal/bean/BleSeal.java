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
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The host's part: a BLE seal in reach, played through Robolectric's Bluetooth shadows. It advertises
 * its name and its service (to LE scans, old and new, and to classic discovery), accepts a GATT
 * connection offering its service, and answers the commands written to it with notifications from its
 * own state. The vendors ({@link QunjieSeal}, {@link HlsdSeal}, {@link ZySeal}) give the service and
 * the answers.
 */
public abstract class BleSeal {

    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final Map<String, BleSeal> IN_REACH = Collections.synchronizedMap(new LinkedHashMap<>());

    /** The person stamps with the seal at {@code mac} by hand. */
    public static void press(String mac) {
        IN_REACH.get(mac).press();
    }

    /** A stamp by hand, reported by the seals that report one. */
    public void press() {
        throw new UnsupportedOperationException(mac + " reports no stamp by hand");
    }

    /** Register with @Config(shadows = BleSeal.Gatt.class): hands each write to the seal it goes to. */
    @Implements(BluetoothGatt.class)
    public static class Gatt extends ShadowBluetoothGatt {
        @RealObject
        BluetoothGatt gatt;

        @Implementation
        @Override
        protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
            BleSeal seal = IN_REACH.get(gatt.getDevice().getAddress());
            boolean written = writeIncomingCharacteristic(characteristic);
            if (seal != null && written) seal.received(gatt, characteristic);
            return written;
        }

        @Implementation
        @Override
        protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
            BleSeal seal = IN_REACH.get(gatt.getDevice().getAddress());
            boolean written = super.writeDescriptor(descriptor);
            if (seal != null && Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                seal.subscribed(gatt, descriptor.getCharacteristic());
            }
            return written;
        }

        /** As on Android, connect() on a link that is up reports nothing more. */
        @Implementation
        @Override
        protected boolean connect() {
            return isConnected() || super.connect();
        }

        /** As on Android, the seal drops the link later, on another thread, once; after close() the app hears nothing. */
        @Implementation
        @Override
        protected void disconnect() {
            String mac = gatt.getDevice().getAddress();
            if (isConnected() && IN_REACH.containsKey(mac)) {
                new Handler(Looper.getMainLooper()).post(() -> notifyDisconnection(mac));
            }
        }
    }

    /** Register with @Config(shadows = BleSeal.Adapter.class): the seals in reach answer the old LE scan and classic discovery. */
    @Implements(BluetoothAdapter.class)
    public static class Adapter extends ShadowBluetoothAdapter {
        @Implementation
        @Override
        protected boolean startLeScan(UUID[] services, BluetoothAdapter.LeScanCallback callback) {
            boolean started = super.startLeScan(services, callback);
            for (BleSeal seal : inReach()) {
                if (services != null && !Arrays.asList(services).contains(seal.service)) continue;
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (getLeScanCallbacks().contains(callback)) callback.onLeScan(seal.device, -50, seal.advert);
                });
            }
            return started;
        }

        @Implementation
        @Override
        protected boolean startDiscovery() {
            boolean started = super.startDiscovery();
            for (BleSeal seal : inReach()) {
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                        .putExtra(BluetoothDevice.EXTRA_DEVICE, seal.device).putExtra(BluetoothDevice.EXTRA_RSSI, (short) -50));
            }
            return started;
        }
    }

    private static List<BleSeal> inReach() {
        synchronized (IN_REACH) {
            return new ArrayList<>(IN_REACH.values());
        }
    }

    public final String mac;
    final UUID service;
    final BluetoothDevice device;
    final byte[] advert;
    /** The commands written to the seal, as the vendor reads them. */
    public final StringBuilder commands = new StringBuilder();

    protected BleSeal(String mac, String name, UUID service) throws Exception {
        this.mac = mac;
        this.service = service;
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        advert = advert(name, service);
        IN_REACH.put(mac, this);
        ScanRecord record = (ScanRecord) ScanRecord.class.getMethod("parseFromBytes", byte[].class).invoke(null, (Object) advert);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, record, -50, System.nanoTime()));
    }

    /** Flags, the complete list of 16-bit service UUIDs and the complete local name. */
    private static byte[] advert(String name, UUID service) throws Exception {
        int uuid16 = (int) (service.getMostSignificantBits() >>> 32) & 0xffff;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{2, 0x01, 0x06, 3, 0x03, (byte) uuid16, (byte) (uuid16 >> 8)});
        byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
        out.write(bytes.length + 1);
        out.write(0x09);
        out.write(bytes);
        return out.toByteArray();
    }

    /** The characteristics the seal offers in its service; those that notify carry the client configuration. */
    protected abstract BluetoothGattCharacteristic[] characteristics();

    /** The app wrote a command to the seal. */
    protected abstract void received(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    /** The app switched on the notifications of one of the seal's characteristics. */
    protected void subscribed(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
    }

    protected static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        return characteristic;
    }

    /** The seal notifies the app of a value on one of its characteristics. */
    protected static void notify(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        characteristic.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
    }

    private void accept(BluetoothGatt gatt) {
        BluetoothGattService offered = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (BluetoothGattCharacteristic characteristic : characteristics()) {
            offered.addCharacteristic(characteristic);
            if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                shadowOf(gatt).allowCharacteristicNotification(characteristic);
            }
        }
        shadowOf(gatt).addDiscoverableService(offered);
        shadowOf(gatt).notifyConnection(mac);
    }
}
