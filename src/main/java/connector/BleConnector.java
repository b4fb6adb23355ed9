package connector;

import android.content.Context;

import config.AppConfig;
import seal.SealBleManager;

/**
 * Reconnects the HLSD seal by its device name: the link is closed and the scan runs again;
 * results reach the state listener given to SealBleManager.init.
 */
public class BleConnector {

    private static final BleConnector INSTANCE = new BleConnector();

    public static BleConnector getInstance() {
        return INSTANCE;
    }

    public void connect(Context context, String mac) {
        AppConfig.macAddress = mac;
        SealBleManager.getInstance().close();
        SealBleManager.getInstance().openBluetooth();
    }
}
