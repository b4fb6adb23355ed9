/*
 * Plain stand-in for the ZGJ smart-seal BLE SDK (com.shjysoft.zgj), which can't be had. No seal
 * hardware is reachable through it: every instruction answers, as the SDK does, with a JSON
 * result, here status "0" (failed) and the reason; listeners are kept but never called.
 */
package com.shjysoft.zgj;

import android.content.Context;

import com.shjysoft.zgj.listen.BleStateListen;
import com.shjysoft.zgj.listen.UseSealListen;

public class TTCBLEManage {

    private static final TTCBLEManage INSTANCE = new TTCBLEManage();
    private static final String NO_DEVICE = "未连接印章设备";

    private Context context;
    private boolean batch;
    private UseSealListen useSealListen;
    private BleStateListen bleStateListen;
    private InstructionListen instructionListen;

    /** 指令执行过程的通知 */
    public interface InstructionListen {
        void bluetoothDisconnect(String msg);

        void bracketCallBack(String msg);

        void instructionCallBack(String msg);

        void moveRedRange(String msg);
    }

    public static TTCBLEManage getInstance() {
        return INSTANCE;
    }

    public TTCBLEManage withContext(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
        return this;
    }

    public TTCBLEManage create() {
        return this;
    }

    public void setBatch(boolean batch) {
        this.batch = batch;
    }

    public void setUseSealListen(UseSealListen listen) {
        this.useSealListen = listen;
    }

    public void setBleStateListen(BleStateListen listen) {
        this.bleStateListen = listen;
    }

    public void setInstructionListen(InstructionListen listen) {
        this.instructionListen = listen;
    }

    private static String failed(String reason) {
        return "{\"status\":\"0\",\"code\":\"0\",\"errorCode\":\"-1\",\"content\":\"" + reason + "\",\"msg\":\"" + reason + "\"}";
    }

    public String connectDevice(String mac, String appKey) {
        return failed(mac == null || mac.isEmpty() ? "印章地址为空" : "未找到印章设备");
    }

    public String disConnectDevice() {
        return failed(NO_DEVICE);
    }

    public String autoLock(int open) {
        return failed(NO_DEVICE);
    }

    public String handlerLock(int lock) {
        return failed(NO_DEVICE);
    }

    public String closeExitSeal(long delay) {
        return failed(NO_DEVICE);
    }

    public String openShockDetect() {
        return failed(NO_DEVICE);
    }

    public String closeShockDetect() {
        return failed(NO_DEVICE);
    }

    public String commonStamp() {
        return failed(NO_DEVICE);
    }

    public String continuedStamp() {
        return failed(NO_DEVICE);
    }

    public String infraredDetection() {
        return failed(NO_DEVICE);
    }

    public String infraredStamp() {
        return failed(NO_DEVICE);
    }

    public String infraredStampWithTime(int millis) {
        return failed(NO_DEVICE);
    }

    public String stampWithTime(int millis) {
        return failed(NO_DEVICE);
    }

    public String stampWithshockDetection() {
        return failed(NO_DEVICE);
    }

    public String setLongPressTime(int millis) {
        return failed(NO_DEVICE);
    }

    public String longPressOutTime(int open) {
        return failed(NO_DEVICE);
    }

    public String openLid() {
        return failed(NO_DEVICE);
    }

    public String outStretchSeal() {
        return failed(NO_DEVICE);
    }

    public String showQrCodeWithString(int millis) {
        return failed(NO_DEVICE);
    }

    public String updateSealName(String name) {
        return failed(NO_DEVICE);
    }

    public String useLockComplete() {
        return failed(NO_DEVICE);
    }
}
