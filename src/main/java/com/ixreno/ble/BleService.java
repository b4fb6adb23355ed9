/*
 * Android bound service that holds one BluetoothGatt per device address and passes every GATT
 * callback on to each registered BleCallBack, tagged with the address. A client binds, gets the
 * service from LocalBinder, registers a callback and then calls connect. A connected state starts
 * service discovery, after which notifications can be switched on with
 * setCharacteristicNotification. The gatts map and the autoConnect set are used both by client
 * calls and by the Bluetooth callback, hence the concurrent collections. After a drop, an address
 * in autoConnect is connected again with a fresh GATT, and any other address has its GATT removed
 * and closed.
 */
package com.ixreno.ble;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.ixreno.gatt.GattAttributes;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Bound service that keeps the GATT connections of BLE devices by address and hands their
 * events to the registered BleCallBacks. A device connected with autoConnect is connected again
 * after a drop.
 */
@SuppressLint("MissingPermission")
public class BleService extends Service {
    /**
     * Live GATT per address: connect replaces an entry, while disconnect and a drop without
     * auto-reconnect remove it.
     */
    private final Map<String, BluetoothGatt> gatts = new ConcurrentHashMap<>();
    /**
     * Addresses to reconnect after a drop; filled by connect and setAutoConnect, cleared by
     * disconnect.
     */
    private final Set<String> autoConnect = ConcurrentHashMap.newKeySet();
    /**
     * Copy-on-write so the loops in gattCallback can iterate while callbacks are added or removed
     * from another thread.
     */
    private final List<BleCallBack> callBacks = new CopyOnWriteArrayList<>();
    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void addBleCallBack(BleCallBack callBack) {
        // Skips a callback that is already in the list, so registering it again does not double
        // its events.
        if (!callBacks.contains(callBack)) callBacks.add(callBack);
    }

    public void removeBleCallBack(BleCallBack callBack) {
        callBacks.remove(callBack);
    }

    /**
     * Null when the address was never connected, was disconnected, or dropped without
     * auto-reconnect.
     */
    public BluetoothGatt getBluetoothGatt(String address) {
        return gatts.get(address);
    }

    public void setAutoConnect(String address, boolean auto) {
        if (auto) autoConnect.add(address);
        else autoConnect.remove(address);
    }

    /** Connects to the device; false when Bluetooth is off or the address is not valid. */
    public boolean connect(String address, boolean auto) {
        BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        // Returns before touching autoConnect or the map when the adapter is missing or off or the
        // address is malformed.
        if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        setAutoConnect(address, auto);
        // Closes any earlier GATT for this address first, so the old client is released before the
        // new one takes its place in the map.
        BluetoothGatt old = gatts.remove(address);
        if (old != null) old.close();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        // connectGatt's own autoConnect argument is false; reconnection is done by this class in
        // onConnectionStateChange instead.
        gatts.put(address, device.connectGatt(this, false, gattCallback));
        return true;
    }

    public void disconnect(String address) {
        // Removed from autoConnect first, so a disconnect event that still arrives does not
        // trigger a reconnect.
        autoConnect.remove(address);
        BluetoothGatt gatt = gatts.remove(address);
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }

    public boolean requestMtu(String address, int mtu) {
        BluetoothGatt gatt = gatts.get(address);
        // False when there is no GATT for the address or the stack refuses the request; the
        // granted size arrives later through onMtuChanged.
        return gatt != null && gatt.requestMtu(mtu);
    }

    /** Turns notifications of the characteristic on or off, locally and in its configuration descriptor. */
    public boolean setCharacteristicNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enable) {
        // Turns notifications on locally first; the descriptor write that follows is what tells
        // the remote device to start or stop sending them.
        if (gatt == null || characteristic == null || !gatt.setCharacteristicNotification(characteristic, enable)) {
            return false;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(GattAttributes.Client_Characteristic_Configuration);
        if (descriptor == null) {
            return false;
        }
        descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        // True only means the write was started; its outcome comes later through
        // onDescriptorWrite.
        return gatt.writeDescriptor(descriptor);
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String address = gatt.getDevice().getAddress();
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                for (BleCallBack c : callBacks) c.onConnected(address);
                // Discovery starts right after the connected event is passed on; callbacks hear of
                // it only if it ends with GATT_SUCCESS.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                for (BleCallBack c : callBacks) c.onDisconnected(address);
                if (autoConnect.contains(address)) {
                    // connect closes this gatt and stores a new one under the same address.
                    connect(address, true);
                } else if (gatts.remove(address) != null) {
                    gatt.close();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery is not reported to the callbacks at all.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                for (BleCallBack c : callBacks) c.onServicesDiscovered(gatt.getDevice().getAddress());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            for (BleCallBack c : callBacks) c.onCharacteristicChanged(gatt.getDevice().getAddress(), characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            for (BleCallBack c : callBacks) c.onCharacteristicWrite(gatt.getDevice().getAddress(), characteristic, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            for (BleCallBack c : callBacks) c.onDescriptorWrite(gatt.getDevice().getAddress(), descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            for (BleCallBack c : callBacks) c.onMtuChanged(gatt.getDevice().getAddress(), mtu, status);
        }
    };
}
