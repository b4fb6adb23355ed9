/*
 * Pairs each constant with a key equal to its own name and a string of hex characters, both fixed
 * in the constructor. Callers read them through getKey and getValue.
 */
package com.fenmevo.wisdomseal.hlsd.constant;

public enum BleConstant {

    BLE_USE_SEAL("BLE_USE_SEAL", "EE0000010001FF"), //印章使用

    BLE_GET_SENSOR_STATUS("BLE_GET_SENSOR_STATUS", "EE00040200FF"), //更新传感器状态

    BLE_USE_4_SEAL("BLE_USE_4_SEAL", "EE000603010004FF"), //印章使用4次

    BLE_USE_SEAL_LIMITLESS("BLE_USE_SEAL_LIMITLESS","EE00060301FFFFFF"), //印章无限使用

    BLE_PUT_SEAL("BLE_PUT_SEAL", "EE00040401FF"),//用户放下印章

    BLE_REPOSITION("BLE_REPOSITION", "EE00040500FF"),//使用印章复位

    BLE_SELF_CHECK("BLE_SELF_CHECK", "EE00040600ff"),//运行自检

    BLE_CHECK_HOME_PAGE("BLE_CHECK_HOME_PAGE","EE00040800FF"),//检查首页

    BLE_CHECK_QR_CODE("BLE_CHECK_QR_CODE", "EE00040D"),//检查二维码


    BLE_CLOSE_VIBRATION_DETECTION("BLE_CLOSE_VIBRATION_DETECTION","EE00040C00FF"),//关闭震动检测

    BLE_OPEN_VIBRATION_DETECTION("BLE_OPEN_VIBRATION_DETECTION", "EE00040C01FF"),//开启震动检测

    SET_DATE("SET_DATE", "EE00070B"),//设置时间

    SET_SEAL_NAME("SET_SEAL_NAME", "EE00040E"),//设置印章名称


    SET_SEAL_POSITION("SET_SEAL_POSITION", "EE000411"),//设置印章位置

    GET_DL("GET_DL", "EE00040F01FF")//获取电量
    ;

    /**
     * Both fields are assigned only in the constructor.
     */
    private String key;
    private String value;

    /**
     * key repeats the constant's name, so name() would return the same text.
     */
    BleConstant(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /**
     * Returns the stored text as written, with letter case unchanged, so any conversion to bytes
     * is left to the caller.
     */
    public String getValue() {
        return value;
    }
}
