package com.ixreno.ble.oad;

import com.ixreno.ble.BleService;

/**
 * One firmware update over a BleService connection: prepare the device and image, program it,
 * stop, release the callbacks. Subclasses speak one protocol (OADType).
 */
public abstract class OADProxy {
    /** Room for the largest image the devices take (256 KiB). */
    protected final byte[] mFileBuffer = new byte[256 * 1024];
    protected final BleService mBleService;
    protected final OADListener mListener;
    protected volatile State mState = State.idle;
    protected OADType mType;

    protected OADProxy(BleService bleService, OADListener listener) {
        mBleService = bleService;
        mListener = listener;
    }

    public abstract void prepare(String device, String file, boolean fromAssets);

    public abstract void startProgramming(int parameter);

    public abstract void stopProgramming();

    public abstract void release();

    public boolean isProgramming() {
        return mState == State.programming;
    }

    public State getState() {
        return mState;
    }

    public OADType getType() {
        return mType;
    }
}
