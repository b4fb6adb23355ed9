/*
 * Drives a Bluetooth seal device: it finds nearby units by classic discovery, opens a GATT link,
 * then frames outgoing commands and decodes the device's notifications. connect builds a callback
 * that waits 1.5 s after the link comes up before it discovers services. It then picks the notify
 * and write characteristics and reports readiness 0.5 s later, both steps on one shared Timer. The
 * send methods only take effect after that, because sendBytes drops data while gatt or the write
 * characteristic is null. Outgoing packets come from the inner CommandBuilder, and each incoming
 * notification becomes a ResponseData handed to the SealCallback given to connect.
 */
package seal.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenmevo.wisdomseal.utils.AppLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SealBleManager {
    /**
     * Created on the first getInstance call and reused afterwards, so all callers share one
     * connection, one scan receiver and one builder.
     */
    private static SealBleManager instance;
    private BluetoothAdapter adapter;
    private BluetoothGattCallback gattCallback;
    /**
     * The connection opened by the latest connect; disconnect closes it but does not clear this
     * reference.
     */
    private BluetoothGatt gatt;
    /**
     * Set during service discovery; sendBytes refuses to write while this is null.
     */
    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGattCharacteristic notifyCharacteristic;
    /**
     * One Timer thread runs every delayed step, so service discovery and onResult(true) run on
     * that thread rather than on the GATT callback thread.
     */
    private Timer timer = new Timer();
    private CommandBuilder builder;

    private SealBleManager(BluetoothAdapter adapter) {
        this.adapter = adapter;
        this.builder = new CommandBuilder();
    }

    /**
     * The first call creates the instance; every later call keeps it and only swaps in the adapter
     * passed, so later scans and connects use the newest caller's adapter.
     */
    public static SealBleManager getInstance(BluetoothAdapter adapter) {
        if (instance == null) {
            synchronized (SealBleManager.class) {
                if (instance == null) {
                    instance = new SealBleManager(adapter);
                } else {
                    instance.adapter = adapter;
                }
            }
        } else {
            instance.adapter = adapter;
        }
        return instance;
    }

    /**
     * Does nothing until a connection has produced both a gatt and a write characteristic, so
     * commands issued earlier are lost without notice. The whole packet is written as one
     * characteristic value.
     */
    private void sendBytes(byte[] bytes) {
        if (writeCharacteristic != null && gatt != null) {
            writeCharacteristic.setValue(0, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            writeCharacteristic.setValue(bytes);
            gatt.writeCharacteristic(writeCharacteristic);
        }
    }

    /**
     * The key must be exactly 32 hex digits with no "00" pair. Otherwise parseHexKey yields null,
     * nothing is sent and false is returned.
     */
    public boolean sendKey(String key) {
        byte[] keyCommandBytes = builder.buildKeyCommand(key);
        if (keyCommandBytes == null) {
            return false;
        }
        // True only means the packet was handed to sendBytes, not that it reached the device,
        // since sendBytes may drop it silently.
        sendBytes(keyCommandBytes);
        return true;
    }

    /**
     * Needs both a MAC and a callback; if either is null nothing happens. Any earlier link is
     * closed first, and a fresh GATT callback bound to this callback replaces the old one.
     */
    public void connect(final Context context, String mac, final SealCallback callback) {
        if (mac != null) {
            if (callback != null) {
                this.disconnect();
                // getRemoteDevice throws IllegalArgumentException when mac is not a valid address,
                // and that exception leaves this method.
                BluetoothDevice device = adapter.getRemoteDevice(mac);
                this.gattCallback = new BluetoothGattCallback() {
                    @Override
                    public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
                        super.onConnectionStateChange(gatt, status, newState);
                        // Any non-success status, whatever the new state, counts as a failed link:
                        // the gatt is closed and onResult(false) is reported.
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            if (newState == BluetoothProfile.STATE_CONNECTED) {
//                                [1-连接成功] 延迟1.5秒，服务扫描
                                TimerTask task = new TimerTask() {
                                    @Override
                                    public void run() {
                                        // This uses the callback parameter, so it reaches only
                                        // the gatt of this connection.
                                        gatt.discoverServices();
                                    }
                                };
                                // Service discovery starts 1.5 seconds after the link comes up.
                                timer.schedule(task, 1500);
                            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
//                                [2-断开]
                                gatt.disconnect();
                                gatt.close();
                                // A drop after a successful link also reports false, so the caller
                                // gets the same signal for a failed connect and for a later loss.
                                callback.onResult(false);
                            }
                        } else {
//                            [3-连接失败]
                            gatt.disconnect();
                            gatt.close();
                            callback.onResult(false);
                        }
                    }

                    @Override
                    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                        super.onServicesDiscovered(gatt, status);
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            // Reads services through the manager's gatt field rather than the
                            // callback parameter, so it relies on that field still holding this
                            // connection.
                            List<BluetoothGattService> services = SealBleManager.this.gatt.getServices();
                            if (services != null && services.size() > 0) {
                                for (BluetoothGattService service : services) {
                                    // Services and characteristics are matched by substring of
                                    // their lower-cased UUID text, so 18f0, 2af0 and 2af1 may
                                    // appear anywhere in the UUID string.
                                    if (service.getUuid().toString().toLowerCase().contains("18f0")) {
                                        List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                                        for (BluetoothGattCharacteristic characteristic : characteristics) {
                                            if (characteristic.getUuid().toString().toLowerCase().contains("2af0")) {
//                                                [1-notify]
                                                notifyCharacteristic = characteristic;
                                                // Enabling notifications locally does not make the
                                                // device send them; the descriptor write below is
                                                // needed too.
                                                SealBleManager.this.gatt.setCharacteristicNotification(notifyCharacteristic, true);
                                                // Only the client configuration descriptor of this
                                                // characteristic gets ENABLE_NOTIFICATION_VALUE.
                                                List<BluetoothGattDescriptor> descriptors = notifyCharacteristic.getDescriptors();
                                                for (BluetoothGattDescriptor descriptor : descriptors) {
                                                    if (descriptor.getUuid().toString().toLowerCase().startsWith("00002902")) {
                                                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                                        SealBleManager.this.gatt.writeDescriptor(descriptor);
                                                        break;
                                                    }
                                                }
                                            } else if (characteristic.getUuid().toString().toLowerCase().contains("2af1")) {
//                                                [2-write]
                                                writeCharacteristic = characteristic;
                                            }
                                        }
//                                        设置notify和write特征后，延迟0.5秒，连接完成
                                        TimerTask task = new TimerTask() {
                                            @Override
                                            public void run() {
                                                callback.onResult(true);
                                            }
                                        };
                                        // The ready callback is scheduled once for each matching
                                        // service, 0.5 s after its characteristics were scanned,
                                        // and it fires whether or not either characteristic was
                                        // found there.
                                        timer.schedule(task, 500);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                        super.onCharacteristicChanged(gatt, characteristic);
                        //响应处理
                        byte[] bytes = characteristic.getValue();
                        ResponseData resultData = null;
                        // Notifications use the same layout as outgoing packets: byte 2 holds the
                        // command and byte 3 a status where 0 means success. Packets of five bytes
                        // or fewer are ignored, and each branch below adds its own minimum length.
                        if (bytes != null && bytes.length > 4) {
                            byte command = bytes[2];
                            Boolean responseResult = (bytes[3] & 0xff) == 0;
                            //解析印章状态
                            if (command == (byte) 0x81 && bytes.length > 7) {
                                SealStatus status = new SealStatus();
                                status.setStatusCode(bytes[3] & 0xff);
                                status.setMessage((bytes[3] & 0xff) == 1 ? "密钥错误！" :
                                        ((bytes[3] & 0xff) == 2 ? "印章已经失效！" : "验证成功"));
                                status.setVersion((bytes[4] & 0xff) + "." + (bytes[5] & 0xff));
                                status.setLevel(bytes[6] & 0xff);
                                status.setAlarmEnabled((bytes[7] & 0xff) == 0 ? false : true);
                                resultData = new ResponseData(true, command, status);
                            }
                            //解析设置时间响应
                            else if (command == (byte) 0xA0 && bytes.length > 9) {
                                Calendar calendar = Calendar.getInstance();
                                // The year arrives as an offset from 2000 and the month as 1 to
                                // 12, so the month is lowered by one for Calendar's zero-based
                                // field, the reverse of encodeTime. Fields not set, such as
                                // milliseconds, keep their values from the current time.
                                calendar.set(Calendar.YEAR, (bytes[4] & 0xff) + 2000);
                                calendar.set(Calendar.MONTH, (bytes[5] & 0xff) - 1);
                                calendar.set(Calendar.DAY_OF_MONTH, bytes[6] & 0xff);
                                calendar.set(Calendar.HOUR_OF_DAY, bytes[7] & 0xff);
                                calendar.set(Calendar.MINUTE, bytes[8] & 0xff);
                                calendar.set(Calendar.SECOND, bytes[9] & 0xff);
                                resultData = new ResponseData(responseResult, command, calendar.getTime());
                            }
                            else if (command == (byte) 0xA1 && bytes.length > 7) {
                                // Bytes 4 to 7 hold a little-endian id: 0x01 0x02 0x00 0x00 gives
                                // 1 + 2 × 256 = 513.
                                int id = (bytes[4] & 0xff) + ((bytes[5] & 0xff) << 8) + ((bytes[6] & 0xff) << 16) + ((bytes[7] & 0xff) << 24);
                                resultData = new ResponseData(responseResult, command, id);
                            }
                            else if (command == (byte) 0xA2) {
                                int result = bytes[4] & 0xff;
                                resultData = new ResponseData(responseResult, command, result);
                            }
                            else if (command == (byte) 0xA3) {
                                // The byte is multiplied by 30, so a value of 4 yields 120.
                                int result = (bytes[4] & 0xff) * 30;
                                resultData = new ResponseData(responseResult, command, result);
                            }
                            //解析记录响应
                            else if (command == (byte) 0xB0 && bytes.length > 14) {
                                // The received record packet is written back to the device
                                // unchanged before it is parsed.
                                sendBytes(bytes);
                                // Unlike the other replies, byte 3 starts the data here: bytes 3
                                // to 6 are a little-endian index, 7 and 8 a little-endian count,
                                // and 9 to 14 the time.
                                int index = (bytes[3] & 0xff) + ((bytes[4] & 0xff) << 8) + ((bytes[5] & 0xff) << 16) + ((bytes[6] & 0xff) << 24);
                                int count = (bytes[7] & 0xff) + ((bytes[8] & 0xff) << 8);
                                Calendar calendar = Calendar.getInstance();
                                calendar.set(Calendar.YEAR, (bytes[9] & 0xff) + 2000);
                                calendar.set(Calendar.MONTH, (bytes[10] & 0xff) - 1);
                                calendar.set(Calendar.DAY_OF_MONTH, bytes[11] & 0xff);
                                calendar.set(Calendar.HOUR_OF_DAY, bytes[12] & 0xff);
                                calendar.set(Calendar.MINUTE, bytes[13] & 0xff);
                                calendar.set(Calendar.SECOND, bytes[14] & 0xff);
                                RecordInfo recordInfo = new RecordInfo();
                                recordInfo.setIndex(index);
                                recordInfo.setCount(count);
                                recordInfo.setTime(calendar.getTime());
                                resultData = new ResponseData(true, command, recordInfo);
                            }
                            //解析告警事件
                            else if (command == (byte) 0xB1 && bytes.length > 9) {
                                // Only a byte 3 of exactly 0x80 marks a press alarm; any other
                                // value is reported as a dismantle alarm.
                                String type = bytes[3] == (byte) 0x80 ? "PRESS_ALARM" : "DISMANTLE_ALARM";
                                Calendar calendar = Calendar.getInstance();
                                calendar.set(Calendar.YEAR, (bytes[4] & 0xff) + 2000);
                                calendar.set(Calendar.MONTH, (bytes[5] & 0xff) - 1);
                                calendar.set(Calendar.DAY_OF_MONTH, bytes[6] & 0xff);
                                calendar.set(Calendar.HOUR_OF_DAY, bytes[7] & 0xff);
                                calendar.set(Calendar.MINUTE, bytes[8] & 0xff);
                                calendar.set(Calendar.SECOND, bytes[9] & 0xff);
                                AlarmEvent event = new AlarmEvent();
                                event.setType(type);
                                event.setTime(calendar.getTime());
                                resultData = new ResponseData(true, command, event);
                            }
                            else if (command == (byte) 0xF1) {
                                // Only the success flag is delivered for this command.
                                resultData = new ResponseData(responseResult, command, null);
                            }
                            // Unknown commands, and packets too short for their branch, reach no
                            // callback.
                            if (resultData != null) {
                                callback.onResponse(command, resultData);
                            }
                        }
                    }
                };
                // autoConnect is false, so this is a direct connection attempt; the connect call
                // that follows asks the new gatt to connect again.
                gatt = device.connectGatt(context, false, gattCallback);
                //连接设备
                gatt.connect();
            }
        }
    }

    /**
     * Does nothing to gatt when no connection was made; afterwards the gatt field still points at
     * the closed object.
     */
    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            AppLog.logDebug("stopDiscovery断开连接...");
        }
        gattCallback = null;
    }

    /**
     * Type 0 sends six zero time bytes, because encodeTime fills nothing for null; type 1 sends
     * the given date. Any other type, or type 1 without a date, sends nothing.
     */
    public void sendTimeCommand(int type, Date date) {
        if (type == 0) {
            byte[] timeCommand = builder.buildTimeCommand(type, null);
            sendBytes(timeCommand);
        } else if (type == 1 && date != null) {
            byte[] timeCommand = builder.buildTimeCommand(type, date);
            sendBytes(timeCommand);
        }
    }

    /**
     * Type 0 passes enable through unchecked; type 1 needs enable from 1 to 10. Anything else
     * sends nothing.
     */
    public void sendOptionCommand(int type, int enable) {
        if (type == 0) {
            byte[] optionCommand = builder.buildOptionCommand(type, enable);
            sendBytes(optionCommand);
        } else if (type == 1 && enable > 0 && enable <= 10) {
            byte[] optionCommand = builder.buildOptionCommand(type, enable);
            sendBytes(optionCommand);
        }
    }

    /**
     * 设置
     */
    public void sendSettingCommand(int type, int level) {
        // Type 1 accepts levels 1 to 255, the range of the single payload byte; type 0 sends level
        // unchecked, cut to its low byte.
        if (type == 0) {
            byte[] settingCommand = builder.buildSettingCommand(type, level);
            sendBytes(settingCommand);
        }
        else if (type == 1 && level > 0 && level <= 0xff) {
            byte[] settingCommand = builder.buildSettingCommand(type, level);
            sendBytes(settingCommand);
        }
    }

    /**
     * Uses classic discovery broadcasts. Each call replaces the previous receiver; stopScan
     * unregisters the current one.
     */
    public void startScan(final Context context, final SealScanCallback callback) {
        if (adapter != null) {
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                        BluetoothDevice device = intent
                                .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        if (device != null) {
                            // Only devices reporting exactly this name are passed on; a device
                            // with a null name is skipped.
                            if ("BLE-ZYKJ".equals(device.getName())) {
                                String mac = device.getAddress();
                                // Bundle.getShort returns 0 when the RSSI extra is missing.
                                Short rssi = intent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI);
                                SealDevice sealDevice = new SealDevice(mac, rssi);
                                if (callback != null) {
                                    callback.onDeviceFound(sealDevice);
                                }
                            }
                        }
                    }
                }
            };
            // The old receiver is unregistered through the context it was registered with, which
            // is why that context is kept next to it.
            if (this.scanReceiver != null) {
                this.scanContext.unregisterReceiver(this.scanReceiver);
            }
            this.scanReceiver = receiver;
            this.scanContext = context;
            // 注册蓝牙搜索广播接收者，接收并处理搜索结果
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            context.registerReceiver(receiver, filter);

            // Discovery starts only after registration, so early results already reach the
            // receiver.
            adapter.startDiscovery();
        }
    }

    /**
     * The active scan receiver and the context it was registered on; stopScan clears the receiver.
     */
    private BroadcastReceiver scanReceiver;
    private Context scanContext;

    /**
     * Any exception from building or sending is caught and dropped, so a failure here gives no
     * sign to the caller.
     */
    public void sendRecordCommand(int index, Date time) {
        try {
            byte[] recordCommand = builder.buildRecordCommand(index, time);
            sendBytes(recordCommand);
        } catch (Exception exception) {
        }
    }

    /**
     * Also stops the scan's receiver and tears down any GATT connection.
     */
    public void stopScan() {
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
        if (scanReceiver != null) {
            scanContext.unregisterReceiver(scanReceiver);
            scanReceiver = null;
        }
        disconnect();
    }

    /**
     * Builds packets as 0xFF, payload length, opcode, payload, checksum. Each build method stores
     * length, opcode and payload in fields and then calls buildPacket, which reads them, so those
     * fields hold the last command built.
     */
    private class CommandBuilder {
        public CommandBuilder() {

        }

        //        操作代码
        private byte opcode;
        //        包长
        private byte length;
        //        数据
        private byte[] payload;
        /**
         * Replaced by the parsed key on every buildKeyCommand call, and becomes null when parsing
         * fails.
         */
        private byte[] key = new byte[16];

        //        包头固定值0xFF
        private byte prefix = (byte) 0xFF;

        private byte[] buildPacket() {
            List<Byte> bytes = new ArrayList<>();
            bytes.add(prefix);
            bytes.add(length);
            bytes.add(opcode);
            for (int i = 0; i < payload.length; i++) {
                bytes.add(payload[i]);
            }
            // The checksum is the low byte of the sum of all earlier bytes. Java bytes are signed,
            // but truncation gives the same low byte: for FF 02 A3 00 01 the unsigned sum is 421,
            // and 421 mod 256 = 0xA5.
            int sum = 0;
            for (int i = 0; i < bytes.size(); i++) {
                sum += bytes.get(i);
            }
            bytes.add((byte) (sum));
            return toByteArray(bytes);
        }

        /**
         * Null yields six zero bytes. Otherwise the bytes are the year minus 2000, the month
         * raised by one from Calendar's zero-based value, then day, hour, minute and second, each
         * cut to one byte in the default time zone.
         */
        private byte[] encodeTime(Date time) {
            byte[] result = new byte[6];
            if (time != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(time);
                int year = calendar.get(Calendar.YEAR) - 2000;
                int month = calendar.get(Calendar.MONTH);
                month++;
                int date = calendar.get(Calendar.DAY_OF_MONTH);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                int second = calendar.get(Calendar.SECOND);
                result[0] = (byte) year;
                result[1] = (byte) month;
                result[2] = (byte) date;
                result[3] = (byte) hour;
                result[4] = (byte) minute;
                result[5] = (byte) second;
            }
            return result;
        }

        private Byte parseHexByte(String hex) {
            byte result = 0;
            try {
                // Returns null for text that is not hex, which parseHexKey treats as a bad key.
                result = (byte) Integer.parseInt(hex, 16);
                return result;
            } catch (NumberFormatException e) {
                return null;
            }
        }

        private byte[] parseHexKey(String key) {
            if (key == null) {
                return null;
            }
            if (key.length() != 32) {
                return null;
            }
            // Each pair of characters becomes one byte, so a 32-character key gives the 16-byte
            // payload.
            byte[] result = new byte[key.length() / 2];
            int index = 0;
            int resultIndex = 0;
            while (index < key.length()) {
                String hexByte = key.substring(index, index + 2);
                if (hexByte.equals("00")) {
                    return null;
                }
                Byte outByte = parseHexByte(hexByte);
                if (outByte == null) {
                    return null;
                }
                result[resultIndex] = outByte;
                resultIndex += 1;
                index += 2;
            }
            return result;
        }

        private byte[] toByteArray(List<Byte> list) {
            byte[] result = new byte[list.size()];
            for (int i = 0; i < list.size(); i++) {
                result[i] = list.get(i);
            }
            return result;
        }

        public byte[] buildTimeCommand(int type, Date time) {
            // Length 7 counts the payload: one type byte plus six time bytes.
            this.length = (byte) 0x07;
            this.opcode = (byte) 0xA0;
            List<Byte> bytes = new ArrayList<>();
            bytes.add((byte) type);
            byte[] timeBytes = encodeTime(time);
            for (int i = 0; i < timeBytes.length; i++) {
                bytes.add(timeBytes[i]);
            }
            this.payload = toByteArray(bytes);
            return buildPacket();
        }

        public byte[] buildOptionCommand(int type, int enable) {
            // Payload is the type byte and then the value byte, each cut to its low eight bits.
            this.length = 0x02;
            this.opcode = (byte) 0xA3;
            byte[] cmd = new byte[2];
            this.payload = cmd;
            this.payload[0] = (byte) type;
            this.payload[1] = (byte) enable;
            return buildPacket();
        }

        public byte[] buildSettingCommand(int type, int level) {
            this.length = 0x02;
            this.opcode = (byte) 0xA2;
            byte[] cmd = new byte[2];
            this.payload = cmd;
            this.payload[0] = (byte) type;
            this.payload[1] = (byte) level;
            return buildPacket();
        }

        public byte[] buildRecordCommand(int id, Date time) {
            // The payload is the low two bytes of id, low byte first, then six time bytes: id 300
            // gives 0x2C 0x01. Higher bits of id are dropped.
            this.length = 0x08;
            this.opcode = (byte) 0xA1;
            List<Byte> bytes = new ArrayList<>();
            bytes.add((byte) id);
            bytes.add((byte) (id >> 8));
            byte[] timeBytes = encodeTime(time);
            for (int i = 0; i < timeBytes.length; i++) {
                bytes.add(timeBytes[i]);
            }
            this.payload = toByteArray(bytes);
            return buildPacket();
        }

        public byte[] buildKeyCommand(String key) {
            // Length 16 matches the parsed key, so the whole packet is 20 bytes.
            this.length = 0x10;
            this.opcode = (byte) 0x81;
            byte[] hexKey = parseHexKey(key);
            // The key field is overwritten even when parsing fails; then no packet is built and
            // null is returned.
            this.key = hexKey;
            this.payload = this.key;
            return hexKey == null ? null : buildPacket();
        }
    }

}
