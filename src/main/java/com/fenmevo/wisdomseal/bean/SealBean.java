/*
 * Holds a server reply listing seals, where each SealData describes one seal with its counts and
 * its bound-device fields. SealData adds two checks on top of its plain fields. checkSerialNumber
 * tests whether a device ID is among the seal's bound serial numbers. isZGJAuto compares the
 * device type with one fixed value.
 */
package com.fenmevo.wisdomseal.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 用印申请可用的印章列表
 */
public class SealBean implements Serializable {

    private String code;
    private String msg;
    private List<SealData> data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<SealData> getData() {
        return data;
    }

    public void setData(List<SealData> data) {
        this.data = data;
    }
    /**
     * Fields are filled through setters. The counts are primitives that read 0 when absent.
     */
    public static class SealData implements Serializable {
        /** 智能印章（一体机）的设备类型 */
        private static final String TYPE_ZGJ_AUTO = "ZGJ-MS";

        private String sealId;
        private String sealName;
        private String sealImg;
        /**
         * The three counts are independent fields, and none is derived from the others in this
         * class.
         */
        private int applyTimes;
        private int usedTimes;
        private int surplusTimes;
        private String internetCode;
        private String instrumentSn;
        private String deviceType;
        /**
         * Comma-separated list read by checkSerialNumber. Null or blank means the seal is bound to
         * no device.
         */
        private String serialNumber;

        public String getSealId() {
            return sealId;
        }

        public void setSealId(String sealId) {
            this.sealId = sealId;
        }

        public String getSealName() {
            return sealName;
        }

        public void setSealName(String sealName) {
            this.sealName = sealName;
        }

        public String getSealImg() {
            return sealImg;
        }

        public void setSealImg(String sealImg) {
            this.sealImg = sealImg;
        }

        public int getApplyTimes() {
            return applyTimes;
        }

        public void setApplyTimes(int applyTimes) {
            this.applyTimes = applyTimes;
        }

        public int getUsedTimes() {
            return usedTimes;
        }

        public void setUsedTimes(int usedTimes) {
            this.usedTimes = usedTimes;
        }

        public int getSurplusTimes() {
            return surplusTimes;
        }

        public void setSurplusTimes(int surplusTimes) {
            this.surplusTimes = surplusTimes;
        }

        public String getInternetCode() {
            return internetCode;
        }

        public void setInternetCode(String internetCode) {
            this.internetCode = internetCode;
        }

        public String getInstrumentSn() {
            return instrumentSn;
        }

        public void setInstrumentSn(String instrumentSn) {
            this.instrumentSn = instrumentSn;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        /**
         * 印章绑定的设备序列号（多个以逗号分隔）中是否有本机；未绑定任何设备时不限制
         */
        public boolean checkSerialNumber(String deviceId) {
            // A null, empty or whitespace-only list imposes no restriction, so any deviceId
            // passes, even null.
            if (serialNumber == null || serialNumber.trim().isEmpty()) {
                return true;
            }
            // Each entry is trimmed before an exact, case-sensitive comparison. For "A1, B2" and
            // deviceId "B2", split gives "A1" and " B2", and the trimmed second entry matches.
            // deviceId itself is not trimmed, and a null deviceId never matches an entry.
            for (String sn : serialNumber.split(",")) {
                if (sn.trim().equals(deviceId)) {
                    return true;
                }
            }
            // Reached when no entry matched. This includes a list holding only commas, such as
            // ",", because split turns it into no entries.
            return false;
        }

        /**
         * Exact, case-sensitive match against TYPE_ZGJ_AUTO. A null deviceType gives false.
         */
        public boolean isZGJAuto() {
            return TYPE_ZGJ_AUTO.equals(deviceType);
        }
    }
}
