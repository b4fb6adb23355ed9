/*
 * Stand-in for the Huawei Scan Kit (com.huawei.hms / com.huawei.hmf), which can't be had. Decoding
 * a frame is handed on to ZXing; the kit's own scanning screen is not available.
 */
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
