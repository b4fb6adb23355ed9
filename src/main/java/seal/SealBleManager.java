/*
 * Drives a Bluetooth LE seal: it scans for the device, opens a GATT connection, enables
 * notifications and sends hex-string commands, blocking each caller until a notification brings an
 * answer. openBluetooth, reached through init, setup or start, builds the GattManager and starts
 * scanning; onLeScan connects when a scanned name matches, and gattCallback then discovers
 * services and turns on notifications after one second. The first notification proves the seal is
 * powered and cancels the five-second power-off check. Command methods clear the shared volatile
 * response, write a command and poll awaitResponse until the callback thread fills it, so they
 * need bleClient set by openBluetooth and must not run on the thread that delivers callbacks.
 */
package seal;

import app.bluetooth.HexUtil;
import app.bluetooth.GattManager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import config.AppConfig;

import com.fenmevo.wisdomseal.hlsd.constant.BleConstant;
import com.fenmevo.wisdomseal.utils.AppLog;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class SealBleManager implements BluetoothAdapter.LeScanCallback {

    /**
     * Reset to false whenever startScan begins a scan and set true by the first notification; the
     * five-second timer reads it to decide whether the seal is switched off.
     */
    private boolean conn;
    /**
     * Cleared by each openBluetooth, so every fresh start allows exactly one automatic reconnect
     * after a status-133 failure.
     */
    private boolean retried;

    private String[] tk = new String[]{"EU2KeusD", "DbcSav1g", "eT3GztPn", "Mkjcv44o", "7ph7rKov", "Xm3K_eJM", "DtxzkGhG", "f4ZsxnlF", "8fxDJQ-e", "aotlwicb", "WzEFvNy-", "B9DVFavd", "vtuqEpHE", "vIo_ZvqV", "MK3_-BgK", "XHYzMeyD", "P9EMOrFI", "10QLoYdi", "ccpLrYuz", "ReSZIhO0", "-oZfEoH8", "9Ef9yKjl", "j6QLJ-35", "G477DNcA", "10g4-aYH", "JtkltWgC", "jmJt7BqH", "CyvSkdf6", "qa-CJBvx", "K4ViGUoF", "slQEe4Kk", "fPt6r71F", "QDhzqmZy", "ickQVLO3", "Ur9Oi1pk", "o4ZrhDu2", "X_7hpk7t", "E5T26cnJ", "_UpW9GSV", "QCCFGqIg", "VwOtoFtZ", "BO8iOo2I", "epoEG1h4", "coIGB86s", "nwttY3e7", "9RratrGz", "v06RJPdz", "xpLlWWKX", "av1H8sMb", "is8iH5dS", "0FkzUqEz", "hcZkvW7-", "u0-CSOO1", "EUHa3pkz", "0QgjUTaM", "uRfQ-SF4", "0VUYlQLm", "7gxoyHk8", "X0oBS5J2", "VhprQg-S", "V5BGvZ07", "h_E3kIbh", "c2_ZkQ_C", "__r4Bny3", "nKSpw1Fv", "ajVj8UAX", "HHMck9an", "GZxBUFbu", "sywtz2fW", "d5cPFd7t", "mQ7iO8l2", "NKYdWhlc", "-FB5X0AD", "Ax62oHOS", "P_0vmQez", "YgsXpS_W", "AsPeosYt", "dybAgpIE", "yI44UB4Z", "cUYlNTpX", "ocSJ8mmi", "ZXNFJO8j", "kEM-STTS", "ts3XafGK", "mpKXHzth", "EJFxob-n", "8ipAjoMi", "NGnGXCYT", "aRMVjv9X", "61hyAugp", "GkcHzniy", "iH-0oSJl", "vwJK3NGl", "vM6NwECt", "Y2D0G5jz", "yfeJuqeK", "RcAsuJtX", "38FDtXx2", "41OCHSkK", "JiBHmLlu"};
    private StateListener stateListener;

    public ScanListener scanListener;
    /**
     * Handoff slot between the GATT callback thread and a polling caller: null means a command is
     * still waiting, and an empty string is set after a disconnect or failure so a pending wait
     * ends and its comparison fails.
     */
    private volatile String response;
    /**
     * Set only when a scan finds the matching name; startScan's eight-second check reports "not
     * found" while this is null, and the status-133 retry reconnects to it.
     */
    private BluetoothDevice device;
    private GattManager bleClient;
    private Context context;
    private String TAG = "PortableHelper";
    private Map cache = new HashMap();
    /**
     * Holds the five-second power-off check started on connect; cancelled by the first
     * notification or by close.
     */
    private Timer timeoutTimer;


    BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            String hexStr = HexUtil.bytesToHex(characteristic.getValue());
            Log.d(">>", "接收到下位机通知:" + hexStr);
            // Only the first notification after a scan reports the connection and stops the
            // power-off timer; later ones skip this block because conn stays true.
            if (!conn) {
                conn = true;
                stateListener.onConnect(true);
                if (null != timeoutTimer) {
                    timeoutTimer.cancel();
                    timeoutTimer = null;
                }
            }
            // This notification is not stored, so it never ends a wait in awaitResponse; every
            // other value overwrites response, including unsolicited ones.
            if (!"EEEE03EEED".equals(hexStr)) {
                SealBleManager.this.response = hexStr;
            }
            if ("EEEE040C0109".equals(hexStr)) {
                stateListener.onVibration(true);
            }
            // These checks only log; the command methods compare the response themselves.
            if (hexStr.equals(stampSuccessCode) || hexStr.equals(stampSuccessAltCode)) {
                Log.i(">>", "---盖章成功");
            }

            if (hexStr.equals(extendSuccessCode) || hexStr.equals(extendSuccessAltCode)) {
                Log.i(">>", "---伸出章膜成功");
            }
            if (hexStr.equals(retractSuccessCode) || hexStr.equals(retractSuccessAltCode)) {
                Log.i(">>", "---缩回章膜成功");
            }

            if (hexStr.equals(batterySuccessCode)) {
                Log.i(">>", "---电量成功");
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i("收到的数据", characteristic.getValue().toString());
            } else {
                Log.d("error", "接收数据失败-->" + status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onConnectionStateChange(
                    BluetoothGatt gatt,
                    int status,
                    int newState) {
                super.onConnectionStateChange(gatt, status, newState);


                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        // Services are looked up now, and notifications are enabled in
                        // onServicesDiscovered, so the seal's first notification is what sets
                        // conn.
                        gatt.discoverServices(); // 查找GATT Services
                        //蓝牙连接
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                if (!conn) {
                                    AppLog.logDebug("设备未开机");
                                    stateListener.onDeviceClosed(true);
                                }
                            }
                        };
                        // A reconnect cancels the previous check so only one power-off report can
                        // fire per connection.
                        if (null != timeoutTimer) {
                            timeoutTimer.cancel();
                        }
                        timeoutTimer = new Timer();
                        timeoutTimer.schedule(task, 5000);
                        // Returning here skips the disconnect handling below, which applies only
                        // to STATE_DISCONNECTED.
                        return;
                    }
                    // Closing the GATT, telling both listener callbacks and emptying response lets
                    // any caller blocked in awaitResponse finish with a failed comparison.
                    if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        gatt.close();
                        stateListener.onDisConnect(true);
                        stateListener.onConnect(false);
                        SealBleManager.this.response = "";
                    }
                } else if (status == 8) {
                    if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        gatt.close();
                        stateListener.onDisConnect(true);
                        stateListener.onConnect(false);
                        SealBleManager.this.response = "";
                        AppLog.logDebug("蓝牙断开连接," + status);
                    }
                } else {
                    // For every other status the link is torn down and response emptied, but the
                    // state listener is not told.
                    gatt.disconnect();
                    gatt.close();
                    SealBleManager.this.response = "";
                    AppLog.logDebug(gatt.getDevice().getName());
                    // Status 133 triggers one reconnect to the stored device; a second 133 before
                    // the next openBluetooth only cleans up.
                    if (status == 133) {
                        if (!retried) {
                            retried = true;
                            bleClient.connect(device, context);
                        }
                    }
                }
            }

        @Override
        public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            super.onPhyRead(gatt, txPhy, rxPhy, status);
        }

        @Override
        public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            super.onPhyUpdate(gatt, txPhy, rxPhy, status);
        }

        @Override
        public void onServicesDiscovered(
                    BluetoothGatt gatt,
                    int status) {
                super.onServicesDiscovered(gatt, status);
                // Notifications are enabled one second later whatever the discovery status, and
                // the one-shot timer cancels itself so its thread ends.
                final Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        bleClient.setNotificationEnabled(true);
                    }
                };
                timer.schedule(task, 1000);
            }
        };



    /**
     * Holds the same value as stampSuccessCode.
     */
    public String stampCode = "EEEE0501000105";
    public String setNameAckCode = "EEEE040E000A";           //蓝牙印章名称设置确认
    public String stampSuccessCode = "EEEE0501000105";    // 盖章成功
    public String stampSuccessAltCode = "EEEE0501000004";    // 盖章成功替代值
    public String extendSuccessCode = "EEEE0504010101";   // 伸出章膜成功
    public String extendSuccessAltCode = "EEEE0504010000";   // 伸出章膜成功替代值
    public String retractSuccessCode = "EEEE0505000101";  // 缩回章膜成功
    public String retractSuccessAltCode = "EEEE0505000000";  // 缩回章膜成功替代值
    public String batterySuccessCode = "EEEE040F252E";  // 电量获取成功



    public static SealBleManager instance = null;

    private void stopScan() {
        if (null != bleClient) {
            bleClient.stopScan();
        }
    }

    /**
     * Lazily creates the single shared instance without locking, so the first call should come
     * from one thread.
     */
    public static SealBleManager getInstance() {
        if (instance == null) {
            instance = new SealBleManager();
        }
        return instance;
    }
    /**
     * Clearing response before the write makes any later wait see only the answer to this command.
     */
    private void sendCommand(String command) {
        this.response = null;
        if (null != bleClient)
            bleClient.writeValue(command);

    }
    public void setScanListener(ScanListener scanListener) {
        this.scanListener = scanListener;
    }

    /**
     * Encodes the name in GB2312, writes its byte count plus three as hex in place of "04" in the
     * command template, appends the name bytes and "FF", then waits; for a 4-byte name intToHex(7)
     * replaces "04". String.replace swaps every "04" in the template, not only the first. Returns
     * true only when the answer equals setNameAckCode's value, false on timeout or an unsupported
     * charset.
     */
    public boolean setSealName(String name){
        this.response = null;
        try {
            byte[] gbks = name.getBytes("GB2312");
            String reLen = HexUtil.intToHex(gbks.length + 3);

            String reStr = HexUtil.bytesToHex(gbks);
            Log.i("印章名称", reStr);
            String command = BleConstant.SET_SEAL_NAME.getValue();
            Log.i("发送设置印章名称消息", command.replace("04", reLen) + reStr + "FF");
            bleClient.writeValue(command.replace("04", reLen) + reStr + "FF");
            if (!awaitResponse()) {
                return false;
            }
            return this.response.equals("EEEE040E000A");
        } catch (UnsupportedEncodingException e) {
            return false;
        }
    }

    /** Waits for the seal's answer; false when none comes within 10 s or the waiting thread is interrupted. */
    private boolean awaitResponse() {
        // Checks every 100 ms, so an answer is noticed up to 100 ms late and the call blocks at
        // most about 10 s; the interrupt flag is restored before returning false.
        long deadline = System.currentTimeMillis() + 10000;
        while (null == this.response) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /**
     * Stops the power-off timer first so it cannot report after shutdown, then disables
     * notifications before disconnecting and releasing a live link, or only stops a running scan.
     */
    public void close() {
        AppLog.logDebug("==========close=========");
        if (null != timeoutTimer) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        if (bleClient != null) {
            if (bleClient.isConnected()) {
                bleClient.setNotificationEnabled(false);
                bleClient.disconnect();
                bleClient.release();
                AppLog.logDebug("==========HMSD close=========");
            } else if (bleClient.isScanning()) {
                bleClient.stopScan();
            }
            // Dropping bleClient also stops openBluetooth's polling timer on its next tick;
            // command methods need a new openBluetooth afterwards.
            bleClient = null;
        }
    }

    public void init(Context context, StateListener stateListener) {
        setup(context, stateListener);
    }

    /**
     * Sends the stamp command and succeeds when the answer matches either stamp success code;
     * false when nothing arrives within 10 s.
     */
    public boolean doSeal() {
        cache.clear();
        this.response = null;
        bleClient.writeValue(BleConstant.BLE_USE_SEAL.getValue());
        if (!awaitResponse()) {
            return false;
        }
        Log.e(TAG, "doSeal:" + this.response);
        return this.response.equals("EEEE0501000105") || this.response.equals("EEEE0501000004");
    }

    /**
     * Runs for every scan result: a name containing "BLE#" goes to the scan listener and ends the
     * scan before any connect check, so a set ScanListener stops this path from connecting to a
     * seal whose name contains it.
     */
    @Override
    public void onLeScan(BluetoothDevice scannedDevice, int rssi, byte[] scanRecord) {
        if (scannedDevice.getName() != null && getScanListener() != null) {
            AppLog.logDebug("onLeScan:" + scannedDevice.getName());
            if (scannedDevice.getName().contains("BLE#")) {
                getScanListener().onScanBlues(scannedDevice.getName());
                AppLog.logDebug("onLeScan已找到-" + scannedDevice.getName());
                stopScan();
                return;
            }
        }
        // Compares the device name, not its hardware address, with AppConfig.macAddress; a match
        // stores the device, connects and stops scanning.
        if (scannedDevice.getName() != null && scannedDevice.getName().equals(AppConfig.macAddress)) {
            device = scannedDevice;
            if (bleClient != null) {
                bleClient.connect(scannedDevice, context);
                bleClient.stopScan();
            }
        }

    }

    /**
     * Same flow as doSeal but writes a caller-supplied command string unchanged.
     */
    public boolean sealWithCommand(String keys) {
        cache.clear();
        this.response = null;
        bleClient.writeValue(keys);
        if (!awaitResponse()) {
            return false;
        }
        Log.e(TAG, "doSeal:" + this.response);
        return this.response.equals("EEEE0501000105") || this.response.equals("EEEE0501000004");
    }

    public ScanListener getScanListener() {
        return scanListener;
    }

    public void setup(Context context, StateListener stateListener) {
        this.context = context;
        this.stateListener = stateListener;
        // a link scans for the named seal; a listener left by an earlier search would take it
        this.scanListener = null;
        openBluetooth();
    }

    /**
     * Unlike setup, a null scanListener keeps whatever listener was set before.
     */
    public void start(Context context, StateListener stateListener, ScanListener scanListener) {
        this.context = context;
        this.stateListener = stateListener;
        if (null != scanListener) {
            setScanListener(scanListener);
        }
        openBluetooth();
    }

    /**
     * Each call replaces bleClient with a new GattManager. When Bluetooth is off it asks the user
     * to enable it and polls every two seconds; that poll calls client.startScan directly, so conn
     * is not reset and no eight-second not-found check is scheduled.
     */
    public synchronized void openBluetooth() {
        bleClient = new GattManager(gattCallback, this);
        bleClient.initAdapter();
        retried = false;
        if (!bleClient.isBluetoothEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            context.startActivity(enableBtIntent);
            Timer timer = new Timer();
            //轮询开启

            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Reading bleClient once into a local keeps the null check and later calls on
                    // the same object even if close runs meanwhile.
                    GattManager client = bleClient;
                    if (null == client) {
                        timer.cancel();
                    } else if (client.isBluetoothEnabled()) {
                        timer.cancel();
                        if (!client.isScanning())
                            client.startScan();
                    }
                }
            }, 0, 2000);
        } else {
            if (!bleClient.isScanning())
                startScan();
            // Bonded devices are only logged; connecting still depends on the scan match.
            Set<BluetoothDevice> bonded = bleClient.getBondedDevices();
            for (BluetoothDevice item : bonded) {
                AppLog.logDebug("蓝牙已绑定设备名:" + item.getName() + "--address:" + item.getAddress());
            }
        }
    }

    /**
     * Sends the reposition command and accepts either of the retract success codes as the answer.
     */
    public boolean reposition() {
        this.response = null;
        bleClient.writeValue(BleConstant.BLE_REPOSITION.getValue());
        if (!awaitResponse()) {
            return false;
        }
        return "EEEE0505000101".equals(this.response) || "EEEE0505000000".equals(this.response);
    }

    /**
     * Resets conn for the new link and schedules an eight-second check that reports
     * onNotFoundDevice while no device has been stored; a device kept from an earlier scan
     * suppresses the report.
     */
    public void startScan() {
        if (!bleClient.isScanning()) {
            conn = false;
            bleClient.startScan();
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    if (null == device) {
                        AppLog.logDebug("未找到设备");
                        if (stateListener != null) {
                            stateListener.onNotFoundDevice(true);
                        }
                    }
                }
            };
            timer.schedule(task, 8000);

        }
    }

    /**
     * Sends the extend command and accepts either of the extend success codes.
     */
    public boolean putSeal() {
        cache.clear();
        this.response = null;
        bleClient.writeValue(BleConstant.BLE_PUT_SEAL.getValue());
        if (!awaitResponse()) {
            return false;
        }
        return "EEEE0504010101".equals(this.response) || "EEEE0504010000".equals(this.response);
    }

    /**
     * Formats the current local time as yyyy-MM-dd-HH-mm-ss, parses each field to an int and
     * appends intToHex of each in order, so "05" minutes becomes intToHex(5). The command ends
     * with "FF"; the method pauses 100 ms without waiting for an answer, swallows an interrupt and
     * returns the cache map.
     */
    public Map setDate() {
        cache.clear();
        response = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String date = sdf.format(new Date());
        String[] split = date.split("-");
        String time = "";
        for (int i = 0; i < split.length; i++) {
            time += HexUtil.intToHex(Integer.valueOf(split[i]));
        }
        Log.i("发送设置时间消息", BleConstant.SET_DATE.getValue() + time + "FF");
        sendCommand(BleConstant.SET_DATE.getValue() + time + "FF");
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return cache;
    }

    /**
     * Receives the full name of a scanned device whose name contains "BLE#".
     */
    public interface ScanListener {
        void onScanBlues(String name);

    }

    /**
     * Called from GATT callback and Timer threads, so implementations that touch the UI must
     * switch threads themselves.
     */
    public interface StateListener {
        void onConnect(boolean connected);

        void onDeviceClosed(boolean error);

        void onNotFoundDevice(boolean b);

        void onVibration(boolean b);

        void onDisConnect(boolean b);

    }

}
