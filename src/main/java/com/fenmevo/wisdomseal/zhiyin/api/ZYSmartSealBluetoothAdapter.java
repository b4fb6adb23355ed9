/*
 * Drives a Bluetooth LE seal device: it scans for devices with one fixed name, opens a GATT
 * connection to one of them by MAC, and exchanges framed byte commands with it. Outgoing commands
 * are built by the inner protocol class as frames of head, length, type, payload and checksum.
 * They are then written to a write characteristic that is found during service discovery. Replies
 * arrive as notifications on a second characteristic and are decoded by function code into
 * ResponseData objects for the caller's ZYSmartSealGattCallBack. One shared instance holds the
 * adapter, GATT handle, characteristics and timer, and commands only go out after connect has
 * finished service discovery.
 */
package com.fenmevo.wisdomseal.zhiyin.api;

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

public class ZYSmartSealBluetoothAdapter {
    /**
     * Single shared instance handed out by getBluetoothAdapter.
     */
    private static ZYSmartSealBluetoothAdapter zySmartSealBluetoothAdapter;
    private BluetoothAdapter bluetoothAdapter;
    private ZYSmartSealDataProtocal dataProtocal;
    private BluetoothGatt blueGatt;
    /**
     * Both are set during service discovery: ntf_char carries the device's replies, and
     * sendDataToBlue writes nothing while wrt_char is still null.
     */
    private BluetoothGattCharacteristic wrt_char, ntf_char;
    private BluetoothGattCallback gattCallback;
    /**
     * One timer is shared by the delayed service discovery and the delayed connected report, so
     * both tasks run on its background thread.
     */
    private Timer timer = new Timer();


    private ZYSmartSealBluetoothAdapter(BluetoothAdapter bluetoothAdapter) {
        this.bluetoothAdapter = bluetoothAdapter;
        dataProtocal = new ZYSmartSealDataProtocal();
    }

    /**
     * Creates the instance on the first call. Every call, including the first, leaves the argument
     * as the stored adapter, so scanning and connecting use whichever adapter was passed most
     * recently.
     */
    public static ZYSmartSealBluetoothAdapter getBluetoothAdapter(BluetoothAdapter bluetoothAdapter) {
        if (zySmartSealBluetoothAdapter == null) {
            synchronized (ZYSmartSealBluetoothAdapter.class) {
                if (zySmartSealBluetoothAdapter == null) {
                    zySmartSealBluetoothAdapter = new ZYSmartSealBluetoothAdapter(bluetoothAdapter);
                } else {
                    zySmartSealBluetoothAdapter.bluetoothAdapter = bluetoothAdapter;
                }
            }
        } else {
            zySmartSealBluetoothAdapter.bluetoothAdapter = bluetoothAdapter;
        }

        return zySmartSealBluetoothAdapter;
    }

    /**
     * The receiver and the context that registered it are kept as a pair, so a later scan or stop
     * unregisters from that same context.
     */
    private BroadcastReceiver broadcastReceiver;
    private Context receiverContext;

    /**
     * Unregisters only when both are set, then clears both, so a repeated call does nothing.
     */
    private void unregisterDiscoveryReceiver() {
        if (broadcastReceiver != null && receiverContext != null) {
            receiverContext.unregisterReceiver(broadcastReceiver);
        }
        broadcastReceiver = null;
        receiverContext = null;
    }

    //开始扫描
    public void startDiscovery(Context context,ZYSmartSealBroadcastReceiver zySmartSealBroadcastReceiver) {
        // Does nothing without an adapter. Any earlier receiver is removed first, so only one scan
        // listener is registered at a time.
        if (bluetoothAdapter != null) {
            unregisterDiscoveryReceiver();
            broadcastReceiver=new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    //找到设备
                    if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                        //获取设备
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        if (device == null) {
                            return;
                        }
                        String name = device.getName();
                        // Only devices whose name is exactly this string are reported. Devices
                        // with no name give null here and are skipped too.
                        if(!"BLE-ZYKJ".equals(name)){
                            return;
                        }

                        String mac = device.getAddress();//取得设备的mac地址
                        // RSSI is read as a short extra, and Bundle.getShort yields 0 when that
                        // extra is absent.
                        Short rssi = intent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI);//取得设备的信号强度

                        ZYSmartSealDevice zySmartSealDevice =new ZYSmartSealDevice(mac, rssi);
                        if (zySmartSealBroadcastReceiver!=null){
                            zySmartSealBroadcastReceiver.onReceive(zySmartSealDevice);
                        }


                    }
                }

            };
            //过滤器
            IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);//找到设备过滤器
            //注册广播接收者
            context.registerReceiver(broadcastReceiver,intentFilter);
            // Stored so that unregisterDiscoveryReceiver can unregister through the same context.
            receiverContext = context;
            //开始搜索
            bluetoothAdapter.startDiscovery();
        }

    }




    /**
     * Cancels scanning and drops the scan receiver, and also closes any open GATT connection.
     */
    public void stopDiscovery() {
        if (bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
        }
        unregisterDiscoveryReceiver();
        disConnect();
    }

    /**
     * Null arguments return silently, and any previous connection is closed first. The caller only
     * hears "connected" after services are discovered and a matching service is found, not at the
     * moment the link comes up.
     */
    public void connect(Context context,String mac, ZYSmartSealGattCallBack zySmartSealGattCallBack) {
        if (mac == null || zySmartSealGattCallBack == null) {
            return;
        }

        disConnect();
        gattCallback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);
                //蓝牙连接成功
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    //连接成功，搜索服务
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        // Service discovery is deferred by 1500 ms on the shared timer instead of
                        // being started inside this callback.
                        TimerTask task = new TimerTask(){
                            public void run() {
                                blueGatt.discoverServices();
                            }};
                        timer.schedule(task, 1500);

                        //连接断开
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // A clean disconnect is handled the same way as a failure: the handle is
                        // closed and false is reported.
                        blueGatt.disconnect();
                        blueGatt.close();
                        zySmartSealGattCallBack.onConnectionStateChange(false);
                    }
                    //连接失败
                } else {
                    // Any non-success status counts as a failed link, whatever newState says.
                    blueGatt.disconnect();
                    blueGatt.close();
                    zySmartSealGattCallBack.onConnectionStateChange(false);
                }
            }

            //监听服务与特征
            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);

                //搜索成功，开启notify监听
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    List<BluetoothGattService> gattServices = blueGatt.getServices();
                    if (gattServices != null && gattServices.size() > 0) {
                        for (BluetoothGattService gattService : gattServices) {
                            // Services are matched by a substring of the lowercase UUID text, and
                            // only the matching services are searched for the notify and write
                            // characteristics.
                            if (gattService.getUuid().toString().toLowerCase().contains("18f0")) {
                                //广播通道
                                for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
                                     if (gattCharacteristic.getUuid().toString().toLowerCase().contains("2af0")) {
                                        ntf_char = gattCharacteristic;
                                        // Notifications are enabled locally and by writing
                                        // ENABLE_NOTIFICATION_VALUE to the client configuration
                                        // descriptor of the notify characteristic.
                                        blueGatt.setCharacteristicNotification(ntf_char, true);
                                        for (BluetoothGattDescriptor bluetoothGattDescriptor : ntf_char.getDescriptors()) {
                                            // Only the first descriptor with this prefix is
                                            // written, because the loop breaks right after it.
                                            if (bluetoothGattDescriptor.getUuid().toString().toLowerCase().startsWith("00002902")) {
                                                bluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                                blueGatt.writeDescriptor(bluetoothGattDescriptor);
                                                break;
                                            }
                                        }
                                    }else if (gattCharacteristic.getUuid().toString().toLowerCase().contains("2af1")) {
                                         //可写通道
                                        wrt_char = gattCharacteristic;
                                    }
                                }
                                // "Connected" is reported 500 ms later, once for each matching
                                // service. If no service matches, the caller never receives true.
                                TimerTask task = new TimerTask(){
                                    public void run() {
                                        zySmartSealGattCallBack.onConnectionStateChange(true);
                                    }
                                };
                                timer.schedule(task, 500);
                            }
                        }
                    }
                }
            }

            //接收返回数据
            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
                byte[] data = characteristic.getValue();
                //返回数据解析
                if (data != null && data.length > 4) {
                    byte funCmd = data[2];//功能码
                    Boolean status = (data[3] & 0xff) == 0;//状态
                    ResponseData response = null;

                    // 校验
                    if (funCmd == ResponseData.CHECK_SECRET && data.length > 7) {
                        ResponseCheckData responseCheckData = new ResponseCheckData();
                        responseCheckData.setStatus(data[3] & 0xff);
                        // Status 0x01 and 0x02 have their own messages; any other value, including
                        // 0, reads as success.
                        responseCheckData.setMessage((data[3] & 0xff) == 0x01 ? "密钥错误！" : (data[3] & 0xff) == 0x02 ? "印章已经失效！" : "验证成功");
                        // The version is two bytes joined with a dot, so bytes 1 and 3 give "1.3".
                        responseCheckData.setVersion((data[4] & 0xff) + "." + (data[5] & 0xff));
                        responseCheckData.setBattery(data[6] & 0xff);
                        // Any nonzero alarm byte means an alarm is set.
                        responseCheckData.setAlarm((data[7] & 0xff) == 0 ? false : true);
                        response = new ResponseData<ResponseCheckData>(true, funCmd, responseCheckData);

                        // 时间校准
                    } else if (funCmd == ResponseData.LOCAL_TIME && data.length > 9) {
                        Calendar date = Calendar.getInstance();
                        // The six time bytes are the year as an offset from 2000, then a 1-based
                        // month (minus one for Calendar's 0-based months), day, hour, minute and
                        // second.
                        date.set(Calendar.YEAR, (data[4] & 0xff) + 2000);
                        date.set(Calendar.MONTH, (data[5] & 0xff) - 1);
                        date.set(Calendar.DAY_OF_MONTH, data[6] & 0xff);
                        date.set(Calendar.HOUR_OF_DAY, data[7] & 0xff);
                        date.set(Calendar.MINUTE, data[8] & 0xff);
                        date.set(Calendar.SECOND, data[9] & 0xff);
                        response = new ResponseData<Date>(status, funCmd, date.getTime());

                        //开始盖章
                    } else if (funCmd == ResponseData.START_SEAL && data.length > 7) {
                        // Four little-endian bytes: for example 0x10, 0x27, 0x00, 0x00 give 10000.
                        int stampNo = (data[4] & 0xff) + ((data[5] & 0xff) << 8) + ((data[6] & 0xff) << 16) + ((data[7] & 0xff) << 24);
                        response = new ResponseData<Integer>(status, funCmd, stampNo);

                        //开启超压报警
                    } else if (funCmd == ResponseData.PRESS_ALARM) {
                        int pressure = data[4] & 0xff;
                        response = new ResponseData<Integer>(status, funCmd, pressure);

                        //设置自动休眠时间
                    } else if (funCmd == ResponseData.OVER_TIME) {
                        // Byte 4 is multiplied by 30, so a reply byte of 2 yields 60.
                        int minute = (data[4] & 0xff) * 30;
                        response = new ResponseData<Integer>(status, funCmd, minute);

                    //   上报盖章记录
                    } else if (funCmd == ResponseData.UPLOAD_STAMP && data.length > 14) {

                        //响应
                        sendDataToBlue(data);
                        // The received frame has already been written back unchanged as the
                        // acknowledgement. startNo is four little-endian bytes from index 3, and
                        // the six time bytes start at index 9.
                        int startNo = (data[3] & 0xff) + ((data[4] & 0xff) << 8) + ((data[5] & 0xff) << 16) + ((data[6] & 0xff) << 24);
                        // Two little-endian bytes: for example 0x2C, 0x01 give 300.
                        int stampNo = (data[7] & 0xff) + ((data[8] & 0xff) << 8);
                        Calendar date = Calendar.getInstance();
                        date.set(Calendar.YEAR, (data[9] & 0xff) + 2000);
                        date.set(Calendar.MONTH, (data[10] & 0xff) - 1);
                        date.set(Calendar.DAY_OF_MONTH, data[11] & 0xff);
                        date.set(Calendar.HOUR_OF_DAY, data[12] & 0xff);
                        date.set(Calendar.MINUTE, data[13] & 0xff);
                        date.set(Calendar.SECOND, data[14] & 0xff);

                        ResponseUploadStampData responseUploadStampData = new ResponseUploadStampData();
                        responseUploadStampData.setStartNo(startNo);
                        responseUploadStampData.setStampNo(stampNo);
                        responseUploadStampData.setStampTime(date.getTime());
                        response = new ResponseData<ResponseUploadStampData>(true, funCmd, responseUploadStampData);

                    //   报警状态
                    } else if (funCmd == ResponseData.UPLOAD_ALARM && data.length > 9) {
                        // A status byte of 0x80 (signed -128) marks the pressure type; every other
                        // value is reported as the dismantle type.
                        String type = data[3] == -128 ? "PRESS_ALARM" : "DISMANTLE_ALARM";
                        Calendar date = Calendar.getInstance();
                        date.set(Calendar.YEAR, (data[4] & 0xff) + 2000);
                        date.set(Calendar.MONTH, (data[5] & 0xff) - 1);
                        date.set(Calendar.DAY_OF_MONTH, data[6] & 0xff);
                        date.set(Calendar.HOUR_OF_DAY, data[7] & 0xff);
                        date.set(Calendar.MINUTE, data[8] & 0xff);
                        date.set(Calendar.SECOND, data[9] & 0xff);
                        ResponseAlarmData responseAlarmData = new ResponseAlarmData();
                        responseAlarmData.setType(type);
                        responseAlarmData.setAlarmTime(date.getTime());
                        response = new ResponseData<ResponseAlarmData>(true, funCmd, responseAlarmData);

                        //   重置报警
                    } else if (funCmd == ResponseData.REMOVE_ALARM) {
                        response = new ResponseData<Object>(status, funCmd, null);
                    }

                    // Unknown function codes, and known codes with frames too short for their
                    // branch, produce no callback.
                    if (response != null) {
                        zySmartSealGattCallBack.onReceive(funCmd, response);
                    }
                }
            }
        };


        // 蓝牙连接
        blueGatt = bluetoothAdapter.getRemoteDevice(mac).connectGatt(context, false, gattCallback);
        // The handle comes from connectGatt with autoConnect false, and connect() is then also
        // called on it.
        blueGatt.connect();

    }


    /**
     * Disconnects and closes the current GATT handle if there is one, then drops the callback
     * object.
     */
    public void disConnect() {
        if (blueGatt != null) {
            blueGatt.disconnect();
            blueGatt.close();
            AppLog.logDebug("stopDiscovery断开连接...");
        }
        gattCallback=null;
    }

    /**
     * The key must be 32 hex characters with no "00" pair; anything else leaves hexTobytes
     * returning null. A valid key is also kept for later check() calls; an invalid one sends
     * nothing.
     */
    public void check(String secret) {
        byte[] data = dataProtocal.verification(secret);
        if (data != null) {
            sendDataToBlue(data);
        }
    }

    /**
     * Resends verification with the stored key: the one kept by the last valid check(secret), or
     * the protocol default if there was none.
     */
    public void check() {
        byte[] data = dataProtocal.verification();
        sendDataToBlue(data);
    }


    public void localTime(int type, Date date) {
        // Type 0 passes a null date, so the six time bytes are all zero. Type 1 needs a non-null
        // date, and any other type sends nothing.
        if (type == 0) {
            // 同步本地时间
            byte[] data = dataProtocal.localTime(type, (Date) null);
            sendDataToBlue(data);

        } else if (type == 1 && date != null) {
            // 指定时间
            byte[] data = dataProtocal.localTime(type, date);
            sendDataToBlue(data);
        }
    }

    /**
     * Only the low 16 bits of stamp are sent. Any exception while building or writing the frame is
     * swallowed.
     */
    public void startSeal(int stamp, Date date) {
        try {
            byte[] data = dataProtocal.startSeal(stamp, date);
            sendDataToBlue(data);
        } catch (Exception e) {
        }
    }

    public void pressAlarm(int type, int pressure) {
        // Disabling sends pressure as given. Enabling requires 1 to 255 so the value fits in one
        // unsigned byte, and any other type sends nothing.
        if (type == 0) {
            // 关闭
            byte[] data = dataProtocal.pressAlarm(type, pressure);
            sendDataToBlue(data);

        } else if (type == 1 && pressure > 0 && pressure <= 255) {
            // 开启
            byte[] data = dataProtocal.pressAlarm(type, pressure);
            sendDataToBlue(data);

        }
    }

    public void overTime(int type, int minute) {
        // Disabling sends minute as given. Enabling requires 1 to 10, and any other type sends
        // nothing.
        if (type == 0) {
            // 关闭
            byte[] data = dataProtocal.overTime(type, minute);
            sendDataToBlue(data);

        } else if (type == 1 && minute > 0 && minute <= 10) {
            // 开启
            byte[] data = dataProtocal.overTime(type, minute);
            sendDataToBlue(data);
        }
    }

    public void removeAlarm() {
        byte[] data = dataProtocal.removeAlarm();
        sendDataToBlue(data);
    }

    /**
     * The frame is dropped silently until service discovery has set wrt_char and a GATT handle
     * exists.
     */
    private void sendDataToBlue(byte[] data) {
        if (wrt_char != null && blueGatt != null) {
            wrt_char.setValue(0,0x11,0);
            wrt_char.setValue(data);
            blueGatt.writeCharacteristic(wrt_char);
        }
    }

    //指令数据合成
    private class ZYSmartSealDataProtocal {
        /**
         * Each builder method overwrites dataLength, frameType and dataField and then calls
         * getData, which reads them, so a frame always reflects the builder that ran most
         * recently.
         */
        private byte frameHead;
        private byte dataLength;
        private byte frameType;
        private byte[] dataField;
        /**
         * Key used by verification(); it is replaced only when verification(String) parses a new
         * key successfully.
         */
        private byte[] secret;

        public ZYSmartSealDataProtocal() {
            // 默认通信密钥
            secret = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            frameHead = (byte) 0xFF;
        }


        /**
         * 验证通信密钥和固定指令
         */
        public byte[] verification() {
            // Each builder sets dataLength to its payload size: 16 key bytes here, 1+6 for the
            // time command, 2+6 for the seal command, 2 for the alarm and sleep commands, and 1
            // for the reset.
            dataLength = 0x10;
            frameType = ResponseData.CHECK_SECRET;
            dataField = secret;
            return getData();
        }

        /**
         * 验证通信密钥和固定指令
         */
        public byte[] verification(String secret) {
            dataLength = 0x10;
            frameType = ResponseData.CHECK_SECRET;
            byte[] key = hexTobytes(secret);
            if (key == null) {
                return null;
            }
            dataField = key;
            // The parsed key is kept, so later check() calls reuse it.
            this.secret = dataField;
            return getData();
        }

        /**
         * 时间校准
         *
         * @param type [0:同步本地时间,1:指定时间]
         */
        public byte[] localTime(int type, Date date) {
            dataLength = 0x07;
            frameType = ResponseData.LOCAL_TIME;
            List<Byte> dataFieldList = new ArrayList<Byte>();
            // The payload is the type byte followed by six time bytes.
            dataFieldList.add((byte) type);
            byte[] time = getTimeData(date);
            for (int i = 0; i < time.length; i++) {
                dataFieldList.add(time[i]);
            }
            dataField = listToArray(dataFieldList);
            return getData();
        }

        /**
         * 开始盖章
         */
        public byte[] startSeal(int stamp, Date date) {
            dataLength = 0x08;
            frameType = ResponseData.START_SEAL;
            List<Byte> dataFieldList = new ArrayList<Byte>();
            // stamp goes out as two little-endian bytes; for example 300 gives 0x2C and then 0x01,
            // and any bits above 16 are dropped.
            dataFieldList.add((byte) stamp);
            dataFieldList.add((byte) (stamp >> 8));
            byte[] time = getTimeData(date);
            for (int i = 0; i < time.length; i++) {
                dataFieldList.add(time[i]);
            }
            dataField = listToArray(dataFieldList);
            return getData();
        }

        /**
         * 开启超压报警
         *
         * @param type     [0:关闭,1:开启]
         */
        public byte[] pressAlarm(int type, int pressure) {
            dataLength = 0x02;
            frameType = ResponseData.PRESS_ALARM;

            dataField = new byte[2];
            dataField[0] = (byte) type;
            dataField[1] = (byte) pressure;
            return getData();
        }

        /**
         * 设置自动休眠时间
         *
         * @param type   [0:关闭,1:开启]
         */
        public byte[] overTime(int type, int minute) {
            dataLength = 0x02;
            frameType = ResponseData.OVER_TIME;
            dataField = new byte[2];
            dataField[0] = (byte) type;
            dataField[1] = (byte) minute;
            return getData();
        }


        /**
         * 重置报警
         */
        public byte[] removeAlarm() {
            dataLength = 0x01;
            frameType = ResponseData.REMOVE_ALARM;
            // The payload is a single zero byte.
            dataField = new byte[1];
            return getData();
        }

        //获取时间
        private byte[] getTimeData(Date date) {
            // A null date leaves all six bytes zero.
            byte[] time = new byte[6];

            if (date != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // The year is stored as an offset from 2000 and the month is made 1-based, the
                // same layout the reply decoding reads back. Each value is cast to one byte.
                int year = calendar.get(Calendar.YEAR) - 2000;
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                int second = calendar.get(Calendar.SECOND);

                time[0] = (byte) year;
                time[1] = (byte) month;
                time[2] = (byte) day;
                time[3] = (byte) hour;
                time[4] = (byte) minute;
                time[5] = (byte) second;
            }


            return time;
        }

        private byte[] listToArray(List<Byte> list) {
            byte[] array = new byte[list.size()];
            for (int i = 0; i < list.size(); i++) {
                array[i] = (byte) list.get(i);
            }
            return array;
        }

        //数据合成
        private byte[] getData() {
            List<Byte> dataList = new ArrayList<Byte>();
            // Frame layout: head 0xFF, length, type, payload, then a checksum byte.
            dataList.add(frameHead);
            dataList.add(dataLength);
            dataList.add(frameType);
            for (int i = 0; i < dataField.length; i++) {
                dataList.add(dataField[i]);
            }
            // Signed byte values are summed, and the cast to byte keeps the low eight bits, which
            // equals the unsigned sum mod 256. For example 0xFF, 0x01, 0x05, 0x00 sum to 5 (0xFF
            // counts as -1), giving checksum 0x05.
            int sum = 0;
            for (int i = 0; i < dataList.size(); i++) {
                sum += dataList.get(i);
            }
            byte checkSum = (byte) sum;
            dataList.add(checkSum);
            return listToArray(dataList);
        }


        private byte[] hexTobytes(String hex) {
            if (hex == null) {
                return null;
            }
            if (hex.length() != 32) {
                return null;
            }

            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0, j = 0; i < hex.length(); j++) {
                // Pairs are taken at even offsets, so byte j comes from characters 2j and 2j+1.
                // For example "a5" parses to 165 and is stored as -91.
                String hexSubstring = hex.substring(i, i + 2);
                if (hexSubstring.equals("00")) {
                    return null;
                }
                Byte bytesSubstring = hexTobyte(hexSubstring);
                if (bytesSubstring == null) {
                    return null;
                }
                bytes[j] = bytesSubstring;
                i += 2;
            }
            return bytes;
        }

        private Byte hexTobyte(String hex) {
            try {
                // The pair is parsed as an int and then narrowed, so "ff" becomes -1 as a byte;
                // non-hex text returns null.
                return (byte) Integer.parseInt(hex, 16);
            } catch (NumberFormatException e) {
                return null;
            }

        }
    }


}
