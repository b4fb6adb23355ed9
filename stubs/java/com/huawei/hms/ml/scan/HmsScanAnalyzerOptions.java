/*
 * Stand-in for the Huawei Scan Kit (com.huawei.hms / com.huawei.hmf), which can't be had. Decoding
 * a frame is handed on to ZXing; the kit's own scanning screen is not available.
 */
package com.huawei.hms.ml.scan;

/**
 * 识别选项：要识别的码制
 */
public class HmsScanAnalyzerOptions {

    final int scanTypes;

    private HmsScanAnalyzerOptions(int scanTypes) {
        this.scanTypes = scanTypes;
    }

    public static class Creator {
        private int scanTypes = HmsScan.QRCODE_SCAN_TYPE;

        public Creator setHmsScanTypes(int type) {
            this.scanTypes = type;
            return this;
        }

        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions(scanTypes);
        }
    }
}
