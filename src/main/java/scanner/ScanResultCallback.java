/*
 * Reports a scan: a success flag, the code's content and the failure reason.
 */
package scanner;

/**
 * 扫码结果：是否成功、码的内容、失败原因
 */
public interface ScanResultCallback {
    void onResult(boolean ok, String message, String errMsg);
}
