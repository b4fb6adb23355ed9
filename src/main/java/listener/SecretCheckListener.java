/*
 * Reports the result of the secret check together with the seal's status.
 */
package listener;

import seal.ble.SealStatus;

/**
 * 印章密钥校验结果回调
 */
public interface SecretCheckListener {
    void checkSecret(boolean result, SealStatus status);
}
