/*
 * Operations a seal device manager must provide: device setup, Bluetooth connect and reconnect,
 * three seal operations, and closing or destroying the connection.
 */
package com.fenmevo.wisdomseal.manager.Seal;

public interface SealListener {
    void initDevice();

    void connectionBLE();

    void resetConnectionBLE();

    void SealCrdinary();

    void SealStraddle();

    void SealBatch();

    void closeBLE();

    void destoryBLE();

}
