package com.ixreno.ble.oad;

/** Stages of a firmware update. */
public enum State {
    idle, waitingImgInfo, prepared, programming, finished, interrupted
}
