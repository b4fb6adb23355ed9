/*
 * Single-method callback that reports a success flag and a message for a device signing attempt.
 */
package azt.com.mobile_interface;

/**
 * 在客户端使用设备进行签名时，结果的回调。
 */

public interface DeviceSignResult {

    void onResult(boolean isSucess,String msg);
}
