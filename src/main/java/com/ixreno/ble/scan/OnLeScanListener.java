package com.ixreno.ble.scan;

/** Results and state of an LE scan. */
public interface OnLeScanListener {
    void onLeScan(LeScanResult result);

    void onScanStart();

    void onScanStop();

    void onScanFailed(int errorCode);
}
