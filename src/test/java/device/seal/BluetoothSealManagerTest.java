package device.seal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fenmevo.wisdomseal.bean.JsToBean;

import config.AppConfig;
import listener.BluetoothConnectionListener;
import listener.StampResultListener;
import seal.ble.AlarmEvent;
import seal.ble.RecordInfo;
import seal.ble.SealDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import stubserver.Wait;

/** ZY: the seal is played through Robolectric's discovery broadcast and GATT shadows. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothSealManagerTest {

    private static final String KEY = "0102030405060708090A0B0C0D0E0F10";
    private final List<String> events = new ArrayList<>();

    @After
    public void tearDown() {
        BluetoothSealManager.disconnect();
        AppConfig.zhiyin = null;
    }

    private static void found(Context context, String mac, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(mac);
        shadowOf(device).setName(name);
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** The seal answers with a 0xFF frame: length, opcode, payload, checksum. */
    private static void answer(BluetoothGatt gatt, BluetoothGattCharacteristic notifyChar, int... frame) {
        byte[] bytes = new byte[frame.length];
        for (int i = 0; i < frame.length; i++) bytes[i] = (byte) frame[i];
        notifyChar.setValue(bytes);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notifyChar);
    }

    /**
     * The shadow reports a disconnect inside disconnect() itself; Android reports it later, on
     * another thread, once. This hands it on as Android does.
     */
    private static void asAndroidDoes(BluetoothGatt gatt) {
        BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    new Handler(Looper.getMainLooper()).post(() -> app.onConnectionStateChange(g, status, newState));
                } else {
                    app.onConnectionStateChange(g, status, newState);
                }
            }
            @Override public void onServicesDiscovered(BluetoothGatt g, int status) { app.onServicesDiscovered(g, status); }
            @Override public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) { app.onCharacteristicChanged(g, c); }
        });
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02X", b & 0xff));
        return sb.toString();
    }

    @Test
    public void findsTheSealConnectsChecksTheKeyAndStampsAndAWrongKeyDisconnects() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        JsToBean.ParamObjBean.Zhiyin zhiyin = new JsToBean.ParamObjBean.Zhiyin();
        zhiyin.setAppKey(KEY);
        AppConfig.zhiyin = zhiyin;

        List<String> seals = new ArrayList<>();
        BluetoothSealManager.openBluetooth(context, new BluetoothConnectionListener() {
            @Override public void bluetoothConnection(SealDevice sealDevice) { seals.add(sealDevice.getMac()); }
            @Override public void connectionError(String errorMessage) { seals.add(errorMessage); }
        });
        found(context, "AA:BB:CC:00:00:01", "Headset");
        found(context, "AA:BB:CC:00:00:02", "BLE-ZYKJ");
        found(context, "AA:BB:CC:00:00:03", "BLE-ZYKJ");
        assertEquals(List.of("AA:BB:CC:00:00:02", "AA:BB:CC:00:00:03"), seals);

        BluetoothSealManager.connect(context, "AA:BB:CC:00:00:02", result -> events.add("connection " + result));
        BluetoothDevice seal = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:00:00:02");
        Wait.until(() -> !shadowOf(seal).getBluetoothGatts().isEmpty());
        BluetoothGatt gatt = shadowOf(seal).getBluetoothGatts().get(0);
        asAndroidDoes(gatt);
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("000018f0-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notifyChar = new BluetoothGattCharacteristic(UUID.fromString("00002af0-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notifyChar.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UUID.fromString("00002af1-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(notifyChar);
        service.addCharacteristic(write);
        shadowOf(gatt).addDiscoverableService(service);
        // the shadow's connect() has reported the link; the app looks for the seal's service 1.5 s later
        Wait.until(() -> BluetoothSealManager.connected);
        assertEquals(List.of("connection true"), events);

        // key check: the app sends 0xFF 0x10 0x81, the 16 key bytes and the checksum
        BluetoothSealManager.verifySecret((ok, status) -> events.add("key " + ok + " " + (status == null ? null : status.getStatusCode())));
        assertEquals("FF1081" + KEY + "18", hex(write.getValue()));
        answer(gatt, notifyChar, 0xFF, 0x06, 0x81, 0x00, 0x01, 0x02, 0x64, 0x01, 0xE7);
        assertEquals("key true 0", events.get(1));

        List<Object> stamps = new ArrayList<>();
        BluetoothSealManager.startSeal(3, null, new StampResultListener() {
            @Override public void startSealCallback(boolean result) { stamps.add(result); }
            @Override public void stampCallback(RecordInfo info) { stamps.add(info.getCount()); }
            @Override public void stampWarningCallback(AlarmEvent event) { stamps.add("alarm"); }
        });
        assertEquals("FF08A103000000000000000000AA".substring(0, 10), hex(write.getValue()).substring(0, 10));
        answer(gatt, notifyChar, 0xFF, 0x06, 0xA1, 0x00, 0x03, 0x00, 0x00, 0x00, 0xA9);
        // the seal reports a stamp: record 3, the 2nd use, 2026-12-17 10:30:00
        answer(gatt, notifyChar, 0xFF, 0x0D, 0xB0, 0x03, 0x00, 0x00, 0x00, 0x02, 0x00, 26, 12, 17, 10, 30, 0, 0x00);
        assertEquals(List.of(true, 2), stamps);

        // another seal's key answer: key refused, the link is dropped
        answer(gatt, notifyChar, 0xFF, 0x06, 0x81, 0x01, 0x01, 0x02, 0x64, 0x01, 0xE8);
        assertEquals("key false 1", events.get(2));
        assertFalse(BluetoothSealManager.connected);
        BluetoothSealManager.startSeal(3, null, new StampResultListener() {
            @Override public void startSealCallback(boolean result) { stamps.add("not linked " + result); }
            @Override public void stampCallback(RecordInfo info) { }
            @Override public void stampWarningCallback(AlarmEvent event) { }
        });
        assertEquals("not linked false", stamps.get(2));
        assertTrue(shadowOf(gatt).isClosed());
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }
}
