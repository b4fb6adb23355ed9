/*
 * Wraps one process-wide seal BLE client in static methods: openBluetooth scans and reports found
 * devices, and connect opens a link whose callback routes each reply, by command code, to
 * whichever listener the latest matching request stored. Each request method stores its listener,
 * checks the connected flag and only then sends a command. When the flag is false, the listener
 * gets an immediate failure instead. The connection result sets the flag and disconnect clears it.
 * Wherever the client may still be null it is fetched lazily from SealBleManager.getInstance, but
 * replies reach listeners only after connect has installed its callback.
 */
package device.seal;

import config.AppConfig;

import seal.ble.AlarmEvent;
import seal.ble.RecordInfo;
import seal.ble.ResponseData;
import seal.ble.SealScanCallback;
import seal.ble.SealBleManager;
import seal.ble.SealCallback;
import seal.ble.SealDevice;
import seal.ble.SealStatus;

import listener.BluetoothConnectionListener;
import listener.LocalTimeListener;
import listener.SecretCheckListener;
import listener.SignListener;
import listener.SignResultListener;
import listener.StampResultListener;
import listener.ZyConnectionListener;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.fenmevo.wisdomseal.utils.AppLog;

import java.util.Date;

public abstract class BluetoothSealManager {

    /**
     * Public so other code can read the link state; connect writes it from each connection result
     * and disconnect clears it.
     */
    public static boolean connected;

    private static BluetoothAdapter bluetoothAdapter;
    private static SealBleManager bluetoothClient;

    /**
     * Each of these five slots keeps only the listener of the latest request of its kind, so a
     * newer request replaces the listener that would receive an older request's reply.
     */
    private static SecretCheckListener secretCallback; // 校验密钥回调
    private static LocalTimeListener localTimeCallback; // 同步设备时间回调
    private static SignListener sealParamCallback; //设置参数回调
    private static SignResultListener paramCallback; // 查询单个参数回调
    private static StampResultListener sealCallback; // 开始用印回调

    /**
     * 扫描蓝牙,不连接
     */

    public static void openBluetooth(Context context, BluetoothConnectionListener listener) {
        // A null default adapter means the device has no Bluetooth hardware, so the listener gets
        // an error and no scan starts.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            listener.connectionError("设备不支持蓝牙");
            return;
        }
        if (bluetoothAdapter.isEnabled()) {
            bluetoothClient = SealBleManager.getInstance(bluetoothAdapter);
            // The scan is bound to the application context rather than the caller's, and each
            // found device is handed to the listener without connecting to it.
            bluetoothClient.startScan(context.getApplicationContext(), new SealScanCallback() {
                @Override
                public void onDeviceFound(SealDevice device) {
                    if (listener != null) {
                        listener.bluetoothConnection(device);
                    }
                }
            });
        } else {
            // Bluetooth exists but is switched off; it is not enabled here, and the listener is
            // told to have the user turn it on.
            listener.connectionError("请手动打开蓝牙");
        }
    }

    /**
     * 关闭扫描蓝牙
     */

    public static void close() {
        // Creates the client lazily so close also works when no scan was started through
        // openBluetooth.
        if (bluetoothClient == null) {
            bluetoothClient = SealBleManager.getInstance(BluetoothAdapter.getDefaultAdapter());
        }
        bluetoothClient.stopScan();
    }

    /**
     * 连接印章
     */
    public static void connect(Context context, String mac, ZyConnectionListener listener) {

        AppLog.logDebug("====mac:" + mac);

        if (bluetoothClient == null) {
            bluetoothClient = SealBleManager.getInstance(BluetoothAdapter.getDefaultAdapter());
        }

        // This one callback receives both the connection result and every later reply, so it must
        // be installed before any request method can get an answer.
        bluetoothClient.connect(context.getApplicationContext(), mac, new SealCallback() {
            @Override
            public void onResult(Boolean result) {
                // The flag is updated before the listener runs, so a listener that immediately
                // sends a request, as SealConnector does with verifySecret, passes the connected
                // check.
                connected = result;
                AppLog.logDebug("onConnectionStateChange-->" + result);
                listener.connection(result);
                super.onResult(result);
            }

            @Override
            public void onResponse(byte commandCode, ResponseData response) {
                super.onResponse(commandCode, response);
                // A code with no branch here is ignored, and a branch whose listener slot is null
                // drops the reply.
                if (commandCode == -127) {
                    SealStatus status = (SealStatus) response.getData();
                    if (secretCallback != null) {
                        // A status code of 0 counts as acceptance; any other code tears the link
                        // down first, so the listener already sees connected as false.
                        if (status.getStatusCode() == 0) {
                            secretCallback.checkSecret(true, status);

                        } else {
                            disconnect();
                            secretCallback.checkSecret(false, status);
                        }
                    }
                } else if (commandCode == -96) {
                    if (localTimeCallback != null) {
                        localTimeCallback.getLocalTime(response.getResult(), (Date) response.getData());
                    }
                } else if (commandCode == -95) {
                    if (sealCallback != null) {
                        // The reply's result is passed through unchanged as the start-seal
                        // outcome.
                        if (response.getResult()) {
                            sealCallback.startSealCallback(true);
                        } else {
                            sealCallback.startSealCallback(false);
                        }
                    }
                } else if (commandCode == -94) {
                    if (sealParamCallback != null) {
                        sealParamCallback.onSign(response.getResult(), (Integer) response.getData());
                    }
                } else if (commandCode == -93) {
                    if (paramCallback != null) {
                        paramCallback.onSignResult(response.getResult(), (Integer) response.getData());
                    }
                } else if (commandCode == -80) {
                    // Both -80 and -79 replies go to the listener stored by startSeal, as a stamp
                    // record and as an alarm event respectively.
                    if (sealCallback != null) {
                        RecordInfo record = (RecordInfo) response.getData();
                        sealCallback.stampCallback(record);
                    }
                } else if (commandCode == -79) {
                    if (sealCallback != null) {
                        AlarmEvent event = (AlarmEvent) response.getData();
                        sealCallback.stampWarningCallback(event);
                    }
                }
            }

        });

    }

    /**
     * 校验密钥
     */
    public static void verifySecret(SecretCheckListener listener) {
        // The listener is stored before the connected check, so the slot holds the latest caller
        // even when the request fails at once.
        secretCallback = listener;
        if (!connected) {
            listener.checkSecret(false, null);
            disconnect();
            return;
        }
        if (bluetoothClient == null) {
            bluetoothClient = SealBleManager.getInstance(BluetoothAdapter.getDefaultAdapter());
        }
        // The key comes from AppConfig.zhiyin when both it and its app key are set, and otherwise
        // the fixed fallback string is sent; sendKey returning false means the command was not
        // sent.
        if (!bluetoothClient.sendKey(AppConfig.zhiyin != null && AppConfig.zhiyin.getAppKey() != null ? AppConfig.zhiyin.getAppKey() : "YOUR_APP_KEY")) {
            // A key the seal can't be sent fails like one it refuses.
            disconnect();
            listener.checkSecret(false, null);
        }
    }

    /**
     * 同步设备时间
     */
    public static void syncLocalTime(int workMode, Date date, LocalTimeListener listener) {
        localTimeCallback = listener;
        if (!connected) {
            // Unlike verifySecret, a refused time sync does not disconnect; the listener just gets
            // false and a null date.
            listener.getLocalTime(false, null);
            return;
        }
        if (bluetoothClient == null) {
            bluetoothClient = SealBleManager.getInstance(BluetoothAdapter.getDefaultAdapter());
        }
        bluetoothClient.sendTimeCommand(workMode, date);
    }

    /**
     * 查询参数
     */

    public static void queryParameter(int workMode, int option, SignResultListener listener) {

        paramCallback = listener;
        if (!connected) {
            // On failure the value passed is 0, so callers must check the result before using the
            // value.
            listener.onSignResult(false, 0);
            return;
        }

        if (bluetoothClient == null) {
            bluetoothClient = SealBleManager.getInstance(BluetoothAdapter.getDefaultAdapter());
        }

        bluetoothClient.sendOptionCommand(workMode, option);
    }

    /**
     * 设置参数
     */

    public static void setParameter(int workMode, int value, SignListener listener) {
        sealParamCallback = listener;
        if (!connected) {
            listener.onSign(false, 0);
            return;
        }
        if (bluetoothClient == null) {
            bluetoothClient = SealBleManager.getInstance(BluetoothAdapter.getDefaultAdapter());
        }
        bluetoothClient.sendSettingCommand(workMode, value);
    }

    /**
     * 开始用印
     */
    public static void startSeal(int workMode, Date sealStart, StampResultListener listener) {
        sealCallback = listener;
        if (!connected) {
            listener.startSealCallback(false);
            return;
        }

        if (bluetoothClient == null) {
            bluetoothClient = SealBleManager.getInstance(BluetoothAdapter.getDefaultAdapter());
        }
        // sealStart is forwarded as given; SealConnector passes a time 60 minutes ahead of now.
        bluetoothClient.sendRecordCommand(workMode, sealStart);
    }

    /**
     * 断开印章连接
     */

    public static void disconnect() {
        if (bluetoothClient == null) {
            bluetoothClient = SealBleManager.getInstance(BluetoothAdapter.getDefaultAdapter());
        }
        // The flag is cleared before the client disconnects, so any request made during teardown
        // is refused rather than sent.
        connected = false;
        bluetoothClient.disconnect();
    }
}
