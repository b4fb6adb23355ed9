/*
 * Generic reply wrapper pairing a success flag and typed payload with the command byte it answers.
 * The command constants are cast to byte because values from 0x80 upward exceed Java's signed byte
 * range; toString prints result and data but not type.
 */
package com.fenmevo.wisdomseal.zhiyin.api;

public class ResponseData<T> {

    public static final byte CHECK_SECRET = (byte)0x81;
    public static final byte LOCAL_TIME = (byte)0xA0;
    public static final byte OVER_TIME = (byte)0xA3;
    public static final byte PRESS_ALARM = (byte)0xA2;
    public static final byte REMOVE_ALARM = (byte)0xF1;
    public static final byte START_SEAL = (byte)0xA1;
    public static final byte UPLOAD_ALARM = (byte)0xB1;
    public static final byte UPLOAD_STAMP = (byte)0xB0;

    private Boolean result;
    private T data;
    private Byte type;

    public ResponseData() {
    }

    public ResponseData(Boolean result, byte type, T data) {
        this.result = result;
        this.data = data;
        this.type = type;
    }

    public Boolean getResult() {
        return result;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ResponseData{" +
                "result=" + result +
                ", data=" + data +
                '}';
    }
}
