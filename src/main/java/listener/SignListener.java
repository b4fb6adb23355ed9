/*
 * Reports whether setting a seal parameter worked, with an int value.
 */
package listener;

/**
 * 设置印章参数的回调
 */
public interface SignListener {
    void onSign(boolean result, int value);
}
