/*
 * Reports in one flag whether the Bluetooth connection to the seal succeeded.
 */
package listener;

/**
 * 印章蓝牙连接结果回调
 */
public interface ZyConnectionListener {
    void connection(boolean result);
}
