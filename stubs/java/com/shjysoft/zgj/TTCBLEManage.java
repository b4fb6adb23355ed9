/*
 * Stand-in for the ZGJ smart-seal BLE SDK (com.shjysoft.zgj), which can't be had. It acts as one seal,
 * the one at the MAC address that the system property "zgj.seal" names (e.g. -Dzgj.seal=E07DEA71AB8D;
 * unset: no seal in reach). Each instruction answers in the SDK's reply form, a JSON result with status
 * "1" (done) or "0" (refused), errorCode and content, computed from the seal's own state: connected or
 * not, its name, the seal stretched out or retracted, the hand lock, and the stamps made. A stamp is
 * reported to the UseSealListen as the seal does (handBack with the stamp's reply, then autoLoction
 * with content "01").
 */
package com.shjysoft.zgj;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.shjysoft.zgj.listen.BleStateListen;
import com.shjysoft.zgj.listen.UseSealListen;

public class TTCBLEManage {

    private static final TTCBLEManage INSTANCE = new TTCBLEManage();

    private Context context;
    private boolean batch;
    private UseSealListen useSealListen;
    private BleStateListen bleStateListen;
    private InstructionListen instructionListen;

    /** The seal's own state. */
    private String connectedMac;
    private String sealName = "ZGJ";
    private boolean stretched;
    private boolean unlocked;
    private boolean autoLock = true;
    private boolean shockDetect;
    private int longPressMillis;
    private int stamps;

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

    private static String reply(boolean done, String errorCode, String content) {
        return "{\"status\":\"" + (done ? "1" : "0") + "\",\"code\":\"" + (done ? "1" : "0") + "\",\"errorCode\":\""
                + errorCode + "\",\"content\":\"" + content + "\",\"msg\":\"" + content + "\"}";
    }

    private static String norm(String mac) {
        return mac == null ? "" : mac.replace(":", "").toUpperCase();
    }

    private synchronized String ifConnected(Runnable change, String content) {
        if (connectedMac == null) {
            return reply(false, "1102", "未连接印章设备");
        }
        change.run();
        return reply(true, "0", content);
    }

    public synchronized String connectDevice(String mac, String appKey) {
        if (mac == null || mac.isEmpty()) {
            return reply(false, "1100", "印章地址为空");
        }
        if (appKey == null || appKey.isEmpty()) {
            return reply(false, "1104", "appKey为空");
        }
        String here = norm(System.getProperty("zgj.seal"));
        if (here.isEmpty() || !here.equals(norm(mac))) {
            return reply(false, "1101", "未找到印章设备" + mac);
        }
        if (here.equals(connectedMac)) {
            return reply(false, "1103", "印章已连接" + mac);
        }
        connectedMac = here;
        return reply(true, "0", sealName);
    }

    public synchronized String disConnectDevice() {
        if (connectedMac == null) {
            return reply(false, "1102", "未连接印章设备");
        }
        String mac = connectedMac;
        connectedMac = null;
        stretched = false;
        unlocked = false;
        if (bleStateListen != null) {
            new Handler(Looper.getMainLooper()).post(() -> bleStateListen.bluetoothDisconnect(mac));
        }
        return reply(true, "0", mac);
    }

    public String autoLock(int open) {
        return ifConnected(() -> {
            autoLock = open == 1;
            if (!autoLock) unlocked = false;
        }, String.valueOf(open));
    }

    public String handlerLock(int lock) {
        return ifConnected(() -> unlocked = lock == 1, unlocked(lock == 1));
    }

    private static String unlocked(boolean open) {
        return open ? "已解锁" : "已锁定";
    }

    public String closeExitSeal(long delay) {
        return ifConnected(() -> stretched = false, "已缩回");
    }

    public String openShockDetect() {
        return ifConnected(() -> shockDetect = true, "1");
    }

    public String closeShockDetect() {
        return ifConnected(() -> shockDetect = false, "0");
    }

    /** A stamp needs the seal stretched out (or the hand lock open); it counts and reports itself. */
    private synchronized String stamp() {
        if (connectedMac == null) {
            return reply(false, "1102", "未连接印章设备");
        }
        if (!stretched && !unlocked) {
            return reply(false, "1201", "印章未解锁");
        }
        stamps++;
        if (useSealListen != null) {
            UseSealListen listen = useSealListen;
            Handler main = new Handler(Looper.getMainLooper());
            String done = reply(true, "0", String.valueOf(stamps));
            main.post(() -> listen.handBack(stamps, done));
            main.post(() -> listen.autoLoction(reply(true, "0", "01")));
        }
        if (!batch && autoLock) {
            unlocked = false;
        }
        return reply(true, "0", String.valueOf(stamps));
    }

    public String commonStamp() {
        return stamp();
    }

    public String continuedStamp() {
        return stamp();
    }

    public String infraredDetection() {
        return ifConnected(() -> { }, stretched ? "1" : "0");
    }

    public String infraredStamp() {
        return stamp();
    }

    public String infraredStampWithTime(int millis) {
        return millis <= 0 ? reply(false, "1202", "时间设置异常") : stamp();
    }

    public String stampWithTime(int millis) {
        return millis <= 0 ? reply(false, "1202", "时间设置异常") : stamp();
    }

    public String stampWithshockDetection() {
        return shockDetect ? stamp() : reply(false, "1203", "未开启震动检测");
    }

    public String setLongPressTime(int millis) {
        return ifConnected(() -> longPressMillis = millis, String.valueOf(millis));
    }

    public String longPressOutTime(int open) {
        return ifConnected(() -> { }, String.valueOf(longPressMillis));
    }

    public String openLid() {
        return ifConnected(() -> stretched = false, "已缩回");
    }

    public String outStretchSeal() {
        return ifConnected(() -> stretched = true, "已展出");
    }

    public String showQrCodeWithString(int millis) {
        return ifConnected(() -> { }, connectedMac == null ? "" : connectedMac);
    }

    public synchronized String updateSealName(String name) {
        if (name == null || name.trim().isEmpty()) {
            return reply(false, "1301", "章名为空");
        }
        return ifConnected(() -> sealName = name.trim(), name.trim());
    }

    /** Unlocks the seal for one timed stamp (auto mode), which the seal then makes. */
    public String useLockComplete() {
        synchronized (this) {
            if (connectedMac == null) return reply(false, "1102", "未连接印章设备");
            unlocked = true;
        }
        return stamp();
    }
}
