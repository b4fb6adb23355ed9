package seal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import app.bluetooth.BleUuids;
import app.bluetooth.HexUtil;
import config.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import stubserver.Wait;

/** HLSD: the seal is played through Robolectric's LE scan and GATT shadows. */
@RunWith(RobolectricTestRunner.class)
public class SealBleManagerTest {

    private final List<String> events = new ArrayList<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    private final SealBleManager.StateListener state = new SealBleManager.StateListener() {
        @Override public void onConnect(boolean b) { events.add("connect " + b); }
        @Override public void onDeviceClosed(boolean error) { events.add("closed"); }
        @Override public void onNotFoundDevice(boolean b) { events.add("not found"); }
        @Override public void onVibration(boolean b) { events.add("vibration"); }
        @Override public void onDisConnect(boolean b) { events.add("disconnect"); }
    };

    @After
    public void tearDown() {
        worker.shutdownNow();
        SealBleManager.instance = null;
        AppConfig.macAddress = null;
    }

    private static BluetoothDevice seal(String mac, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(mac);
        shadowOf(device).setName(name);
        return device;
    }

    private static void advertise(BluetoothDevice device) {
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            callback.onLeScan(device, -50, new byte[0]);
        }
    }

    private static void notify(BluetoothGatt gatt, BluetoothGattCharacteristic notifyChar, String hex) {
        notifyChar.setValue(HexUtil.toBytes(hex));
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notifyChar);
    }

    /** Runs a blocking seal command off the main thread and answers it once the app has written it. */
    private boolean command(Callable<Boolean> call, BluetoothGatt gatt, BluetoothGattCharacteristic notifyChar,
                            String expectedWrite, String answer) throws Exception {
        shadowOf(gatt).getLatestWrittenBytes();
        Future<Boolean> result = worker.submit(call);
        Wait.until(() -> shadowOf(gatt).getLatestWrittenBytes() != null
                && HexUtil.bytesToHex(shadowOf(gatt).getLatestWrittenBytes()).equals(expectedWrite));
        notify(gatt, notifyChar, answer);
        boolean ok = result.get(5, TimeUnit.SECONDS);
        gattWriteReset(gatt);
        return ok;
    }

    private static void gattWriteReset(BluetoothGatt gatt) {
        gatt.getService(BleUuids.toUuid("1000")).getCharacteristic(BleUuids.toUuid("1001")).setValue(new byte[0]);
    }

    @Test
    public void searchReportsTheSealThenLinkConnectsAndStampsAndRefusedStampIsFalse() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        List<String> found = new ArrayList<>();

        // search (bridge bluetoothSearch): the first "BLE#" name is reported, other devices are not
        SealBleManager.getInstance().start(context, state, found::add);
        advertise(seal("11:22:33:44:55:00", "Phone"));
        advertise(seal("11:22:33:44:55:66", "BLE#HLSD01"));
        assertEquals(List.of("BLE#HLSD01"), found);

        // link (bridge bluetoothLink): the page names the seal it got from the search
        AppConfig.macAddress = "BLE#HLSD01";
        BluetoothDevice seal = seal("11:22:33:44:55:66", "BLE#HLSD01");
        SealBleManager.getInstance().setup(context, state);
        advertise(seal);
        Wait.until(() -> !shadowOf(seal).getBluetoothGatts().isEmpty());
        BluetoothGatt gatt = shadowOf(seal).getBluetoothGatts().get(0);

        BluetoothGattService service = new BluetoothGattService(BleUuids.toUuid("1000"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(BleUuids.toUuid("1001"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notifyChar = new BluetoothGattCharacteristic(BleUuids.toUuid("1002"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notifyChar.addDescriptor(new BluetoothGattDescriptor(BleUuids.toUuid("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notifyChar);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        assertEquals(1, gatt.getServices().size());

        // the seal's first notification makes the link; its shake is reported
        notify(gatt, notifyChar, "EEEE040C0109");
        assertEquals(List.of("connect true", "vibration"), events);

        assertTrue(command(() -> SealBleManager.getInstance().doSeal(), gatt, notifyChar, "EE0000010001FF", "EEEE0501000105"));
        assertTrue(command(() -> SealBleManager.getInstance().putSeal(), gatt, notifyChar, "EE00040401FF", "EEEE0504010101"));
        // the seal refuses: another answer than the stamp success codes
        assertFalse(command(() -> SealBleManager.getInstance().doSeal(), gatt, notifyChar, "EE0000010001FF", "EEEE0501000000"));
        assertTrue(command(() -> SealBleManager.getInstance().setSealName("印章"), gatt, notifyChar,
                "EE00070E" + HexUtil.bytesToHex("印章".getBytes("GB2312")) + "FF", "EEEE040E000A"));
        // the seal never acknowledges a new name: the call gives up and ends false
        assertFalse(worker.submit(() -> SealBleManager.getInstance().setSealName("印章")).get(15, TimeUnit.SECONDS));
        gattWriteReset(gatt);

        // the link drops while a stamp waits for its answer: the stamp ends false
        Future<Boolean> cut = worker.submit(() -> SealBleManager.getInstance().doSeal());
        Wait.until(() -> "EE0000010001FF".equals(HexUtil.bytesToHex(shadowOf(gatt).getLatestWrittenBytes())));
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        assertFalse(cut.get(5, TimeUnit.SECONDS));
        gattWriteReset(gatt);
        assertEquals(List.of("connect true", "vibration", "disconnect", "connect false"), events);
        assertArrayEquals(new byte[0], write.getValue());
    }
}
