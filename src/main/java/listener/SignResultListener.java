/*
 * Reports whether a seal parameter query worked, with the value read.
 */
package listener;

/**
 * 查询印章参数的回调
 */
public interface SignResultListener {
    void onSignResult(boolean result, int value);
}
