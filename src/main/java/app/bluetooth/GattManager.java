/*
 * Wraps the Android Bluetooth adapter to run timed LE scans, open a GATT connection to a device,
 * write hex-encoded values to one characteristic and switch notifications on another. The adapter
 * field stays null until initAdapter runs, so scan, enabled and bonded-device calls depend on it.
 * Results reach the caller through the two callbacks given to the constructor. connect and
 * writeValue do their work on new background threads, sharing the gatt field with the other
 * methods.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class GattManager
{
    private BluetoothAdapter adapter;
    /**
     * Shared by startScan, stopScan and the timer thread, so the timer can skip a scan that was
     * already stopped by hand.
     */
    private boolean scanning = false;
    private BluetoothGatt gatt;
    private BluetoothGattCallback gattCallback;
    private BluetoothAdapter.LeScanCallback scanCallback;
    private BluetoothSocket socket;

    /**
     * stopLeScan must receive the same callback instance that startLeScan did, so the scan
     * callback is stored here.
     */
    public GattManager(BluetoothGattCallback gattCallback, BluetoothAdapter.LeScanCallback scanCallback)
    {
        this.gattCallback = gattCallback;
        this.scanCallback = scanCallback;
    }

    public void stopScan()
    {
        scanning = false;
        adapter.stopLeScan(scanCallback);
    }

    public boolean isBluetoothEnabled()
    {
        return adapter.isEnabled();
    }

    /**
     * The references are cleared only after the socket closes; if close throws, adapter and gatt
     * keep their values.
     */
    public void release()
    {
        try
        {
            if (socket != null)
            {
                socket.close();
                socket = null;
            }

            adapter = null;
            gatt = null;
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
    }

    public void connect(final BluetoothDevice device, final Context context)
    {
        // The same service UUID is looked up again in writeValue and setNotificationEnabled.
        final UUID uuid = BleUuids.toUuid("1000");

        Thread thread = new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    // The socket is created but not opened here; isConnected only checks that it
                    // is non-null.
                    socket = device.createInsecureRfcommSocketToServiceRecord(uuid);
                    // An earlier client is closed before a new one replaces the field.
                    if (gatt != null)
                    {
                        gatt.close();
                    }

                    // autoConnect false asks for a direct connection, and TRANSPORT_LE forces LE
                    // on dual-mode devices; connection events go to gattCallback.
                    gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
                    gatt.connect();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }

                Log.i("", "");
            }
        });

        thread.start();
    }

    public void disconnect()
    {
        try
        {
            // Any exception, including the one thrown while gatt is still null, is ignored.
            gatt.disconnect();
        }
        catch (Exception ex)
        {
        }
    }

    public Set getBondedDevices()
    {
        return adapter.getBondedDevices();
    }


    /**
     * Init the Bluetooth Adapter
     */
    public void initAdapter()
    {
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isConnected()
    {
        // All three must hold, so a socket created before connectGatt returns still reads as not
        // connected.
        return socket != null && gatt != null && gatt.getDevice() != null;
    }

    public boolean isScanning()
    {
        return scanning;
    }

    public void startScan()
    {
        scanning = true;
        adapter.startLeScan(scanCallback);

        final Timer timer = new Timer();
        TimerTask timerTask = new TimerTask()
        {
            public void run()
            {
                // release may have nulled the adapter, and stopScan may already have cleared the
                // flag, before the timer fires.
                if (adapter != null && scanning)
                {
                    adapter.stopLeScan(scanCallback);
                    scanning = false;
                }
                // Cancelling ends the timer's own thread after its single run.
                timer.cancel();
            }
        };

        // The scan stops on its own after 8000 ms, that is 8 seconds.
        timer.schedule(timerTask, 8000);
    }

    public void writeValue(final String value)
    {
        if (gatt != null)
        {
            Thread thread = new Thread(new Runnable()
            {
                public void run()
                {
                    BluetoothGattCharacteristic characteristic = gatt.getService(BleUuids.toUuid("1000")).getCharacteristic(BleUuids.toUuid("1001"));
                    // The hex string is turned into bytes before the write.
                    characteristic.setValue(HexUtil.toBytes(value));
                    gatt.writeCharacteristic(characteristic);
                    gatt.setCharacteristicNotification(characteristic, true);
                }
            });

            thread.start();
        }
    }


    /**
     * setCharacteristicNotification only changes local delivery; writing the standard 0x2902
     * client configuration descriptor tells the remote device.
     */
    public void setNotificationEnabled(boolean enable)
    {
        if (gatt != null)
        {
            BluetoothGattService service = gatt.getService(BleUuids.toUuid("1000"));

            if (service != null)
            {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(BleUuids.toUuid("1002"));
                gatt.setCharacteristicNotification(characteristic, enable);

                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BleUuids.toUuid("00002902-0000-1000-8000-00805f9b34fb"));

                // When a characteristic supports both notify and indicate, notify is chosen.
                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0)
                {
                    descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                }
                else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0)
                {
                    descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                }

                gatt.writeDescriptor(descriptor);
            }
        }
    }
}
