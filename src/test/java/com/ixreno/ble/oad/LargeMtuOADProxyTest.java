package com.ixreno.ble.oad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothStatusCodes;
import android.os.Handler;
import android.os.Looper;

import com.ixreno.ble.BleService;
import com.ixreno.gatt.GattAttributes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import stubserver.Wait;

/** TI OAD: an image file written here goes in 244-byte blocks to a TI OAD target played through the GATT shadow. */
@RunWith(RobolectricTestRunner.class)
public class LargeMtuOADProxyTest {

    private static final String MAC = "D0:11:22:33:44:55";
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    /** A block the target loses once and asks for again; -1 for none. */
    private int lostBlock = -1;
    /** A block the target asks for while the stack is too busy to write it; -1 for none. */
    private int busyBlock = -1;

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, UUID uuid) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(GattAttributes.Client_Characteristic_Configuration, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(c);
        return c;
    }

    private static byte[] image(int length) {
        ByteBuffer image = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
        image.put("OAD IMG ".getBytes()).putInt(0x12345678).put((byte) 1).put((byte) 1).putShort((short) 0xFE)
                .put(new byte[]{(byte) 0xFF, (byte) 0xFF, 1, 1}).putInt(0).putInt(length).putInt(0x38).put("0001".getBytes())
                .putInt(length - 1).putShort((short) 44).putShort((short) 0);
        while (image.hasRemaining()) image.put((byte) (image.position() * 31));
        return image.array();
    }

    /** The OAD target and its stack: answers come later on the main thread, as on Android. */
    private void playTarget(BluetoothGatt gatt, BluetoothGattService service, byte[] image) {
        BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
        Handler main = new Handler(Looper.getMainLooper());
        BluetoothGattCharacteristic identify = service.getCharacteristic(GattAttributes.TI_OAD_Image_Identify);
        BluetoothGattCharacteristic control = service.getCharacteristic(GattAttributes.TI_OAD_Control_Point);
        shadowOf(gatt).allowCharacteristicNotification(identify);
        shadowOf(gatt).allowCharacteristicNotification(control);
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            void send(BluetoothGattCharacteristic c, byte... value) {
                main.post(() -> {
                    c.setValue(value);
                    app.onCharacteristicChanged(gatt, c);
                });
            }

            @Override public void onConnectionStateChange(BluetoothGatt g, int status, int state) { app.onConnectionStateChange(g, status, state); }
            @Override public void onServicesDiscovered(BluetoothGatt g, int status) { app.onServicesDiscovered(g, status); }
            @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int s) { app.onDescriptorWrite(g, d, s); }
            @Override public void onMtuChanged(BluetoothGatt g, int mtu, int s) { app.onMtuChanged(g, mtu, s); }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] v = c.getValue().clone();
                if (c.getUuid().equals(GattAttributes.TI_OAD_Control_Point)) {
                    events.add("control " + v[0]);
                    if (v[0] == 1) send(control, (byte) 1, (byte) 0xF4, (byte) 0x00);       // block size 244
                    if (v[0] == 3) send(control, (byte) 18, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
                    if (v[0] == 4) send(control, (byte) 4, (byte) 0);
                } else if (c.getUuid().equals(GattAttributes.TI_OAD_Image_Identify)) {
                    // the header names the image and its length: accepted when they match the image sent
                    boolean same = Arrays.equals(Arrays.copyOfRange(v, 0, 8), Arrays.copyOfRange(image, 0, 8))
                            && Arrays.equals(Arrays.copyOfRange(v, 14, 18), Arrays.copyOfRange(image, 24, 28));
                    send(identify, (byte) (same ? 0 : 1));
                } else {
                    int block = ByteBuffer.wrap(v, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                    if (block == lostBlock) {
                        lostBlock = -1;
                        send(control, ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN).put((byte) 18).put((byte) 0).putInt(block).array());
                        return;
                    }
                    assertEquals(received.size() / 240, block);
                    received.write(v, 4, v.length - 4);
                    byte[] next = ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN).put((byte) 18)
                            .put((byte) (received.size() == image.length ? 14 : 0)).putInt(block + 1).array();
                    if (block + 1 == busyBlock) {
                        busyBlock = -1;
                        main.post(() -> {
                            shadowOf(gatt).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
                            control.setValue(next);
                            app.onCharacteristicChanged(gatt, control);
                            shadowOf(gatt).setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
                        });
                        return;
                    }
                    send(control, next);
                }
            }
        });
    }

    @Test
    public void negotiatesTheBlockSizeSendsEveryBlockAndEnablesTheImage() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        byte[] image = image(1000);
        File file = File.createTempFile("app", ".bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(image);
        }
        BleService service = Robolectric.setupService(BleService.class);
        assertTrue(service.connect(MAC, false));
        BluetoothGatt gatt = service.getBluetoothGatt(MAC);
        BluetoothGattService oad = new BluetoothGattService(GattAttributes.TI_OAD_Service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic(oad, GattAttributes.TI_OAD_Image_Identify);
        characteristic(oad, GattAttributes.TI_OAD_Image_Block);
        characteristic(oad, GattAttributes.TI_OAD_Control_Point);
        shadowOf(gatt).addDiscoverableService(oad);
        playTarget(gatt, oad, image);
        shadowOf(gatt).notifyConnection(MAC);

        LargeMtuOADProxy proxy = new LargeMtuOADProxy(service, new OADListener() {
            @Override public void onPrepared(String device) { events.add("prepared"); }
            @Override public void onStatusChange(String device, int status) { events.add("status " + status); }
            @Override public void onBlockWrite(byte[] block) { }
            @Override public void onProgressChanged(String device, int sent, int total, long elapsed) { events.add("progress " + sent); }
            @Override public void onFinished(String device, int total, long elapsed) { events.add("finished " + total); }
            @Override public void onInterrupted(String device, int sent, int total, long elapsed) { events.add("interrupted"); }
        });
        proxy.prepare(MAC, file.getAbsolutePath(), false);
        Wait.until(() -> proxy.getState() == State.prepared);
        assertEquals(List.of("control 1", "control 3", "prepared", "status 0"), new ArrayList<>(events));

        proxy.startProgramming(20);
        Wait.until(() -> events.contains("status 14") && events.get(events.size() - 1).equals("status 0"));
        assertArrayEquals(image, received.toByteArray());
        assertTrue(events.contains("finished 1000"));
        assertEquals(State.finished, proxy.getState());
        // all received (14): the image is enabled (4) and the target confirms (0)
        assertEquals(List.of("control 4", "status 14", "status 0"), new ArrayList<>(events.subList(events.size() - 3, events.size())));
        proxy.release();
    }

    /** A block the target asks for again is sent again with its own data; progress ends at the image length. */
    @Test
    public void aBlockAskedForAgainCarriesItsOwnData() throws Exception {
        lostBlock = 2;
        negotiatesTheBlockSizeSendsEveryBlockAndEnablesTheImage();
        assertTrue(events.toString(), events.contains("progress 1000"));
    }

    /** The stack is busy when the target asks for a block: the rejected write is tried again and the whole image arrives. */
    @Test
    public void aBlockTheStackRejectsIsWrittenAgain() throws Exception {
        busyBlock = 2;
        negotiatesTheBlockSizeSendsEveryBlockAndEnablesTheImage();
    }
}
