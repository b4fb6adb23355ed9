/*
 * Receives each device with the expected name found during startScan discovery.
 */
package seal.ble;

public abstract class SealScanCallback {
    /**
     * 当搜索到一个设备时的回调
     *
     * @param device
     */
    public abstract void onDeviceFound(SealDevice device);

}
