/*
 * Reconnects to one seal by its address. connect sets up the BLE library, scans for devices that
 * advertise the service, takes the first one whose address matches when colons and case are
 * ignored, and then opens a GATT connection. Each result goes through report, which sets
 * AppConfig.connected and posts the event. onDisConnected clears the flag and forwards the drop to
 * the BleDeviceManager listeners.
 */
package ble;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.fenmevo.wisdomseal.livedata.Common;
import com.fenmevo.wisdomseal.utils.AppLog;
import com.fenmevo.wisdomseal.utils.BleWriteUtils;

import java.util.List;
import java.util.UUID;

import config.AppConfig;

/**
 * 按地址重新连接群杰印章：扫描服务 ffe0 的设备，找到该地址就连接；
 * 结果以 Common.BLE_CONNECT_STATUS 事件发出（{是否成功, 说明}），连上的设备由 getBleDevice 取得
 */
public class BleConnectionHelper {

    private static final BleConnectionHelper INSTANCE = new BleConnectionHelper();

    /**
     * Set on each successful connection. Neither disconnect nor a drop resets it.
     */
    private BleDevice bleDevice;

    public static BleConnectionHelper getInstance() {
        return INSTANCE;
    }

    public BleDevice getBleDevice() {
        return bleDevice;
    }

    public void connect(Activity activity, final String mac) {
        // Init and the scan rule are applied again on every call, so each attempt uses the service
        // filter and a fresh scan timeout.
        BleManager.getInstance().init(activity.getApplication());
        BleManager.getInstance().initScanRule(new BleScanRuleConfig.Builder()
                .setServiceUuids(new UUID[]{UUID.fromString(BleWriteUtils.SERVICE_UUID)})
                .setScanTimeOut(10000)
                .build());
        BleManager.getInstance().scan(new BleScanCallback() {
            // Keeps connectDevice to one call if more matching devices arrive before the scan
            // stops. It also keeps onScanFinished from reporting not found.
            private boolean found;

            @Override
            public void onScanStarted(boolean success) {
                if (!success) {
                    report(false, "蓝牙扫描失败");
                }
            }

            @Override
            public void onScanning(BleDevice device) {
                // An address such as AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF and is compared
                // ignoring case, so mac has to be given without colons.
                String address = device.getMac() == null ? "" : device.getMac().replaceAll(":", "");
                if (!found && address.equalsIgnoreCase(mac)) {
                    found = true;
                    BleManager.getInstance().cancelScan();
                    connectDevice(device);
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                if (!found) {
                    report(false, "未找到印章");
                }
            }
        });
    }

    private void connectDevice(BleDevice device) {
        BleManager.getInstance().connect(device, new BleGattCallback() {
            @Override
            public void onStartConnect() {
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                AppLog.logDebug("connect fail:" + exception);
                // The exception is only logged; listeners get false with a fixed message.
                report(false, "连接失败");
            }

            @Override
            public void onConnectSuccess(BleDevice connected, BluetoothGatt gatt, int status) {
                // Stored before report, so code that reacts to the success event can already read
                // it through getBleDevice.
                bleDevice = connected;
                report(true, "连接成功");
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                // Any drop, requested or not, marks the seal as disconnected but posts no
                // BLE_CONNECT_STATUS event. Screens hear of it only through BleDeviceManager.
                AppConfig.connected = false;
                BleDeviceManager.getInstance().removeDevice(device);
            }
        });
    }

    /** 断开当前连接 */
    public void disconnect() {
        if (bleDevice != null) {
            BleManager.getInstance().disconnect(bleDevice);
        }
        // The flag is cleared right away, without waiting for onDisConnected.
        AppConfig.connected = false;
    }

    private void report(boolean ok, String message) {
        // The flag mirrors the last outcome, so a failed scan or connect also clears it.
        AppConfig.connected = ok;
        Common.postEventBus(Common.BLE_CONNECT_STATUS, (Object) new Object[]{ok, message});
    }
}
