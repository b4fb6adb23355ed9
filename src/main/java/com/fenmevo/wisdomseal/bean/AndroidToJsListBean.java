/*
 * Envelope whose data is a raw List, filled with items such as DataBean. DataBean is a flat record
 * that covers devices, scan results, files, photos, locations, seals, app and device details, and
 * update info. Each constructor fills only the fields for one kind of item and leaves the rest
 * null or 0. The file constructors chain down to one private constructor, with annex and fileId
 * added on top.
 */
package com.fenmevo.wisdomseal.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 回调页面的数据（data 为列表）
 */
public class AndroidToJsListBean extends AndroidToJsBean<List> {

    /**
     * 列表中的一项：设备、文件、位置、设备信息等，未设置的字段为 null
     */
    public static class DataBean implements Serializable {

        /**
         * Leaves every field null and both counts 0, for building an item through setters.
         */
        public DataBean() {
        }

        /**
         * Name-and-message item; macAddress and codeContent stay null here.
         */
        public DataBean(String deviceName, String message) {
            this.deviceName = deviceName;
            this.message = message;
        }

        /** 设备或扫码结果：名称、地址（内容）、说明 */
        public DataBean(String deviceName, String macAddress, String message) {
            this.deviceName = deviceName;
            this.macAddress = macAddress;
            // The same value is stored as both macAddress and codeContent, so a device address or
            // a scan's content can be read from either getter.
            this.codeContent = macAddress;
            this.message = message;
        }

        /** 照片：true 为盖章前拍照，false 为盖章后拍照 */
        public DataBean(boolean fileNameType, String suffixName, String fileName, String file) {
            // Chains to the private file constructor and then converts the flag: true stores "1"
            // and false stores "2".
            this(suffixName, fileName, file, false);
            setFileNameType(fileNameType);
        }

        /** type 2 为位置（地址、经度、纬度），其他为文件（后缀、文件名、Base64） */
        public DataBean(int type, String first, String second, String third) {
            // The type is stored as its decimal string, so 2 becomes "2" and 1 becomes "1".
            this.type = String.valueOf(type);
            // For example, (2, "addr", "120.1", "30.2") sets address, lng and lat, while (1,
            // "pdf", "a.pdf", data) sets suffixName, fileName and file instead; the other group
            // stays null.
            if (type == 2) {
                this.address = first;
                this.lng = second;
                this.lat = third;
            } else {
                this.suffixName = first;
                this.fileName = second;
                this.file = third;
            }
        }

        /** 文件：后缀（类型）、文件名、Base64、附件 ID */
        public DataBean(String suffixName, String fileName, String file, String annex) {
            // Fills the three file fields through the private constructor before adding the annex.
            this(suffixName, fileName, file, false);
            this.annex = annex;
        }

        public DataBean(String suffixName, String fileName, String file, String annex, String fileId) {
            // Builds on the four-String constructor, so all four of its fields are set before
            // fileId.
            this(suffixName, fileName, file, annex);
            this.fileId = fileId;
        }

        /**
         * The boolean is ignored; it only gives this constructor a signature distinct from the
         * public four-String one, so calls passing false resolve here.
         */
        private DataBean(String suffixName, String fileName, String file, boolean unused) {
            this.suffixName = suffixName;
            this.fileName = fileName;
            this.file = file;
        }

        public void setFileNameType(boolean beforeStamp) {
            // Any boolean maps to one of two codes.
            this.fileNameType = beforeStamp ? "1" : "2";
        }
        /**
         * Set by the int constructor as the decimal form of its argument, or to any text through
         * setType.
         */
        private String type;
        private String name;
        /**
         * deviceName and message are filled by the two- and three-argument constructors.
         */
        private String deviceName;
        private String macAddress;
        private String message;
        /**
         * address, lng and lat are the location group that the int constructor fills when type is
         * 2; the coordinates stay strings exactly as given.
         */
        private String address;
        private String lng;
        private String lat;
        private String defAds;
        /**
         * Holds "1" or "2" when set from a boolean, or any string through the String setter.
         */
        private String fileNameType;
        /**
         * suffixName, fileName and file are the file group, filled by every file constructor and
         * by the int constructor for any type other than 2.
         */
        private String suffixName;
        private String fileName;
        /**
         * The file body exactly as passed in; nothing here encodes or checks it.
         */
        private String file;
        /**
         * Set only by the five-String constructor or setFileId.
         */
        private String fileId;
        private String fileState;
        private String imgUrl;
        private String isVideo;
        private String applyCode;
        private String replenishCode;
        private String replenishState;
        private String sealCode;
        private String sealName;
        private String sealId;
        private String electricity;
        private String gesturePassword;
        private String facilityId;
        private String token;
        /**
         * The list reference is stored and returned as is, so changes made through either side
         * show in the item.
         */
        private List<String> permissions;
        private String version_number;
        private String device_serialNumber;
        private String deviceId;
        private String deviceType;
        private String osVersion;
        private String appName;
        private String appBundId;
        private String detectionDevice;
        private String deviceModelName;
        private String cid;
        /**
         * Filled together with macAddress by the three-argument constructor, or set on its own
         * through setCodeContent.
         */
        private String codeContent;
        private String countNum;
        private String useTime;
        private String key;
        private String value;
        /**
         * The counts are int, so an item built without them reports 0 rather than null.
         */
        private int allUsedTimes;
        private int batchUsedTimes;
        private String versionMessage;
        private String updateUrl;
        private String updateVersion;
        /**
         * Set only by the four- and five-String file constructors or by setAnnex.
         */
        private String annex;

        /**
         * Returns null for items built by any constructor other than the int one, unless setType
         * was called.
         */
        public String getType() {
            return type;
        }

        /**
         * Takes any string and, unlike the int constructor, does not choose between the location
         * and file fields.
         */
        public void setType(String type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public String getMacAddress() {
            return macAddress;
        }

        /**
         * Changes only macAddress; codeContent keeps the value the three-argument constructor gave
         * it.
         */
        public void setMacAddress(String macAddress) {
            this.macAddress = macAddress;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getLng() {
            return lng;
        }

        public void setLng(String lng) {
            this.lng = lng;
        }

        public String getLat() {
            return lat;
        }

        public void setLat(String lat) {
            this.lat = lat;
        }

        public String getDefAds() {
            return defAds;
        }

        public void setDefAds(String defAds) {
            this.defAds = defAds;
        }

        /**
         * Null unless the photo constructor or one of the setters ran.
         */
        public String getFileNameType() {
            return fileNameType;
        }

        /**
         * This String overload stores the value unchanged, with no mapping to "1" or "2".
         */
        public void setFileNameType(String fileNameType) {
            this.fileNameType = fileNameType;
        }

        public String getSuffixName() {
            return suffixName;
        }

        public void setSuffixName(String suffixName) {
            this.suffixName = suffixName;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getFile() {
            return file;
        }

        public void setFile(String file) {
            this.file = file;
        }

        /**
         * Null unless the item was built with the five-String constructor or setFileId ran.
         */
        public String getFileId() {
            return fileId;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }

        public String getFileState() {
            return fileState;
        }

        public void setFileState(String fileState) {
            this.fileState = fileState;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getIsVideo() {
            return isVideo;
        }

        public void setIsVideo(String isVideo) {
            this.isVideo = isVideo;
        }

        public String getApplyCode() {
            return applyCode;
        }

        public void setApplyCode(String applyCode) {
            this.applyCode = applyCode;
        }

        public String getReplenishCode() {
            return replenishCode;
        }

        public void setReplenishCode(String replenishCode) {
            this.replenishCode = replenishCode;
        }

        public String getReplenishState() {
            return replenishState;
        }

        public void setReplenishState(String replenishState) {
            this.replenishState = replenishState;
        }

        public String getSealCode() {
            return sealCode;
        }

        public void setSealCode(String sealCode) {
            this.sealCode = sealCode;
        }

        public String getSealName() {
            return sealName;
        }

        public void setSealName(String sealName) {
            this.sealName = sealName;
        }

        public String getSealId() {
            return sealId;
        }

        public void setSealId(String sealId) {
            this.sealId = sealId;
        }

        public String getElectricity() {
            return electricity;
        }

        public void setElectricity(String electricity) {
            this.electricity = electricity;
        }

        public String getGesturePassword() {
            return gesturePassword;
        }

        public void setGesturePassword(String gesturePassword) {
            this.gesturePassword = gesturePassword;
        }

        public String getFacilityId() {
            return facilityId;
        }

        public void setFacilityId(String facilityId) {
            this.facilityId = facilityId;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public List<String> getPermissions() {
            return permissions;
        }

        public void setPermissions(List<String> permissions) {
            this.permissions = permissions;
        }

        public String getVersion_number() {
            return version_number;
        }

        public void setVersion_number(String version_number) {
            this.version_number = version_number;
        }

        public String getDevice_serialNumber() {
            return device_serialNumber;
        }

        public void setDevice_serialNumber(String device_serialNumber) {
            this.device_serialNumber = device_serialNumber;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public String getOsVersion() {
            return osVersion;
        }

        public void setOsVersion(String osVersion) {
            this.osVersion = osVersion;
        }

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public String getAppBundId() {
            return appBundId;
        }

        public void setAppBundId(String appBundId) {
            this.appBundId = appBundId;
        }

        public String getDetectionDevice() {
            return detectionDevice;
        }

        public void setDetectionDevice(String detectionDevice) {
            this.detectionDevice = detectionDevice;
        }

        public String getDeviceModelName() {
            return deviceModelName;
        }

        public void setDeviceModelName(String deviceModelName) {
            this.deviceModelName = deviceModelName;
        }

        public String getCid() {
            return cid;
        }

        public void setCid(String cid) {
            this.cid = cid;
        }

        public String getCodeContent() {
            return codeContent;
        }

        public void setCodeContent(String codeContent) {
            this.codeContent = codeContent;
        }

        public String getCountNum() {
            return countNum;
        }

        public void setCountNum(String countNum) {
            this.countNum = countNum;
        }

        public String getUseTime() {
            return useTime;
        }

        public void setUseTime(String useTime) {
            this.useTime = useTime;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        /**
         * Returns 0 when never set, the same as a real count of zero, so callers cannot tell the
         * two apart.
         */
        public int getAllUsedTimes() {
            return allUsedTimes;
        }

        /**
         * Plain int assignment; any value, negative included, is stored unchanged.
         */
        public void setAllUsedTimes(int allUsedTimes) {
            this.allUsedTimes = allUsedTimes;
        }

        public int getBatchUsedTimes() {
            return batchUsedTimes;
        }

        public void setBatchUsedTimes(int batchUsedTimes) {
            this.batchUsedTimes = batchUsedTimes;
        }

        public String getVersionMessage() {
            return versionMessage;
        }

        public void setVersionMessage(String versionMessage) {
            this.versionMessage = versionMessage;
        }

        public String getUpdateUrl() {
            return updateUrl;
        }

        public void setUpdateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
        }

        public String getUpdateVersion() {
            return updateVersion;
        }

        public void setUpdateVersion(String updateVersion) {
            this.updateVersion = updateVersion;
        }

        public String getAnnex() {
            return annex;
        }

        public void setAnnex(String annex) {
            this.annex = annex;
        }
    }
}
