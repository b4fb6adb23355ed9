/*
 * Callback that reports success, a message and a name when a certificate download finishes.
 */
package azt.com.mobile_interface;

/**
 * 下载证书时的结果回调
 */
public interface DeviceDownloadResult {
    void onResult(boolean sucess, String msg,String name);
}
