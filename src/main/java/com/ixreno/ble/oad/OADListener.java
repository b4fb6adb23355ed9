package com.ixreno.ble.oad;

/** Progress of a firmware update; sizes in bytes, times in milliseconds. */
public interface OADListener {
    void onPrepared(String device);

    void onStatusChange(String device, int status);

    void onBlockWrite(byte[] block);

    void onProgressChanged(String device, int sent, int total, long elapsed);

    void onFinished(String device, int total, long elapsed);

    void onInterrupted(String device, int sent, int total, long elapsed);
}
