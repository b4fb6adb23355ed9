/*
 * Stand-in for the Huawei Scan Kit (com.huawei.hms / com.huawei.hmf), which can't be had. Decoding
 * a frame is handed on to ZXing; the kit's own scanning screen is not available.
 */
package com.huawei.hms.ml.scan;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一个识别结果：码的内容和类型
 */
public class HmsScan implements Parcelable {

    public static final int QRCODE_SCAN_TYPE = 1;

    public String originalValue;
    public String showResult;
    public int scanType;

    public HmsScan(String originalValue, int scanType) {
        this.originalValue = originalValue;
        this.showResult = originalValue;
        this.scanType = scanType;
    }

    protected HmsScan(Parcel in) {
        this(in.readString(), in.readInt());
    }

    public String getOriginalValue() {
        return originalValue;
    }

    public int getScanType() {
        return scanType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(originalValue);
        dest.writeInt(scanType);
    }

    public static final Creator<HmsScan> CREATOR = new Creator<HmsScan>() {
        @Override
        public HmsScan createFromParcel(Parcel in) {
            return new HmsScan(in);
        }

        @Override
        public HmsScan[] newArray(int size) {
            return new HmsScan[size];
        }
    };
}
