package com.ixreno.ble.oad;

/** Firmware update protocols: TI large-MTU OAD, PHY6202 OTA. */
public enum OADType {
    large_mtu_oad, phy6202_oad
}
