/*
 * Stand-in for FastBle (com.clj.fastble), which no registry serves: the members this app calls,
 * done on Android's own Bluetooth LE API (BluetoothLeScanner, BluetoothGatt). Callbacks run on
 * the main thread.
 */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleManager {

    private static final String TAG = "FastBle";
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int PACKET_SIZE = 20;
    private static final BleManager INSTANCE = new BleManager();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Connection> connections = new HashMap<>();
    private Context context;
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();
    private boolean log;
    private int reConnectCount;
    private long reConnectInterval;
    private long connectOverTime = 10000;
    private int operateTimeout = 5000;
    private ScanCallback scanning;
    private Runnable scanTimeout;

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        if (context == null && app != null) {
            context = app.getApplicationContext();
        }
    }

    public BleManager enableLog(boolean enable) {
        log = enable;
        return this;
    }

    public BleManager setReConnectCount(int count, long interval) {
        reConnectCount = Math.max(count, 0);
        reConnectInterval = interval;
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        connectOverTime = time;
        return this;
    }

    public BleManager setOperateTimeout(int timeout) {
        operateTimeout = timeout;
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    private BluetoothAdapter adapter() {
        if (context == null) {
            return null;
        }
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    // ====================== 扫描 ======================

    public void scan(final BleScanCallback callback) {
        BluetoothAdapter adapter = adapter();
        final BluetoothLeScanner scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null || scanning != null) {
            callback.onScanStarted(false);
            return;
        }
        final Map<String, BleDevice> found = new LinkedHashMap<>();
        List<ScanFilter> filters = new ArrayList<>();
        if (scanRule.getServiceUuids() != null) {
            for (UUID uuid : scanRule.getServiceUuids()) {
                filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
            }
        }
        scanning = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, final ScanResult result) {
                final BleDevice device = new BleDevice(result.getDevice(), result.getRssi(),
                        result.getScanRecord() == null ? null : result.getScanRecord().getBytes());
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLeScan(device);
                        if (!found.containsKey(device.getMac())) {
                            found.put(device.getMac(), device);
                            callback.onScanning(device);
                        }
                    }
                });
            }

            @Override
            public void onScanFailed(int errorCode) {
                logd("scan failed " + errorCode);
                stopScan(scanner);
            }
        };
        scanTimeout = new Runnable() {
            @Override
            public void run() {
                stopScan(scanner);
                callback.onScanFinished(new ArrayList<>(found.values()));
            }
        };
        scanner.startScan(filters, new ScanSettings.Builder().build(), scanning);
        callback.onScanStarted(true);
        if (scanRule.getScanTimeOut() > 0) {
            main.postDelayed(scanTimeout, scanRule.getScanTimeOut());
        }
    }

    private void stopScan(BluetoothLeScanner scanner) {
        if (scanning != null && scanner != null) {
            scanner.stopScan(scanning);
        }
        scanning = null;
    }

    /** 停止扫描，不再回调 onScanFinished */
    public void cancelScan() {
        if (scanTimeout != null) {
            main.removeCallbacks(scanTimeout);
            scanTimeout = null;
        }
        BluetoothAdapter adapter = adapter();
        stopScan(adapter == null ? null : adapter.getBluetoothLeScanner());
    }

    // ====================== 连接 ======================

    public BluetoothGatt connect(BleDevice bleDevice, BleGattCallback callback) {
        Connection old = connections.remove(bleDevice.getMac());
        if (old != null) {
            old.close();
        }
        Connection connection = new Connection(bleDevice, callback);
        connections.put(bleDevice.getMac(), connection);
        callback.onStartConnect();
        connection.open(reConnectCount);
        return connection.gatt;
    }

    public boolean isConnected(BleDevice bleDevice) {
        Connection connection = bleDevice == null ? null : connections.get(bleDevice.getMac());
        return connection != null && connection.connected;
    }

    public void disconnect(BleDevice bleDevice) {
        Connection connection = bleDevice == null ? null : connections.get(bleDevice.getMac());
        if (connection != null) {
            connection.disconnect();
        }
    }

    public void disconnectAllDevice() {
        for (Connection connection : new ArrayList<>(connections.values())) {
            connection.disconnect();
        }
    }

    public void destroy() {
        cancelScan();
        for (Connection connection : new ArrayList<>(connections.values())) {
            connection.close();
        }
        connections.clear();
    }

    // ====================== 通知与写入 ======================

    public void notify(BleDevice bleDevice, String serviceUuid, String characteristicUuid, BleNotifyCallback callback) {
        notify(bleDevice, serviceUuid, characteristicUuid, false, callback);
    }

    /**
     * 打开特征通知并写入客户端配置描述符；描述符写完（或特征没有该描述符）即回调 onNotifySuccess
     */
    public void notify(BleDevice bleDevice, String serviceUuid, String characteristicUuid,
                       boolean useCharacteristicDescriptor, final BleNotifyCallback callback) {
        Connection connection = bleDevice == null ? null : connections.get(bleDevice.getMac());
        BluetoothGattCharacteristic characteristic = connection == null ? null
                : connection.characteristic(serviceUuid, characteristicUuid);
        if (characteristic == null || !connection.gatt.setCharacteristicNotification(characteristic, true)) {
            callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER, "this characteristic not support notify!"));
            return;
        }
        connection.notifyCallbacks.put(characteristic.getUuid(), callback);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
        if (descriptor == null) {
            callback.onNotifySuccess();
            return;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!connection.gatt.writeDescriptor(descriptor)) {
            connection.notifyCallbacks.remove(characteristic.getUuid());
            callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_GATT, "gatt writeDescriptor fail"));
        }
    }

    /**
     * 数据按 20 字节分包，依次写入，每包写完回调 onWriteSuccess(第几包, 总包数, 该包数据)
     */
    public void write(BleDevice bleDevice, String serviceUuid, String characteristicUuid, byte[] data,
                      BleWriteCallback callback) {
        Connection connection = bleDevice == null ? null : connections.get(bleDevice.getMac());
        BluetoothGattCharacteristic characteristic = connection == null ? null
                : connection.characteristic(serviceUuid, characteristicUuid);
        if (characteristic == null || data == null || data.length == 0) {
            callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER,
                    characteristic == null ? "this characteristic not support write!" : "the data to write is empty"));
            return;
        }
        List<byte[]> packets = new ArrayList<>();
        for (int i = 0; i < data.length; i += PACKET_SIZE) {
            packets.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + PACKET_SIZE)));
        }
        connection.writes.add(new Write(characteristic, packets, callback));
        if (connection.writes.size() == 1) {
            connection.nextPacket();
        }
    }

    private void logd(String msg) {
        if (log) {
            Log.d(TAG, msg);
        }
    }

    private static class Write {
        final BluetoothGattCharacteristic characteristic;
        final List<byte[]> packets;
        final BleWriteCallback callback;
        int index;

        Write(BluetoothGattCharacteristic characteristic, List<byte[]> packets, BleWriteCallback callback) {
            this.characteristic = characteristic;
            this.packets = packets;
            this.callback = callback;
        }
    }

    /** 一个设备的 GATT 连接 */
    private class Connection extends BluetoothGattCallback {
        final BleDevice device;
        final BleGattCallback callback;
        final Map<UUID, BleNotifyCallback> notifyCallbacks = new HashMap<>();
        final List<Write> writes = new ArrayList<>();
        BluetoothGatt gatt;
        boolean connected;
        boolean activeDisconnect;
        int retries;
        final Runnable connectTimeout = new Runnable() {
            @Override
            public void run() {
                if (!connected) {
                    fail(new BleException(BleException.ERROR_CODE_TIMEOUT, "Timeout Exception Occurred!"), 0);
                }
            }
        };
        final Runnable writeTimeout = new Runnable() {
            @Override
            public void run() {
                if (!writes.isEmpty()) {
                    Write write = writes.remove(0);
                    write.callback.onWriteFailure(new BleException(BleException.ERROR_CODE_TIMEOUT, "Timeout Exception Occurred!"));
                    nextPacket();
                }
            }
        };

        Connection(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        void open(int retriesLeft) {
            retries = retriesLeft;
            BluetoothDevice remote = device.getDevice();
            gatt = remote == null || context == null ? null : remote.connectGatt(context, false, this, BluetoothDevice.TRANSPORT_LE);
            if (gatt == null) {
                fail(new BleException(BleException.ERROR_CODE_OTHER, "GATT connect exception occurred!"), 0);
                return;
            }
            main.postDelayed(connectTimeout, connectOverTime);
        }

        void fail(BleException exception, int status) {
            main.removeCallbacks(connectTimeout);
            if (gatt != null) {
                gatt.close();
            }
            if (retries > 0) {
                main.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        open(retries - 1);
                    }
                }, reConnectInterval);
                return;
            }
            connections.remove(device.getMac());
            callback.onConnectFail(device, exception);
        }

        BluetoothGattCharacteristic characteristic(String serviceUuid, String characteristicUuid) {
            if (!connected || serviceUuid == null || characteristicUuid == null) {
                return null;
            }
            BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
            return service == null ? null : service.getCharacteristic(UUID.fromString(characteristicUuid));
        }

        void nextPacket() {
            main.removeCallbacks(writeTimeout);
            while (!writes.isEmpty()) {
                Write write = writes.get(0);
                write.characteristic.setValue(write.packets.get(write.index));
                if (gatt.writeCharacteristic(write.characteristic)) {
                    main.postDelayed(writeTimeout, operateTimeout);
                    return;
                }
                writes.remove(0);
                write.callback.onWriteFailure(new BleException(BleException.ERROR_CODE_GATT, "gatt writeCharacteristic fail"));
            }
        }

        void disconnect() {
            activeDisconnect = true;
            if (gatt != null) {
                gatt.disconnect();
            }
        }

        void close() {
            main.removeCallbacks(connectTimeout);
            main.removeCallbacks(writeTimeout);
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
            }
            connected = false;
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    logd("state " + device.getMac() + " " + status + "/" + newState);
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        if (!g.discoverServices()) {
                            fail(new BleException(BleException.ERROR_CODE_GATT, "GATT discover services exception occurred!"), status);
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        if (connected) {
                            connected = false;
                            connections.remove(device.getMac());
                            g.close();
                            callback.onDisConnected(activeDisconnect, device, g, status);
                        } else if (connections.get(device.getMac()) == Connection.this) {
                            fail(new BleException(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred! status " + status), status);
                        }
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    main.removeCallbacks(connectTimeout);
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        connected = true;
                        callback.onConnectSuccess(device, g, status);
                    } else {
                        fail(new BleException(BleException.ERROR_CODE_GATT, "GATT discover services exception occurred!"), status);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            final BleNotifyCallback notify = notifyCallbacks.get(characteristic.getUuid());
            final byte[] value = characteristic.getValue();
            if (notify != null) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        notify.onCharacteristicChanged(value);
                    }
                });
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, final BluetoothGattDescriptor descriptor, final int status) {
            final BleNotifyCallback notify = notifyCallbacks.get(descriptor.getCharacteristic().getUuid());
            if (notify == null) {
                return;
            }
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        notify.onNotifySuccess();
                    } else {
                        notifyCallbacks.remove(descriptor.getCharacteristic().getUuid());
                        notify.onNotifyFailure(new BleException(BleException.ERROR_CODE_GATT, "gatt descriptor write status " + status));
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, final int status) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (writes.isEmpty()) {
                        return;
                    }
                    Write write = writes.get(0);
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        writes.remove(0);
                        write.callback.onWriteFailure(new BleException(BleException.ERROR_CODE_GATT, "gatt write status " + status));
                    } else {
                        write.index++;
                        write.callback.onWriteSuccess(write.index, write.packets.size(), write.packets.get(write.index - 1));
                        if (write.index >= write.packets.size()) {
                            writes.remove(0);
                        }
                    }
                    nextPacket();
                }
            });
        }
    }
}
