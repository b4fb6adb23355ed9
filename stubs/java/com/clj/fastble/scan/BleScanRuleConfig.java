/*
 * Stand-in for FastBle (com.clj.fastble), which no registry serves: the members this app calls,
 * done on Android's own Bluetooth LE API.
 */
package com.clj.fastble.scan;

import java.util.UUID;

/**
 * 扫描规则：只扫描含指定服务的设备，扫描时长
 */
public class BleScanRuleConfig {

    private UUID[] serviceUuids;
    private long scanTimeOut = 10000;

    public UUID[] getServiceUuids() {
        return serviceUuids;
    }

    public long getScanTimeOut() {
        return scanTimeOut;
    }

    public static class Builder {
        private UUID[] serviceUuids;
        private long scanTimeOut = 10000;

        public Builder setServiceUuids(UUID[] uuids) {
            this.serviceUuids = uuids;
            return this;
        }

        public Builder setScanTimeOut(long timeOut) {
            this.scanTimeOut = timeOut;
            return this;
        }

        public BleScanRuleConfig build() {
            BleScanRuleConfig config = new BleScanRuleConfig();
            config.serviceUuids = serviceUuids;
            config.scanTimeOut = scanTimeOut;
            return config;
        }
    }
}
