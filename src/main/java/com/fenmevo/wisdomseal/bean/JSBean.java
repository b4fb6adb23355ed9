/*
 * Bridges JavaScript in a WebView to native features. JSToNative parses each JSON request into a
 * JsToBean, stores it in AppConfig.currentBean, refreshes the device-family flags and dispatches
 * on the method name to Bluetooth seal control, camera, file, location, storage and update
 * handlers. Replies are JSON from JsBridgeUtil.buildJsResponse(code, msg, data), passed to a named
 * JavaScript function, usually the callback of AppConfig.currentBean read when the reply runs.
 * Seal families go through fastble (AppConfig.qunjie), SealBleManager (HLSD), BluetoothSealManager
 * (ZY) or AsyncTaskHelper numeric commands (ZGJ). Searches share a 60-second timeout thread that
 * fires unless stopTime is set first.
 */
package com.fenmevo.wisdomseal.bean;

import config.AppConfig;
import config.SealPromptTexts;
import com.clj.fastble.scan.BleScanRuleConfig;
import listener.FileResultCallback;
import login.LoginManager;
import ble.BleDeviceManager;
import update.AppUpdater;
import com.nordenor.sign.tool.UpdateUtil;
import com.nordenor.sign.data.UpdateBean;
import seal.ble.AlarmEvent;
import seal.ble.RecordInfo;
import seal.ble.SealDevice;
import seal.ble.SealStatus;
import listener.BluetoothConnectionListener;
import listener.LocalTimeListener;
import listener.SecretCheckListener;
import listener.StampResultListener;
import listener.ZyConnectionListener;
import scanner.ScanResultCallback;
import logging.DebugLog;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;

import app.PermissionHelper;
import app.SealTypes;
import settings.AppSettings;
import app.attrs.DefaultUrlProvider;
import app.attrs.IpHolder;
import app.attrs.PermissionConfig;
import app.util.StringUtil;
import app.util.ToastUtils;

import device.seal.BluetoothSealManager;
import seal.SealBleManager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.activity.BaseActivity;
import com.fenmevo.wisdomseal.activity.LoadAppActivity;
import com.fenmevo.wisdomseal.activity.MyCameraXActivity;
import com.fenmevo.wisdomseal.activity.PDFViewActivity;
import com.fenmevo.wisdomseal.activity.PdfActivity;
import com.fenmevo.wisdomseal.activity.lock.LockSetupActivity;
import com.fenmevo.wisdomseal.activity.CameraFrontActivity;
import com.fenmevo.wisdomseal.activity.sign.CameraAddPhotoActivity;
import com.fenmevo.wisdomseal.activity.sign.CameraAutoBaiheActivity;
import com.fenmevo.wisdomseal.activity.sign.CameraAutoPlatformActivity;
import com.fenmevo.wisdomseal.activity.sign.CameraAutoPlatformAddActivity;
import com.fenmevo.wisdomseal.activity.sign.CameraAutoQunActivity;
import com.fenmevo.wisdomseal.activity.sign.CameraHlsdActivity;
import com.fenmevo.wisdomseal.activity.sign.CameraZgjActivity;
import com.fenmevo.wisdomseal.data.AuthCodeData;
import com.fenmevo.wisdomseal.doc.DocActivity;
import com.fenmevo.wisdomseal.utils.AppLog;
import com.fenmevo.wisdomseal.utils.AppVersionUtil;
import com.fenmevo.wisdomseal.utils.AsyncTaskHelper;
import com.fenmevo.wisdomseal.utils.Base64Utils;
import com.fenmevo.wisdomseal.utils.BleWriteUtils;
import com.fenmevo.wisdomseal.utils.DeviceIdUtils;
import com.fenmevo.wisdomseal.utils.HexUtils;
import com.fenmevo.wisdomseal.utils.JsBridgeUtil;
import com.fenmevo.wisdomseal.utils.JsonUtil;
import com.fenmevo.wisdomseal.utils.LocationUtils;
import com.fenmevo.wisdomseal.utils.NetworkUtil;
import com.fenmevo.wisdomseal.utils.PrefsStore;
import com.fenmevo.wisdomseal.utils.SealAuthManager;
import com.fenmevo.wisdomseal.utils.TextUtil;
import com.fenmevo.wisdomseal.utils.TextUtil2;
import com.fenmevo.wisdomseal.utils.TimeUtil;
import com.aztinterface.AZTScanningInterface;
import com.ixreno.utils.ToastUtil;
import com.clj.fastble.exception.BleException;
import com.shjysoft.zgj.TTCBLEManage;
import com.shjysoft.zgj.listen.UseSealListen;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import rx.functions.Action1;

/**
 * JS桥接Java中间件
 */
public class JSBean {

    /**
     * WebView whose JavaScript functions receive every reply; each send helper calls into it by
     * function name.
     */
    private final WebView wbView;
    /**
     * Host activity used for permission requests, activity launches, broadcasts and runOnUiThread,
     * and for its own upload, pick, pay and dialog helpers.
     */
    private final LoadAppActivity ac;
    /**
     * Set only by the three-argument constructor; with the two-argument one it stays null.
     */
    private QrCodeRalllback mQrCodeRalllback;
    /**
     * Photo counter for multi-photo uploads: takePhoto resets it to 0 and each imgUploadResult
     * with state "1" adds one.
     */
    private int takePicNum = 0;
    /**
     * Static, so shared by every instance; cleared when sendPhoto finishes either way and by
     * imgUploadResult.
     */
    public static Boolean isUploadImage = false;
    private AlertDialog permissionDialog;
    /**
     * Guards the one-time fastble setup in searchBlue; once true, later searches reuse the scan
     * rule and timeouts set by the first one.
     */
    private boolean isSearch;
    /**
     * Makes an HLSD search reply once: cleared at the start of searhHLSD and set by whichever of
     * HLSDH5Racll or HLSDH5Success runs first, after which later events are dropped.
     */
    private boolean isSearchHlsd;
    /**
     * Action chosen by getBlue and read by openBle once permission is granted: 0 search, 1
     * connect, 2 unlock, 3 auto-sign camera, -1 stop searching, -2 disconnect.
     */
    private int type;
    /**
     * Static millisecond timestamp shared by three throttles: isClick (600 ms), getBlue for action
     * 3 (2000 ms) and getGPS (2000 ms). Because it is shared, one action can throttle another; for
     * example getGPS at 10000 then onSeal at 10400 makes isClick return false.
     */
    private static long startTime = 0;
    /**
     * Device connected by connQunjie; every fastble write and the notify subscription target it,
     * so those commands need a successful fastble connection first.
     */
    private BleDevice currenBleDevice = null;
    /**
     * Ten-second location fallback timer; cancelTimer nulls it, so each startTimer builds a new
     * one.
     */
    private CountDownTimer countDownTimer;
    /**
     * While false, a checkPermissions request is answered with success at once; while true that
     * request gets no reply from here.
     */
    public boolean isPermiss = false;
    private final int signingType = 0;
    /**
     * Shared result list: searchBlue appends each scanned device and reports the whole list once,
     * and the HLSD search replies clear it and put in a single entry.
     */
    List<AndroidToJsListBean.DataBean> dataBeans = new ArrayList();
    /**
     * True until the first device of a list-mode scan arrives; that first arrival clears it and
     * schedules the one delayed list reply.
     */
    private boolean isScanning = true;
    /**
     * Stop flag polled by every startTime thread; setting it before the 60th second suppresses the
     * timeout message, and clearing it lets all still-running counters go on.
     */
    private boolean stopTime = false;
    /**
     * Buffer for battery-report notification text; chunks are appended until the buffer ends with
     * "$", and it is emptied after each parsed value.
     */
    public String batper = "";

    // 构造函数，初始化上下文和WebView
    public JSBean(LoadAppActivity ac, WebView wbView) {
        // With this constructor mQrCodeRalllback stays null.
        this.ac = ac;
        this.wbView = wbView;
    }

    /**
     * Same as the two-argument constructor but also keeps the QR callback.
     */
    public JSBean(LoadAppActivity ac, WebView wbView, QrCodeRalllback qrCodeRalllback) {
        this.ac = ac;
        this.wbView = wbView;
        this.mQrCodeRalllback = qrCodeRalllback;
    }

    /**
     * Receives a scanned code as a string.
     */
    public interface QrCodeRalllback {
        void onQrCode(String code);
    }

    private void showLoading() {

    }

    private void dismissDialog() {

    }

    public void uninDeivice() {
        // Sends the take-out-success message with empty data to the current request's callback,
        // run on the UI thread by toUISend.
        String[] ss = {JsBridgeUtil.buildJsResponse("0", "取章成功", "")};
        toUISend(wbView, AppConfig.currentBean.getCallback(), ss);
    }

    public void connectBLE() {
        // Runs a fastble scan in connect mode for the current request, so scanning stops at the
        // device whose colon-free MAC equals paramObj's macAddress.
        searchBlue(AppConfig.currentBean, true);
    }

    public void bleDiscon(JsToBean toBean) {
        // Reports the device as disconnected: code "0" with status "2" and the request's device
        // type, so JavaScript has to read the status rather than the code.
        AndroidToJsStringBean stringBean = new AndroidToJsStringBean();
        stringBean.setDeviceType(toBean.getParamObj().getDeviceType());
        stringBean.setStatus("2");
        String[] ss = {JsBridgeUtil.buildJsResponse("0", "蓝牙已断开", stringBean)};
        toUISend(wbView, toBean.getCallback(), ss);
    }

    public void EbatvalCallback(String electricity) {
        // Passes the electricity text straight to getElectricityCallback, without the JSON wrapper
        // the other replies use.
        JsBridgeUtil.callJs(wbView, "getElectricityCallback", electricity);
    }

    public void openBle() {
        // Runs after getBlue has obtained Bluetooth permissions. It fires the system
        // enable-Bluetooth request and then, without waiting for the user's answer, branches on
        // the type field set by getBlue, so each branch may start while Bluetooth is still off.
        // Most branches reply later from asynchronous device callbacks.
        JsToBean toBean = AppConfig.currentBean;
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        ac.startActivityForResult(enableBtIntent, AppConfig.enableBtRequestCode);
        if (type == 0) {
            searchDevice(toBean);
        } else if (type == 1) {
            connDevice(toBean);
        } else if (type == 2) {//印章解锁
            // HLSD unlock: putSeal's boolean becomes code "0" or "-1", sent through sendCallback
            // to AppConfig.currentBean's callback.
            if (toBean.isHLSD()) {
                if (SealBleManager.getInstance().putSeal()) {
                    sendCallback("0", "success", "");
                } else {
                    sendCallback("-1", "失败", "");
                }
            } else {
                // Fastble device: writes "#C0ULK=1$" to currenBleDevice, replies unlock success or
                // failure from the write callback, and returns before the ZGJ and ZY checks.
                if (AppConfig.qunjie) {
                    BleWriteUtils.write(currenBleDevice, "#C0ULK=1$", new BleWriteCallback() {
                        @Override
                        public void onWriteSuccess(int current, int total, byte[] justWrite) {
                            AppLog.debug("发送成功:" + HexUtils.bytesToHex(justWrite));
                            String[] ss = {JsBridgeUtil.buildJsResponse("0", "解锁成功", "")};
                            toUISend(wbView, toBean.getCallback(), ss);
                        }

                        @Override
                        public void onWriteFailure(BleException exception) {
                            Log.e(">>", exception.toString());
                            String[] ss = {JsBridgeUtil.buildJsResponse("1", "解锁印章失败", "")};
                            toUISend(wbView, toBean.getCallback(), ss);
                        }
                    });
                    return;
                }
                if (toBean.isZGJAuto()) {
                    // ZGJ auto: sends AsyncTaskHelper command 19 and maps isSucess to code "0"
                    // with the unlock-success text or "1" with the unlock-failure text.
                    AsyncTaskHelper.startDeviceCommand(19, new AsyncTaskHelper.ZgjResultCallback() {
                        @Override
                        public void getResult(boolean isSucess, ZGJBean bean) {
                            String[] ss = {
                                    JsBridgeUtil.buildJsResponse(isSucess ? "0" : "1", isSucess ? "解锁成功" : "解锁失败", "")
                            };
                            toUISend(wbView, toBean.getCallback(), ss);
                        }
                    });
                } else if (toBean.isZY()) {
                    // ZY unlock runs in two stages: the device clock is synced to
                    // paramObj.startTime, and only when that succeeds does sealing start with the
                    // request's use count and valid time as limits; a failed sync replies code
                    // "1".
                    BluetoothSealManager.syncLocalTime(1, TimeUtil.parseDate(toBean.getParamObj().startTime), new LocalTimeListener() {
                        @Override
                        public void getLocalTime(boolean synced, Date localTime) {
                            if (synced) {
                                BluetoothSealManager.startSeal(toBean.getParamObj().getUseTimes(),
                                        TimeUtil.parseDate(toBean.getParamObj().getValidTime()), new StampResultListener() {
                                    @Override
                                    public void stampCallback(RecordInfo info) {
                                        // Each stamp record goes to the fixed
                                        // getUseSealResCallback function with its count and its
                                        // time as yyyy-MM-dd HH:mm:ss, so one unlock can produce
                                        // several of these replies.
                                        AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean();
                                        dataBean.setCountNum("" + info.getCount());
                                        dataBean.setUseTime(TimeUtil.formatDate(info.getTime(), "yyyy-MM-dd HH:mm:ss"));
                                        String[] ss = {JsBridgeUtil.buildJsResponse("0", "盖章成功", dataBean)};
                                        toUISend(wbView, "getUseSealResCallback", ss);
                                    }

                                    @Override
                                    public void stampWarningCallback(AlarmEvent event) {
                                        // An alarm event is reported as code "600" on the same
                                        // fixed function, not on the request's callback.
                                        String[] ss = {JsBridgeUtil.buildJsResponse("600", "非法盖章", "")};
                                        toUISend(wbView, "getUseSealResCallback", ss);
                                    }

                                    @Override
                                    public void startSealCallback(boolean isOk) {
                                        // Only this callback answers the original request, with
                                        // unlock success or failure.
                                        if (isOk) {
                                            String[] ss = {JsBridgeUtil.buildJsResponse("0", "解锁成功", "")};
                                            toUISend(wbView, toBean.getCallback(), ss);
                                        } else {
                                            String[] ss = {JsBridgeUtil.buildJsResponse("1", "解锁印章失败", "")};
                                            toUISend(wbView, toBean.getCallback(), ss);
                                        }
                                    }
                                });
                            } else {
                                String[] ss = {JsBridgeUtil.buildJsResponse("1", "解锁印章失败", "")};
                                toUISend(wbView, toBean.getCallback(), ss);
                            }
                        }
                    });

                } else {
                    // Remaining families fall back to outSeal, which sends ZGJ command 1.
                    outSeal(toBean);
                }
            }
        } else if (type == 3) {//自动签模式
            // Auto-sign mode opens a camera screen chosen by family, all under
            // REQUEST_STAMP_PHOTO; the fastble path first hands currenBleDevice to
            // CameraAutoQunActivity through its static field.
            boolean auto = toBean.isZGJAuto();
            if (toBean.isHLSD()) {
                CameraHlsdActivity.launch(ac, AppConfig.REQUEST_STAMP_PHOTO);
            } else if (toBean.isZY()) {
                CameraAutoBaiheActivity.startSignActivity(ac, AppConfig.REQUEST_STAMP_PHOTO);
            } else if (AppConfig.qunjie) {
                CameraAutoQunActivity.bleDevice = currenBleDevice;
                CameraAutoBaiheActivity.startSignWithPermission(ac, AppConfig.REQUEST_STAMP_PHOTO);
            } else {
                CameraZgjActivity.launch(ac, auto, AppConfig.REQUEST_STAMP_PHOTO);
            }
        } else if (type == -1) {
            // Stop search: setting stopTime ends the timeout counter; fastble cancels its scan,
            // other paths close BluetoothSealManager. No reply is sent.
            stopTime = true;
            if (AppConfig.qunjie) {
                BleManager.getInstance().cancelScan();
                return;
            } else {
                BluetoothSealManager.close();
            }
        } else if (type == -2) {//断开蓝牙
            // Disconnect: fastble drops every device; otherwise ZGJ auto, HLSD and the rest each
            // close through their own manager.
            if (AppConfig.qunjie) {
                BleManager.getInstance().disconnectAllDevice();
                return;
            }
            if (toBean.isZGJAuto()) {
                closeZGJBle(toBean);
            } else if (toBean.isHLSD()) {
                closeHLSD();
            } else {
                BluetoothSealManager.disconnect();
            }
        }
    }

    private void searchDevice(JsToBean toBean) {
        // Search step for type 0. Fastble runs a list-mode scan; HLSD uses searhHLSD; ZY closes
        // any earlier session, restarts the timeout and replies a one-item list tagged BLE-ZYKJ
        // for each reported device. ZGJ-auto requests, and non-auto requests of no listed family,
        // start no search here.
        if (AppConfig.qunjie) {
            searchBlue(toBean, false);
            return;
        }
        if (!toBean.isZGJAuto()) {
            if (toBean.isHLSD()) {
                searhHLSD();
                return;
            }
            if (toBean.isZY()) {
                BluetoothSealManager.close();
                stopTime = false;
                startTime();
                BluetoothSealManager.openBluetooth(ac, new BluetoothConnectionListener() {
                    @Override
                    public void bluetoothConnection(SealDevice sealDevice) {
                        // A reported device stops the timeout counter.
                        stopTime = true;
                        List<AndroidToJsListBean.DataBean> list = new ArrayList<>();
                        list.add(new AndroidToJsListBean.DataBean("BLE-ZYKJ", sealDevice.getMac(), ""));
                        String[] ss = {JsBridgeUtil.buildJsResponse("0", "success", list)};
                        JsBridgeUtil.callJs(wbView, toBean.getCallback(), ss);
                    }

                    @Override
                    public void connectionError(String errorMessage) {
                        // ZY errors pass through as the message with code "1"; the timeout keeps
                        // running.
                        String[] ss = {JsBridgeUtil.buildJsResponse("1", errorMessage, "")};
                        JsBridgeUtil.callJs(wbView, toBean.getCallback(), ss);
                    }
                });
            }
        }
    }

    private void searhHLSD() {
        // Starts an HLSD scan whose listener answers once: device closed, disconnected or not
        // found reply code "1" with the reason, and a found address replies code "0". The request
        // is taken from AppConfig.currentBean at start, so replies go to that request's callback
        // even if another request arrives meanwhile.
        isSearchHlsd = false;
        JsToBean toBean = AppConfig.currentBean;
        SealBleManager.getInstance().start(ac, new SealBleManager.StateListener() {
            @Override
            public void onDeviceClosed(boolean auto) {
                HLSDH5Racll(toBean, "设备未开机");
            }

            @Override
            public void onDisConnect(boolean connectStatement) {
                HLSDH5Racll(toBean, "已断开连接");
            }

            @Override
            public void onNotFoundDevice(boolean find) {
                HLSDH5Racll(toBean, "未找到设备");
            }

            // Connect and vibration events are ignored during a search.
            @Override
            public void onConnect(boolean flag) {
            }

            @Override
            public void onVibration(boolean vibration) {
            }
        }, new SealBleManager.ScanListener() {
            @Override
            public void onScanBlues(String address) {
                HLSDH5Success(toBean, address);
            }
        });
    }

    private void HLSDH5Racll(JsToBean toBean, String msg) {
        // Failure reply for the HLSD search; the isSearchHlsd check drops every event after the
        // first. On the UI thread the shared list is rebuilt with one typeHlsd entry holding the
        // reason.
        if (isSearchHlsd) {
            return;
        }
        isSearchHlsd = true;
        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dataBeans.clear();
                dataBeans.add(new AndroidToJsListBean.DataBean(SealTypes.typeHlsd, msg));
                String[] ss = {JsBridgeUtil.buildJsResponse("1", msg, dataBeans)};
                JsBridgeUtil.callJs(wbView, toBean.getCallback(), ss);
            }
        });
    }

    private void HLSDH5Success(JsToBean toBean, String address) {
        // Success counterpart: one typeHlsd entry with the found address and a success note, sent
        // with code "0".
        if (isSearchHlsd) {
            return;
        }
        isSearchHlsd = true;
        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dataBeans.clear();
                dataBeans.add(new AndroidToJsListBean.DataBean(SealTypes.typeHlsd, address, "成功"));
                String[] ss = {JsBridgeUtil.buildJsResponse("0", "success", dataBeans)};
                JsBridgeUtil.callJs(wbView, toBean.getCallback(), ss);
            }
        });
    }

    private void closeHLSD() {
        SealBleManager.getInstance().close();
    }

    private void closeZGJBle(JsToBean toBean) {
        // Sends ZGJ command -1 from the UI thread. Success replies to toBean's callback; failure
        // replies code "0" with the device error code as the message, to AppConfig.currentBean's
        // callback.
        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AsyncTaskHelper.startDeviceCommand(-1, new AsyncTaskHelper.ZgjResultCallback() {
                    @Override
                    public void getResult(boolean isOk, ZGJBean bleInfo) {
                        if (isOk) {
                            String[] ss = {JsBridgeUtil.buildJsResponse("0", "success", "")};
                            JsBridgeUtil.callJs(wbView, toBean.getCallback(), ss);
                        } else {
                            sendCallback("0", bleInfo.getErrorCode(), "");
                        }
                    }
                });
            }
        });
    }

    //上电章（白盒章）
    private void aotoZgj() {
        // Broadcasts the current time in Timestamp.toString form (date, time and fractional
        // seconds) as the seal message through sendZGJBroadcastReceiver, then calls toTakePhoto.
        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String dateTime = new Timestamp(System.currentTimeMillis()).toString();
                sendZGJBroadcastReceiver(dateTime);
                toTakePhoto();
            }
        });

    }

    private void checkDeviceKeyIsExist() {

        // Asks for external-storage read and write permission and calls checkFirstPrivateKey only
        // when granted; a denial sends no reply.
        RxPermissions.getInstance(getActivity())
                .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        // RxPermissions is used with a raw Action1 here, so call(Object) casts the
                        // emitted value to Boolean and forwards to the typed overload; a
                        // non-Boolean value would throw ClassCastException. The same pattern
                        // appears in every permission request below.
                        call((Boolean) o);
                    }

                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            checkFirstPrivateKey();
                        }
                    }

                });
    }

    private void checkFirstPrivateKey() {

    }


    public void gotoPDF() {
        // Writes the current request's file content under its file name; on success it replies
        // viewFileCallback first and then opens PdfActivity with the path in extra "filepath". On
        // failure the returned string becomes the error message.
        AsyncTaskHelper.writePdf(AppConfig.currentBean.getParamObj().getFile(), AppConfig.currentBean.getParamObj().getFileName(), new FileResultCallback() {
            @Override
            public void getResult(boolean isOk, String filePath) {
                if (isOk) {
                    sendCallbackMethods("0", "success", "", "viewFileCallback");
                    Intent paperIntent = new Intent(ac, PdfActivity.class);
                    paperIntent.putExtra("filepath", filePath);
                    paperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ac.startActivity(paperIntent);
                } else {
                    sendCallbackMethods("1", filePath, "", "viewFileCallback");
                }
            }
        });
    }


    private void lockQJIE() {
        // Writes "#SEALEND=0$" to the fastble device. On success an M3-type device first gets the
        // take-out-success reply and then every device gets lock success, so M3 receives two
        // replies on the same callback; a failed write replies code "1".
        BleWriteUtils.write(currenBleDevice, "#SEALEND=0$", new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                if (AppConfig.currentBean.getParamObj().getDeviceType().equals(SealTypes.typeQunjieM3)) {
                    String[] ss = {JsBridgeUtil.buildJsResponse("0", "取章成功", "")};
                    toUISend(wbView, AppConfig.currentBean.getCallback(), ss);
                }
                AppLog.debug("发送成功:" + HexUtils.bytesToHex(justWrite));
                String[] ss = {JsBridgeUtil.buildJsResponse("0", "锁章成功", "")};
                toUISend(wbView, AppConfig.currentBean.getCallback(), ss);
            }

            @Override
            public void onWriteFailure(BleException exception) {
                Log.e(">>", exception.toString());
                String[] ss = {JsBridgeUtil.buildJsResponse("1", "锁章失败", "")};
                toUISend(wbView, AppConfig.currentBean.getCallback(), ss);
            }
        });
    }

    public static boolean isClick() {
        // Returns true, and records the time, only when at least 600 ms passed since startTime.
        // Example: with startTime 10000, calls at 10500 and 10600 return false then true, and the
        // second moves startTime to 10600.
        if (System.currentTimeMillis() - startTime >= 600) {
            startTime = System.currentTimeMillis();
            return true;
        } else {
            return false;
        }
    }

    public void sendCallback1(String code, String msg, String callBack) {
        // Replies code and message with empty data to an explicit callback name, posted to the
        // WebView's thread.
        wbView.post(new Runnable() {
            @Override
            public void run() {
                String[] ss = {JsBridgeUtil.buildJsResponse(code, msg, "")};
                JsBridgeUtil.callJs(wbView, callBack, ss);
            }
        });
    }

    public void sendCallbackMethods(String code, String msg, String data, String callBack) {
        // Like sendCallback1 but carries caller data; dismissDialog runs first.
        dismissDialog();
        wbView.post(new Runnable() {
            @Override
            public void run() {
                String[] ss = {JsBridgeUtil.buildJsResponse(code, msg, data)};
                JsBridgeUtil.callJs(wbView, callBack, ss);
            }
        });
    }

    private void sendZGJBroadcastReceiver(String messgae) {
        // Broadcasts a ZGJ status under AppConfig.ACTION_ZGJ with ZGJ_flag true, type 0, the
        // message and the JavaScript callback name onSealCallback for receivers of that action.
        Intent intent = new Intent();
        intent.setAction(AppConfig.ACTION_ZGJ);
        intent.putExtra("ZGJ_flag", true);
        intent.putExtra("ZGJ_flag_type", 0);
        intent.putExtra("ZGJ_flag_mesaage", messgae);
        intent.putExtra("ZGJ_flag_rallback", "onSealCallback");
        ac.sendBroadcast(intent);
    }

    public synchronized void sendPhoto(String filePath) {
        // Synchronized, so overlapping calls on one instance start their uploads one at a time. A
        // result string is passed unchanged to the current callback, a cancel replies code "1",
        // and both clear isUploadImage.
        ac.uploadPhoto(wbView, new File(filePath), new BaseActivity.ResultCallback() {
            @Override
            public void onResult(String result) {
                AppLog.debug("======sendPhoto========:" + filePath);
                AppLog.debug("======callBack========:" + AppConfig.currentBean.getCallback());
                JsBridgeUtil.callJs(wbView, AppConfig.currentBean.getCallback(), result);
                isUploadImage = false;
            }

            @Override
            public void onCancel(String error) {
                sendCallback("1", error, "");
                isUploadImage = false;
            }
        });
    }

    private void showCheckPermissDialog() {
        // Shows a non-cancelable explanation dialog. Accept requests storage permissions and
        // replies success or code "1"; decline dismisses the dialog and replies code "1".
        final AlertDialog dialog = new AlertDialog.Builder(ac).create();
        dialog.show();
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_content_update);
        TextView tvCancel = window.findViewById(R.id.tv_cancel);
        // Only the yes and no views are used; the cancel view is hidden.
        tvCancel.setVisibility(View.GONE);
        TextView tvContent = window.findViewById(R.id.tv_content);
        tvContent.setVisibility(View.VISIBLE);
        tvContent.setText("【权限使用说明】：\n" + "正在向您获取这些权限，同意后，将用于以下用途：" + "IMEI、IMSI、设备MAC地址、软件安装列表、位置、联系人、图片、音视频、软件安装列表,MAC地址,ANDROID ID、以便向提供契合需要的产品服务，用于App主体功能。");
        TextView tvYes = window.findViewById(R.id.tv_yes);
        tvYes.setText("同意授权");
        TextView tvNo = window.findViewById(R.id.tv_no);
        tvNo.setText("取消");
        window.findViewById(R.id.tv_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                RxPermissions.getInstance(ac).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        call((Boolean) o);
                    }

                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            String[] ss = {JsBridgeUtil.buildJsResponse("0", "成功授权", "")};
                            JsBridgeUtil.callJs(wbView, AppConfig.currentBean.getCallback(), ss);
                        } else {
                            sendCallback("1", "用户未授权相关权限", "");
                        }
                    }
                });
            }
        });
        window.findViewById(R.id.tv_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                sendCallback("1", "用户取消授权相关权限", "");
            }
        });

    }

    private void getBatval() {
        // Waits 1.5 s on mHandler, then sets AppConfig.batteryRequested so notifyFilter treats the
        // next notification chunks as a battery report, and writes "#batval$". Write results are
        // only logged; the value reaches JavaScript through notifyFilter.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppConfig.batteryRequested = true;
                BleWriteUtils.write(currenBleDevice, "#batval$", new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        AppLog.debug("发送数据成功");
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        AppLog.debug("发送数据失败");
                    }
                });
            }
        }, 1500);
    }

    /**
     * 获取蓝牙权限
     *
     * @param toBean
     * @param number 0:搜索蓝牙 1：连接蓝牙；2：点击解锁印章；3：点击盖章;-1 取消蓝牙
     */
    private void getBlue(JsToBean toBean, int number) {
        // Records the action for openBle. For action 3 a call within 2000 ms of startTime is
        // dropped without a reply and moves startTime forward, so steady repeated taps keep being
        // dropped. Example: startTime 5000, a call at 6500 is dropped and sets 6500; a call at
        // 8600 (2100 ms later) proceeds.
        type = number;
        long nowTime = System.currentTimeMillis();
        if (number == 3 && nowTime - startTime <= 2000) {
            startTime = nowTime;
            return;
        }
        AppLog.debug("getBlue type:" + number);
        // Denied Bluetooth permissions reply code "1" and openBle is not reached.
        RxPermissions.getInstance(ac).request(PermissionConfig.getBluetoothPermission()).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                call((Boolean) o);
            }

            public void call(Boolean aBoolean) {
                if (aBoolean) {
                    openBle();
                } else {
                    sendCallback("1", "用户未授权相关权限", "");
                }
            }
        });
    }

    private void disConnect() {
        // Used by the search timeout: fastble drops all devices; otherwise BluetoothSealManager is
        // closed and then disconnected.
        if (AppConfig.qunjie) {
            BleManager.getInstance().disconnectAllDevice();
            return;
        }
        BluetoothSealManager.close();
        BluetoothSealManager.disconnect();
    }

    private void checkBLS(JsToBean toBean) {
        // Answers checkBleConnectStatus. With AppConfig.connected set it replies connected (status
        // "1") without touching the device; otherwise ZGJ reconnects, fastble runs a list-mode
        // scan and HLSD reconnects. Other families get no reply here.
        AppLog.debug("========检查========");
        if (AppConfig.connected) {
            AndroidToJsStringBean stringBean = new AndroidToJsStringBean();
            stringBean.setDeviceType(toBean.getParamObj().getDeviceType());
            stringBean.setStatus("1");
            String[] ss = {
                    JsBridgeUtil.buildJsResponse("0", "连接成功", stringBean)
            };
            toUISend(wbView, AppConfig.currentBean.getCallback(), ss);
        } else {
            if (toBean.isZGJ()) {
                connZGJ(toBean);
            } else {
                if (AppConfig.qunjie) {
                    searchBlue(toBean, false);
                } else if (toBean.isHLSD()) {
                    connHLSD(toBean);
                }
            }

        }
    }

    //连接蓝牙
    private void connDevice(JsToBean toBean) {
        // Connect step for type 1: fastble scans in connect mode, HLSD and ZY use their own
        // routines, and everything else is treated as ZGJ.
        if (AppConfig.qunjie) {
            searchBlue(toBean, true);
        } else if (toBean.isHLSD()) {
            connHLSD(toBean);
        } else if (toBean.isZY()) {
            zhiyinConnect(toBean);
        } else {
            connZGJ(toBean);
        }
    }

    //连接白盒
    private void connZGJ(JsToBean toBean) {
        // Stores the requested MAC in AppConfig.macAddress, then sends ZGJ command 0. Success sets
        // AppConfig.connected; error code "1103" is reported as connected (status "1"), other
        // failures as status "2", both with code "0", so JavaScript must read the status.
        AppConfig.macAddress = toBean.getParamObj().getMacAddress();
        AsyncTaskHelper.startDeviceCommand(0, new AsyncTaskHelper.ZgjResultCallback() {
            @Override
            public void getResult(boolean isOk, ZGJBean bleInfo) {
                if (isOk) {
                    AppConfig.connected = isOk;
                    JsBridgeUtil.callJs(wbView, toBean.getCallback(), getReturnJs(true, "success"));
                } else {
                    if (bleInfo.getErrorCode().equals("1103")) {
                        AndroidToJsStringBean stringBean = new AndroidToJsStringBean();
                        stringBean.setDeviceType(toBean.getParamObj().getDeviceType());
                        stringBean.setStatus("1");
                        String[] ss = {
                                JsBridgeUtil.buildJsResponse("0", "连接成功", stringBean)
                        };
                        toUISend(wbView, AppConfig.currentBean.getCallback(), ss);
                    } else {
                        AndroidToJsStringBean stringBean = new AndroidToJsStringBean();
                        stringBean.setDeviceType(toBean.getParamObj().getDeviceType());
                        stringBean.setStatus("2");
                        String[] ss = {
                                JsBridgeUtil.buildJsResponse("0", "连接失败", stringBean)
                        };
                        toUISend(wbView, AppConfig.currentBean.getCallback(), ss);
                    }
                }
            }
        });

    }

    private String getReturnJs(boolean isOk, String msg) {
        // Maps the flag to code "0" or "1" and sends an empty DataBean as data.
        return JsBridgeUtil.buildJsResponse(isOk ? "0" : "1", msg, new AndroidToJsListBean.DataBean());
    }

    private void connHLSD(JsToBean toBean) {
        AppLog.debug("====================connHLSD===============");
        // Sets up HLSD with a listener that keeps AppConfig.connected in step: a true onConnect
        // sets it, sets the device date on a new thread and replies; a disconnect, or a
        // device-closed event, clears it, and disconnects, closed events with auto true and
        // not-found events with find true report status "2" through bleDiscon.
        AppConfig.macAddress = toBean.getParamObj().getMacAddress();
        SealBleManager.getInstance().setup(wbView.getContext(), new SealBleManager.StateListener() {
            @Override
            public void onVibration(boolean vibration) {
                if (vibration) {
                    AppLog.debug("检测到震动");
                }
            }

            @Override
            public void onDeviceClosed(boolean auto) {
                AppConfig.connected = false;
                if (auto) {
                    AppLog.debug("设备未开机");
                    bleDiscon(toBean);
                }
            }

            @Override
            public void onDisConnect(boolean connectStatement) {
                AppConfig.connected = false;
                Log.i("disConnect", String.valueOf(connectStatement));
                bleDiscon(toBean);
            }

            @Override
            public void onConnect(boolean flag) {
                if (!flag) return;
                AppConfig.connected = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs off the current thread so the connect callback returns without
                        // waiting for setDate.
                        SealBleManager.getInstance().setDate();
                    }
                }).start();
                String[] ss = {JsBridgeUtil.buildJsResponse("0", "连接成功", "")};
                toUISend(wbView, toBean.getCallback(), ss);
            }

            @Override
            public void onNotFoundDevice(boolean find) {
                if (find) {
                    AppLog.debug("未找到设备");
                    bleDiscon(toBean);
                }
            }
        });
    }

    private void connQunjie(JsToBean toBean, BleDevice bleDevice) {
        // Connects through fastble. Success stores the device for later writes, stops the timeout,
        // marks connected, subscribes to notifications 100 ms later and replies; failure replies
        // code "1" with the exception text.
        AppLog.debug("connQunjie");
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                AppLog.debug("====开始连接onStartConnect====");
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                AppLog.debug("====连接失败onConnectFail====：" + exception.toString());
                AppConfig.connected = false;
                String[] ss = {JsBridgeUtil.buildJsResponse("1", "连接失败 onConnectFail;" + exception, "")};
                toUISend(wbView, toBean.getCallback(), ss);
            }

            @Override
            public void onConnectSuccess(final BleDevice bleDevice, BluetoothGatt gatt, int status) {
                AppLog.debug("====连接成功onConnectSuccess====");
                currenBleDevice = bleDevice;
                stopTime = true;
                AppConfig.connected = true;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyFilter();
                    }
                }, 100);
                String[] ss = {JsBridgeUtil.buildJsResponse("0", "连接成功", "")};
                toUISend(wbView, toBean.getCallback(), ss);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, final BleDevice device, BluetoothGatt gatt, int status) {
                AppLog.debug("====连接关闭onDisConnected====：" + isActiveDisConnected);
                // Any disconnect clears AppConfig.connected; only a passive one also removes the
                // device from BleDeviceManager on the UI thread.
                AppConfig.connected = false;
                if (isActiveDisConnected) {
                    return;
                }
                ac.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BleDeviceManager.getInstance().removeDevice(device);
                    }
                });
            }
        });
    }

    /**
     * Message code posted by startTime when its 60 seconds run out.
     */
    private final int SCAN_fail = 1001;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs this object. SCAN_fail stops all counters, disconnects and replies
     * no-device-found; what 1000 expects obj to be a String[] of callback name and payload.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SCAN_fail) {
                //未搜索到设备
                stopTime = true;
                disConnect();
                String[] ss = {JsBridgeUtil.buildJsResponse("1", "未搜索到相关设备", "")};
                JsBridgeUtil.callJs(wbView, AppConfig.currentBean.getCallback(), ss);
            } else if (msg.what == 1000) {
                AppLog.debug("mHandler...");
                String[] ss = (String[]) msg.obj;
                JsBridgeUtil.callJs(wbView, ss[0], ss[1]);
            }
        }
    };

    /**
     * Set once a connect-mode scan has matched its device, so further results for the same MAC
     * start no second connection; shared by searchBlue and zhiyinConnect.
     */
    boolean isScanOk = false;
    /**
     * Set by the appInitInfo request.
     */
    private boolean isAppInfo = false;

    private void zhiyinConnect(JsToBean toBean) {
        // ZY connect: closes any earlier session, starts the 60 s timeout and scans; the first
        // device whose MAC equals paramObj's macAddress stops the scan and is connected. After a
        // connection the secret is verified, and only that result stops the timeout and replies; a
        // failed connection just updates AppConfig.connected and leaves the reply to the timeout.
        AppLog.debug("开始连接。。。");
        BluetoothSealManager.close();
        stopTime = false;
        startTime();
        isScanOk = false;
        BluetoothSealManager.openBluetooth(ac, new BluetoothConnectionListener() {
            @Override
            public void bluetoothConnection(SealDevice sealDevice) {
                // The MAC is compared as given, unlike the fastble path, which strips colons from
                // scanned MACs first.
                if (sealDevice.getMac().equals(toBean.getParamObj().getMacAddress()) && !isScanOk) {
                    BluetoothSealManager.close();
                    isScanOk = true;
                    BluetoothSealManager.connect(ac, toBean.getParamObj().getMacAddress(), new ZyConnectionListener() {
                        @Override
                        public void connection(boolean deviceConnectedStatus) {
                            AppConfig.connected = deviceConnectedStatus;
                            if (deviceConnectedStatus) {
                                BluetoothSealManager.verifySecret(new SecretCheckListener() {
                                    @Override
                                    public void checkSecret(boolean verificationStatus, SealStatus sealStatus) {
                                        stopTime = true;
                                        if (verificationStatus) {
                                            //连接成功
                                            String[] ss = {JsBridgeUtil.buildJsResponse("0", "连接成功", "")};
                                            toUISend(wbView, toBean.getCallback(), ss);
                                        } else {
                                            //秘钥校验失败
                                            String[] ss = {JsBridgeUtil.buildJsResponse("1", "秘钥校验失败", "")};
                                            toUISend(wbView, toBean.getCallback(), ss);
                                        }
                                    }
                                });

                            }
                        }
                    });
                }
            }

            @Override
            public void connectionError(String errorMessage) {
                stopTime = true;
                String[] ss = {JsBridgeUtil.buildJsResponse("1", errorMessage, "")};
                JsBridgeUtil.callJs(wbView, toBean.getCallback(), ss);
            }
        });
    }

    public void searchBlue(JsToBean toBean, boolean isConnect) {
        // If a device from an earlier fastble connection is still connected, replies
        // already-connected and stops. Otherwise, on the UI thread, it resets flags, starts the
        // timeout and scans; isConnect false collects a device list, isConnect true connects to
        // the requested MAC.
        if (currenBleDevice != null) {
            BleManager.getInstance().init(ac.getApplication());
            if (BleManager.getInstance().isConnected(currenBleDevice)) {
                String[] ss = {JsBridgeUtil.buildJsResponse("0", "蓝牙已经连接", "")};
                AppLog.debug("蓝牙已经连接");
                toUISend(wbView, toBean.getCallback(), ss);
                return;
            }
        }
        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppLog.debug("searchBlue");
                stopTime = false;
                isScanning = true;
                startTime();
                dataBeans.clear();
                isScanOk = false;
                if (!isSearch) {
                    isSearch = true;
                    // One-time setup: scan filter on a single service UUID, one reconnect attempt
                    // after 5000 ms, 10 s connect timeout and 5 s operation timeout.
                    BleManager.getInstance().init(ac.getApplication());
                    BleScanRuleConfig.Builder builder = new BleScanRuleConfig.Builder();
                    //仅扫描指定服务 UUID 的设备
                    builder.setServiceUuids(new UUID[]{UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb")});
                    BleManager.getInstance().initScanRule(builder.build());
                    //1次 5秒
                    BleManager.getInstance().enableLog(true)
                            .setReConnectCount(1, 5000)
                            .setConnectOverTime(10000)
                            .setOperateTimeout(5000);
                }
                BleManager.getInstance().scan(new BleScanCallback() {
                    @Override
                    public void onScanStarted(boolean success) {
                    }

                    @Override
                    public void onLeScan(BleDevice device) {
                        super.onLeScan(device);
                    }

                    @Override
                    public void onScanning(BleDevice result) {
                        // The colon-free MAC serves as both name and id; for example
                        // "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
                        String deviceName = result.getMac();
                        deviceName = deviceName.replaceAll(":", "");
                        AppLog.debug("【找到设备】：" + deviceName + " mac:" + result.getMac());
                        if (!isConnect) {
                            // List mode: the first device stops the timeout. Devices keep being
                            // added while the scan runs, and the one reply, 3.2 s after the first
                            // device, includes everything collected by then; later devices get no
                            // further reply.
                            stopTime = true;
                            dataBeans.add(new AndroidToJsListBean.DataBean(deviceName, deviceName, ""));
                            if (isScanning) {
                                isScanning = false;
                                ac.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                String[] ss = {JsBridgeUtil.buildJsResponse("0", "success", dataBeans)};
                                                JsBridgeUtil.callJs(wbView, toBean.getCallback(), ss);
                                            }
                                        }, 3200);
                                    }
                                });
                            }
                        } else {
                            // Connect mode: paramObj's macAddress must be colon-free to match.
                            // isScanOk stops a repeated result for the same device from connecting
                            // again.
                            if (result.getMac().replaceAll(":", "").equals(toBean.getParamObj().getMacAddress()) && !isScanOk) {
                                BleManager.getInstance().cancelScan();
                                if (!BleManager.getInstance().isConnected(result)) {
                                    BleManager.getInstance().cancelScan();
                                    isScanOk = true;
                                    connQunjie(toBean, result);
                                }
                            }
                        }
                    }

                    @Override
                    public void onScanFinished(List<BleDevice> scanResultList) {
                    }
                });
            }
        });

    }

    public void notifyFilter() {
        // Subscribes to notifications on characteristic ffe1 of service ffe0 of the connected
        // device; once subscribed it sends "#IRDISABLE$" through unLockArea.
        BleManager.getInstance().notify(currenBleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", new BleNotifyCallback() {
            @Override
            public void onNotifySuccess() {
                unLockArea();
                AppLog.debug("onNotifySuccess");
            }

            @Override
            public void onNotifyFailure(BleException exception) {
                AppLog.debug("-----onIndicateFailure" + exception.toString());
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                if (data != null && data.length > 0) {
                    String text = new String(data);
                    AppLog.debug("------onDataResult：" + text);
                    // Battery replies arrive as text chunks. A chunk containing "sysstatu" is
                    // skipped, and one equal to the text gathered so far is not appended. When the
                    // buffer ends with "$", the digits between the last '=' and the last '$' are
                    // parsed; for example chunks "v=8" then "5$" build "v=85$" and report 85.
                    // Non-numeric text there throws NumberFormatException.
                    if (AppConfig.batteryRequested) {
                        if (!text.contains("sysstatu")) {
                            if (batper == "" || !batper.equals(text)) {
                                batper += text;
                                if (batper.endsWith("$")) {
                                    int endIndets = batper.lastIndexOf('$');
                                    int startIndexs = batper.lastIndexOf('=');
                                    int electricityInt = Integer.valueOf(batper.substring(startIndexs + 1, endIndets));
                                    AppLog.debug("----剩余电量：" + electricityInt);
                                    batper = "";
                                    AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean();
                                    dataBean.setElectricity("" + electricityInt);
                                    String[] ss = {
                                            JsBridgeUtil.buildJsResponse("0", "success", dataBean)
                                    };
                                    // Goes to the fixed getElectricityCallback function;
                                    // batteryRequested is then cleared so later notifications are
                                    // not parsed as battery data.
                                    JsBridgeUtil.callJs(wbView, "getElectricityCallback", ss);
                                    AppConfig.batteryRequested = false;
                                }
                            }
                        }
                    } else {
                        if (text.contains("SEALEND=")) {
                            //锁章 取章

                        } else if (data.equals("#sealoutsuccess$")) {
                        }
                    }
                }
            }
        });
    }

    public void unLockArea() {
        // Write outcome is only logged; no reply is sent.
        BleWriteUtils.write(currenBleDevice, "#IRDISABLE$", new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                AppLog.debug("发送解锁区域限制成功");
            }

            @Override
            public void onWriteFailure(BleException exception) {
                AppLog.debug("发送解锁区域数据失败");
            }
        });
    }

    private void outSeal(JsToBean toBean) {
        // ZGJ command 1; success replies to toBean's callback, failure uses the device's error
        // code as the reply code and its content as the message.
        AsyncTaskHelper.startDeviceCommand(1, new AsyncTaskHelper.ZgjResultCallback() {
            @Override
            public void getResult(boolean isOk, ZGJBean bleInfo) {
                if (isOk) {
                    JsBridgeUtil.callJs(wbView, toBean.getCallback(), JsBridgeUtil.buildJsResponse("0", "success", ""));
                } else {
                    sendCallback(bleInfo.getErrorCode(), bleInfo.getContent(), "");
                }
            }
        });
    }

    private void resetSeal(JsToBean toBean) {
        // Same as outSeal with ZGJ command 2.
        AsyncTaskHelper.startDeviceCommand(2, new AsyncTaskHelper.ZgjResultCallback() {
            @Override
            public void getResult(boolean isOk, ZGJBean bleInfo) {
                if (isOk) {
                    String[] ss = {JsBridgeUtil.buildJsResponse("0", "success", "")};
                    JsBridgeUtil.callJs(wbView, toBean.getCallback(), ss);
                } else {
                    sendCallback(bleInfo.getErrorCode(), bleInfo.getContent(), "");
                }
            }
        });
    }

    /**
     * 保存文件并且打开
     */
    public void openPEF(JsToBean toBean) {
        // Writes the file, then chooses a viewer from AppConfig.currentBean's file name rather
        // than toBean's: any name containing "doc", such as a.docx, goes to an external
        // Word-capable app, other names to PDFViewActivity with extra "pdfPath". A write failure
        // replies code "1" on viewFileCallback.
        AsyncTaskHelper.writePdf(toBean.getParamObj().getFile(),
                toBean.getParamObj().getFileName(),
                new FileResultCallback() {
                    @Override
                    public void getResult(final boolean isOk, String message) {
                        if (isOk) {
                            if (AppConfig.currentBean.getParamObj().getFileName().contains("doc")) {
                                if (isWordAppInstalled()) {
                                    // 设备已安装有Word应用程序，可以进行下一步操作
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                    File file = new File(message);
                                    // From API 24 a file URI cannot be handed to another app, so
                                    // the file is wrapped by the app's FileProvider authority and
                                    // read permission is granted; older versions pass the file URI
                                    // directly.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        intent.setDataAndType(FileProvider.getUriForFile(ac,
                                                ac.getPackageName() + ".fileprovider",
                                                file), "application/msword");
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    } else {
                                        intent.setDataAndType(Uri.fromFile(file), "application/msword");
                                    }
                                    ac.startActivity(intent);
                                } else {
                                    // 设备未安装Word应用程序，需要提示用户安装或执行其他操作
                                    ToastUtils.showCenteredToast(ac, "当前设备没有可打开的word软件");
                                    // With no app to open the file the user gets a toast and
                                    // JavaScript still receives success.
                                    sendCallbackMethods("0", "success", "", "viewFileCallback");
                                }
                            } else {
                                // The success reply is sent before the viewer starts.
                                sendCallbackMethods("0", "success", "", "viewFileCallback");
                                //直接打开
                                Intent paperIntent = new Intent();
                                paperIntent.setClass(ac, PDFViewActivity.class);
                                paperIntent.putExtra("pdfPath", message);
                                paperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                ac.startActivity(paperIntent);
                            }
                        } else {
                            sendCallbackMethods("1", message, "", "viewFileCallback");
                        }

                    }
                });
    }


    private boolean isWordAppInstalled() {
        // True when at least one installed activity handles ACTION_VIEW for the MS Word MIME type.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType("application/msword");
        PackageManager packageManager = ac.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);

        return list.size() > 0;
    }

    /**
     * 保存文件并且打开
     */
    private void viewPDFFile(JsToBean toBean) {
        // Requests storage permissions; on API 30 and later without all-files access it sends the
        // user to that settings screen with request code 2223 and returns without a reply. A
        // denial replies on viewFileCallback and opens the app settings.
        RxPermissions.getInstance(ac).request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                call((Boolean) o);
            }

            public void call(Boolean aBoolean) {
                if (aBoolean) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if (!Environment.isExternalStorageManager()) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                            intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                            ac.startActivityForResult(intent, 2223);
                            return;
                        }
                    }
                    openPEF(toBean);
                } else {
                    sendCallbackMethods("1", "用户未授权相关权限,请手动开启读写相关权限", "", "viewFileCallback");
                    AppSettings.openAppSettings(ac);
                }
            }
        });
    }

    private Activity getActivity() {
        // Returns the host activity typed as Activity.
        return ac;
    }

    public void getFile() {
        // Same permission flow as viewPDFFile, with request code 2222, ending in the DocActivity
        // picker. A denial replies code "1" and shows the re-authorize dialog, whose confirm
        // button calls getFile again.
        RxPermissions.getInstance(ac).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                call((Boolean) o);
            }

            public void call(Boolean aBoolean) {
                if (aBoolean) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if (!Environment.isExternalStorageManager()) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                            intent.setData(Uri.parse("package:" + ac.getPackageName()));
                            ac.startActivityForResult(intent, 2222);
                            return;
                        }
                    }
                    gotoDocActivity();
                } else {
                    sendCallback("1", "用户未授权相关权限", "");
                    showPermissionDialog();
                }
            }

        });
    }

    public void gotoDocActivity() {
        Intent intent = new Intent();
        intent.setClass(ac, DocActivity.class);
        // The chosen file comes back to the host activity under AppConfig.REQUEST_FILE_INFO.
        ac.startActivityForResult(intent, AppConfig.REQUEST_FILE_INFO);

    }

    @SuppressLint("CheckResult")
    private void toScan(final JsToBean toBean) {
        // Needs camera and storage-read permission. The scanned content is the scanner's third
        // argument; content containing "<aztYXDPCQrSign>" goes to the PC signing auth flow, whose
        // result goes to pushCertCallback, and other content is returned as both codeContent and
        // macAddress on the request's callback.
        PermissionHelper.requestPermissions(ac, new Action1() {
            @Override
            public void call(Object o) {
                call((Boolean) o);
            }

            public void call(Boolean aBoolean) {
                if (aBoolean) {
                    AZTScanningInterface.startScan(ac, new ScanResultCallback() {
                        @Override
                        public void onResult(boolean ok, String message, String errMsg) {
                            AppLog.debug("扫码内容：" + errMsg);
                            if (errMsg.contains("<aztYXDPCQrSign>")) {
                                SealAuthManager.getInstance().authCodeSignPc(ac, errMsg, new SealAuthManager.AuthCallback() {
                                    @Override
                                    public void onCallFail(String msg) {
                                        ToastUtils.showCenteredToast(ac, msg);
                                        AppLog.debug("扫码失败内容：" + msg);
                                        sendCallback("1", msg, "");
                                    }

                                    @Override
                                    public void onCallSuccess(AuthCodeData bean) {
                                        AppLog.debug("==========onCallSuccess=======:" + bean.getCertData());
                                        sendCallback("0", "success", bean, "pushCertCallback");
                                    }
                                });
                                return;
                            }
                            AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean();
                            dataBean.setCodeContent(errMsg);
                            dataBean.setMacAddress(errMsg);
                            sendCallback(toBean.getCallback(), JsBridgeUtil.buildJsResponse("0", "success", dataBean));
                        }

                    });
                } else {
                    // Permission failure replies with a status-only response and a toast.
                    sendCallback(toBean.getCallback(), JsBridgeUtil.buildStatusResponse("1", "权限获取异常"));
                    ToastUtil.show(ac, "禁止此权限无法使用相机影响此功能使用，请在设置中对本App开放权限");
                }
            }
        }, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);

    }

    /**
     * 获取图片
     */
    private void getPhoto(final JsToBean toBean, int type) {
        // Marks a photo pick as started and keeps the source type in cameraType (JSToNative passes
        // 0 camera, 1 album, 3 document); the activity handles permissions and picking and hands
        // back a ready reply string.
        AppLog.debug("=============getPhoto:" + type);
        AppConfig.photoStarted = true;
        cameraType = type;
        ac.checkPermissionAndPick(wbView, type, new BaseActivity.ResultCallback() {
            @Override
            public void onResult(String result) {
                JsBridgeUtil.callJs(wbView, AppConfig.currentBean.getCallback(), result);
            }

            @Override
            public void onCancel(String error) {
                sendCallback("1", error, "");
            }
        });
    }

    public int getTakePicNum() {
        return takePicNum;
    }

    /**
     * Callable from JavaScript directly. Uses the stored "ipConfig" preference, or the default URL
     * when that is empty, sets it as the global IP and passes the raw string to ipConfigCallback.
     */
    @JavascriptInterface
    public void getIpConfig() {
        String data = PrefsStore.getString(ac, "ipConfig");
        if (data.isEmpty()) {
            data = DefaultUrlProvider.getDefaultUrl();
        }
        IpHolder.setIp(data);
        JsBridgeUtil.callJs(wbView, "ipConfigCallback", data);
    }

    /**
     * Last source type given to getPhoto.
     */
    int cameraType = 0;

    private void getMutilCamera() {
        // Needs camera and storage permissions, then opens the front camera with the ID-card front
        // overlay under REQUEST_FRONT_PHOTO.
        RxPermissions.getInstance(ac).request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                call((Boolean) o);
            }

            public void call(Boolean aBoolean) {
                if (aBoolean) {
                    CameraFrontActivity.start(ac, AppConfig.REQUEST_FRONT_PHOTO, CameraFrontActivity.MongolianLayerType.IDCARD_POSITIVE);
                } else {
                    sendCallback("1", "用户未授权相关权限,请手动开启相关权限", "");
                }
            }

        });
    }

    private void setDefAds() {
        // Replies a fixed fallback address with fixed longitude and latitude on getGPSCallback,
        // used whenever a real location is not available.
        AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean(2, "湖南省长沙市岳麓区麓谷街道",
                "112.897255", "28.216263");
        sendCallbackMethods("0", "success", dataBean, "getGPSCallback");
    }

    //获取位置信息
    private void getLocation(JsToBean toBean) {
        // Detection device 2 without network skips the location request and answers with the
        // fallback. Otherwise a successful lookup is sent with longitude before latitude in the
        // DataBean constructor, and a failed one falls back too.
        if (AppSettings.detectionDevice == 2) {
            if (!NetworkUtil.isAvailable(ac)) {
                setDefAds();
                return;
            }
        }

        JSBean bean = this;
        LocationUtils.INSTANCE.requestLocation(ac, (latitude, longitude, address, ok) -> {
            if (ok) {
                AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean(2, address, String.valueOf(longitude), String.valueOf(latitude));
                bean.sendCallbackMethods("0", "获取地址成功", dataBean, "getGPSCallback");
            } else {
                bean.setDefAds();
            }
        });

    }

    public void startTimer() {
        // Replaces any running countdown with a new 10 s one whose finish sends the fallback
        // address; ticks do nothing.
        cancelTimer();
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(10000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    AppLog.debug("onFinish 倒计时结束");
                    setDefAds();
                }
            };
        }
        countDownTimer.start();
        AppLog.debug("CountDownTimer start");
    }

    public void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
            AppLog.debug("CountDownTimer cancel");
        }
    }

    //锁章
    private void lockDervice() {
        // Lock is routed by the request's family: ZGJ auto command 22, fastble write, or HLSD
        // reposition. The HLSD branch sleeps 3 s on the calling thread, which for a JSToNative
        // request is the WebView's JavaScript bridge thread, so other bridge calls wait; an
        // interrupt skips the reply. Other families get no reply.
        if (AppConfig.currentBean.isZGJAuto()) {
            lockZGJ();
        } else if (AppConfig.currentBean.isQunjie()) {
            lockQJIE();
        } else if (AppConfig.currentBean.isHLSD()) {
            try {
                Thread.sleep(3000);
                if (SealBleManager.getInstance().reposition()) {
                    sendCallback("0", "success", "");
                } else {
                    sendCallback("-1", "失败", "");
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void takeDervice() {
        // After 1 s writes "#C1GOS$" to the fastble device; success replies only for M3 devices,
        // failure replies code "1". The Handler uses the looper of the calling thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //取章
                BleWriteUtils.write(currenBleDevice, "#C1GOS$", new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        AppLog.debug("发送成功:" + HexUtils.bytesToHex(justWrite));
                        if (AppConfig.currentBean.getParamObj().getDeviceType().equals(SealTypes.typeQunjieM3)) {
                            String[] ss = {JsBridgeUtil.buildJsResponse("0", "取章成功", "")};
                            toUISend(wbView, AppConfig.currentBean.getCallback(), ss);
                        }
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Log.e(">>", exception.toString());
                        String[] ss = {JsBridgeUtil.buildJsResponse("1", "取章失败", "")};
                        toUISend(wbView, AppConfig.currentBean.getCallback(), ss);
                    }
                });
            }
        }, 1000);
    }

    private void lockZGJ() {

        // ZGJ command 22, replying lock success or failure on the current callback.
        AsyncTaskHelper.startDeviceCommand(22, new AsyncTaskHelper.ZgjResultCallback() {
            @Override
            public void getResult(boolean isOk, ZGJBean bleInfo) {
                String[] ss = {JsBridgeUtil.buildJsResponse(isOk ? "0" : "1", isOk ? "锁章成功" : "锁章失败", "")};
                toUISend(wbView, AppConfig.currentBean.getCallback(), ss);
            }
        });


    }

    private void toUISend(WebView wbView, String JsName, String... msg) {
        // WebView methods must be called on the UI thread, so the JavaScript call is posted there;
        // every msg string is passed on as an argument.
        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JsBridgeUtil.callJs(wbView, JsName, msg);
            }
        });

    }


    /**
     * 显示权限提示窗
     */
    public void showPermissionDialog() {
        // Dismisses an earlier dialog first so only one is on screen.
        if (permissionDialog != null) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
        permissionDialog = new AlertDialog.Builder(ac)
                .setTitle("提示")
                .setMessage("权限未打开，请重新授权")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        getFile();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .create();
        permissionDialog.show();
    }

    // 60 秒内未被停止则通知搜索超时
    public void startTime() {
        // Background counter: checks stopTime about once a second and, on reaching 60 without it,
        // posts SCAN_fail to mHandler. Example: stopTime set at 30 s ends the loop at its next
        // check with no message. An interrupted sleep is logged and that second is not counted.
        // Each call starts its own thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                int i = 0;
                while (i <= 60 && !stopTime) {
                    try {
                        if (i == 60) {
                            Message message = new Message();
                            message.what = SCAN_fail;
                            mHandler.sendMessage(message);
                            break;
                        }
                        Thread.sleep(1000);
                        i++;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }


    public void toQunJiePutong() {
        // Writes "#C0ULK=1$" to the fastble device and replies take-out success or failure on the
        // current callback.
        BleWriteUtils.write(currenBleDevice, "#C0ULK=1$", new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                AppLog.debug("发送盖章成功");
                String[] ss = {JsBridgeUtil.buildJsResponse("0", "取章成功", "")};
                toUISend(wbView, AppConfig.currentBean.getCallback(), ss);
            }

            @Override
            public void onWriteFailure(BleException exception) {
                AppLog.debug("发送盖章失败");
                String[] ss = {JsBridgeUtil.buildJsResponse("1", "取章失败", "")};
                toUISend(wbView, AppConfig.currentBean.getCallback(), ss);
            }
        });
    }

    /**
     * Stamp mode taken from the last fastble onSeal request, 1 when the request leaves it out.
     */
    private int onSealType = 1;
    /**
     * Gate for initUpdate; set by the appVersionCheck and updateLatestApp requests.
     */
    private boolean checkVersion = false;

    //触发盖章
    private void onSeal(JsToBean toBean) {
        // isClick throttles at 600 ms; a rejected tap broadcasts a do-not-repeat message instead
        // of a JavaScript reply. Requests of no listed family do nothing.
        if (isClick()) {
            if (AppConfig.qunjie) {
                toQunJiePutong();
                onSealType = toBean.getParamObj().getOnSealType() == null ? 1 : toBean.getParamObj().getOnSealType();
            } else if (toBean.isZGJ()) {
                isAuto = toBean.isZGJAuto();
                toSeal();
            } else if (toBean.isHLSD()) {
                toSealHdsd();
            }
        } else {
            sendZGJBroadcastReceiver("请勿重复点击");
        }
    }

    private void toTakePhoto() {
    }

    /**
     * Set from the latest ZGJ onSeal request and read by toSeal to choose the auto path.
     */
    public boolean isAuto = false;
    /**
     * Stamp delay for the auto path; values of 0 or less are replaced in toSeal.
     */
    public int qifengSignTime = 1;

    private void toSeal() {
        if (isAuto) {
            // Example: qifengSignTime 2 sets a delay of 2, while 0 or -1 set 4. Command 23
            // follows, and only a failure is broadcast.
            int time = qifengSignTime <= 0 ? 4 : qifengSignTime;
            AsyncTaskHelper.setStampDelay(time);
            AsyncTaskHelper.startDeviceCommand(23, new AsyncTaskHelper.ZgjResultCallback() {
                @Override
                public void getResult(boolean isOk, ZGJBean bleInfo) {
                    AppLog.debug(isOk ? "解锁成功" : "解锁失败");
                    if (isOk) {
                        ac.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });

                    } else {
                        sendZGJBroadcastReceiver("解锁失败，超时时间设置异常");
                    }
                }
            });
        } else {
            toSealAuto();
        }
    }

    private void toSealAuto() {
        // Non-auto ZGJ: command 4; the device content is broadcast either way and also toasted on
        // failure.
        AsyncTaskHelper.startDeviceCommand(4, new AsyncTaskHelper.ZgjResultCallback() {
            @Override
            public void getResult(boolean isOk, ZGJBean bleInfo) {
                sendZGJBroadcastReceiver(bleInfo.getContent());
                if (isOk) {
                    toTakePhoto();
                } else {
                    ToastUtil.show(ac, bleInfo.getContent());
                }
            }
        });
    }

    //盖章成功
    private void sealSucess() {
        sendZGJBroadcastReceiver("盖章成功");
    }

    private void toSealHdsd() {
        // doSeal runs on a new thread; only success is broadcast, a failure sends nothing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (SealBleManager.getInstance().doSeal()) {
                    sealSucess();
                }
            }
        }).start();
    }

    private void onChanageApp() {
        // Stores the requested launch type and replies code "0" with success.
        AppSettings.launchAppType = AppConfig.currentBean.getParamObj().getLaunchAppType();
        sendCallback(0);
    }

    private void openPay() {
        // Hands the order info to the host activity's payment method; no reply is sent here.
        ac.weChatPay(AppConfig.currentBean.getParamObj().getPayOrderInfo());
    }

    private void initTypeAll() {
        // Runs before every dispatch, so the sealType and the qunjie and shuZi flags follow the
        // newest request; callbacks still running from an earlier request then see the new values.
        AppConfig.sealType = SealTypes.getSealType(ac);
        if (AppConfig.currentBean != null) {
            AppConfig.qunjie = AppConfig.currentBean.isQunjie();
        }
        if (AppConfig.currentBean != null) {
            AppConfig.shuZi = AppConfig.currentBean.isShuZi();
        }
    }

    private void zgjControl(JsToBean toBean, int type) {
        // ZGJ and HLSD control: once Bluetooth permission is granted it fires the enable request
        // without waiting and then dispatches on type; a denial replies code "1" and stops.
        AppLog.debug("===============zgjControl================：" + type);
        RxPermissions.getInstance(ac).request(PermissionConfig.getBluetoothPermission()).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                call((Boolean) o);
            }

            public void call(Boolean aBoolean) {
                if (aBoolean) {
                    Intent intentOpen = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    ac.startActivityForResult(intentOpen, AppConfig.enableBtRequestCode);
                } else {
                    sendCallback("1", "蓝牙或音视频相关权限未开启", "");
                    return;
                }
                switch (type) {
                    case -1://断开蓝牙
                        if (toBean.isHLSD()) {
                            SealBleManager.getInstance().close();
                            String[] ss = {JsBridgeUtil.buildJsResponse("0", "success", "")};
                            JsBridgeUtil.callJs(wbView, toBean.getCallback(), ss);
                        } else {
                            closeZGJBle(toBean);
                        }
                        break;
                    case 0://连接蓝牙
                        // Connect: on success initSealDevice registers the stamp-event listener
                        // before the reply.
                        AppConfig.macAddress = toBean.getParamObj().getMacAddress();
                        AsyncTaskHelper.startDeviceCommand(0, new AsyncTaskHelper.ZgjResultCallback() {
                            @Override
                            public void getResult(boolean isOk, ZGJBean bleInfo) {
                                if (isOk) {
                                    AppConfig.connected = isOk;
                                    initSealDevice();
                                    String[] ss = {JsBridgeUtil.buildJsResponse("0", "success", "")};
                                    JsBridgeUtil.callJs(wbView, toBean.getCallback(), ss);
                                } else {
                                    sendCallback(bleInfo.getErrorCode(), bleInfo.getContent(), "");
                                }
                            }
                        });
                        break;
                    case 1://拉出
                        outSeal(toBean);
                        break;
                    case 2://缩回
                        resetSeal(toBean);
                        break;
                    case 3://盖章
                        // HLSD stamping runs on a new thread; other families use command 23 in
                        // auto mode and 3 otherwise.
                        if (toBean.isHLSD()) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if (SealBleManager.getInstance().doSeal()) {
                                        sendCallback("0", "success", "");
                                    } else {
                                        sendCallback("-1", "失败", "");
                                    }
                                }
                            }).start();
                        } else {
                            AsyncTaskHelper.startDeviceCommand(toBean.isZGJAuto() ? 23 : 3, new AsyncTaskHelper.ZgjResultCallback() {
                                @Override
                                public void getResult(boolean isOk, ZGJBean bleInfo) {
                                    if (isOk) {
                                        String[] ss = {JsBridgeUtil.buildJsResponse("0", "success", "")};
                                        JsBridgeUtil.callJs(wbView, toBean.getCallback(), ss);
                                    } else {
                                        sendCallback(bleInfo.getErrorCode(), bleInfo.getContent(), "");
                                    }
                                }
                            });
                        }
                        break;
                    case 4://盖章拍照
                        // Stamp with photo: the ZGJ camera screen under REQUEST_STAMP.
                        boolean auto = toBean.isZGJAuto();
                        CameraZgjActivity.launch(ac, auto, AppConfig.REQUEST_STAMP);
                        break;
                    case 5://修改章名
                        if (toBean.isHLSD()) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if (SealBleManager.getInstance().setSealName(AppConfig.currentBean.getParamObj().getSealName())) {
                                        sendCallback("0", "success", "");
                                    } else {
                                        sendCallback("-1", "失败", "");
                                    }
                                }
                            }).start();
                        } else {
                            AsyncTaskHelper.startDeviceCommand(5, new AsyncTaskHelper.ZgjResultCallback() {
                                @Override
                                public void getResult(boolean isOk, ZGJBean bleInfo) {
                                    if (isOk) {
                                        String[] ss = {JsBridgeUtil.buildJsResponse("0", "success", "")};
                                        JsBridgeUtil.callJs(wbView, toBean.getCallback(), ss);
                                    } else {
                                        sendCallback(bleInfo.getErrorCode(), bleInfo.getContent(), "");
                                    }
                                }
                            });
                        }
                        break;
                    case 6://一体盖章
                        AppLog.debug(toBean.getParamObj().getDevice_serialNumber());
                        CameraAutoPlatformActivity.launch(ac, toBean.isZGJAuto(), AppConfig.REQUEST_STAMP_PLATFORM);
                        break;
                    case 9:
                    case 10:
                        // Types 9 and 10 send commands 19 and 20.
                        AsyncTaskHelper.startDeviceCommand(type == 9 ? 19 : 20, new AsyncTaskHelper.ZgjResultCallback() {
                            @Override
                            public void getResult(boolean isOk, ZGJBean bleInfo) {
                                if (isOk) {
                                    String[] ss = {JsBridgeUtil.buildJsResponse("0", "success", "")};
                                    JsBridgeUtil.callJs(wbView, toBean.getCallback(), ss);
                                } else {
                                    sendCallback(bleInfo.getErrorCode(), bleInfo.getContent(), "");
                                }
                            }
                        });
                        break;
                    // These types send no reply.
                    case 8:
                    case 11:
                    case 12:
                        break;
                    default:
                        // Any unlisted type replies code "1" with the permission-denied text.
                        sendCallback("1", "用户未授权相关权限", "");
                        break;

                }
            }
        });

    }

    public void initUpdate() {
        // Does nothing until checkVersion is set. On a successful call the parsed result is kept
        // in up: code "0" with version "1" pushes the message, URL and new version to
        // appVersionCheckCallback, code "0" otherwise reports already-latest, and any other code
        // replies "-1" with msg decoded from Base64 as GBK. A failed call sends no reply.
        if (!checkVersion) {
            return;
        }
        AppLog.debug("============initUpdate===============");
        AsyncTaskHelper.transferData("https://api.sealapp.example/checkAuthAndCheckUpgrade", UpdateUtil.getUpdateInfo(ac), new FileResultCallback() {
            @Override
            public void getResult(boolean isOk, String result) {
                if (isOk) {
                    up = UpdateUtil.parsingUpdateData(result);
                    if (up.code.equals("0")) {//没有error
                        if (up.version.equals("1")) {
                            wbView.post(new Runnable() {
                                @Override
                                public void run() {
                                    AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean();
                                    dataBean.setVersionMessage(up.versionMessage);
                                    dataBean.setUpdateUrl(up.versionUrl1);
                                    dataBean.setUpdateVersion(up.getNewVersion());
                                    String[] ss = {JsBridgeUtil.buildJsResponse("0", "success", dataBean)};
                                    JsBridgeUtil.callJs(wbView, "appVersionCheckCallback", ss);
                                }
                            });

                        } else {
                            sendCallbackMethods("0", "当前已是最新版本", "", "appVersionCheckCallback");
                        }
                    } else {
                        //提示错误
                        sendCallback("-1", Base64Utils.decodeBase64Gbk(up.msg), "");
                    }
                }
            }
        });
    }


    /**
     * Last parsed update result; read later by the runnable posted from initUpdate.
     */
    private UpdateBean up = null;

    private void sendAppInitInfo() throws IOException {
        // Collects app and device info; the device id fills both deviceId and the serial number,
        // cid is added only when non-empty, deviceType is "1", and the result goes to
        // appInitInfoCallBack.
        AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean();
        dataBean.setVersion_number(AppVersionUtil.getVersionName(ac));
        dataBean.setDeviceId(DeviceIdUtils.INSTANCE.getDeviceId(ac));
        dataBean.setDeviceName(AppVersionUtil.getDeviceName());
        dataBean.setOsVersion(AppVersionUtil.getOsVersion());
        dataBean.setDetectionDevice(AppSettings.detectionDevice + "");
        dataBean.setAppName(ac.getString(R.string.app_name));
        dataBean.setDeviceModelName(AppVersionUtil.getDeviceModel());
        dataBean.setAppBundId(AppSettings.appBundleId);
        AppLog.debug("====================BaseData.cid===============：" + com.fenmevo.wisdomseal.data.BaseData.cid);
        if (!TextUtil2.isAnyEmpty(com.fenmevo.wisdomseal.data.BaseData.cid)) {
            dataBean.setCid(com.fenmevo.wisdomseal.data.BaseData.cid);
        }
        dataBean.setDevice_serialNumber(DeviceIdUtils.INSTANCE.getDeviceId(ac));
        dataBean.setDeviceType("1");
        sendCallbackMethods("0", "success", dataBean, "appInitInfoCallBack");
    }

    //获取app初始化信息
    public void getAppInitInfo() throws IOException {
        // Closes the activity's permission dialog before sending the info.
        ac.dismissPermissionDialog();
        sendAppInitInfo();
    }

    public void gotoAuth(JsToBean toBean) {
        // Seal authorization; failure is toasted and replied with code "1", success goes to
        // pushCertCallback.
        SealAuthManager.getInstance().chooseSealAuth(ac, toBean.getParamObj(), new SealAuthManager.AuthCallback() {
            @Override
            public void onCallFail(String msg) {
                ToastUtils.showCenteredToast(ac, msg);
                sendCallback("1", msg, "");
            }

            @Override
            public void onCallSuccess(AuthCodeData bean) {
                AppLog.debug("==========onCallSuccess=======:" + bean.getCertData());
                sendCallback("0", "success", bean, "pushCertCallback");
            }
        });
    }

    private void yxd(String action) {
        // Only "checkDeviceKeyIsExist" is handled; any other action does nothing.
        switch (action) {
            case "checkDeviceKeyIsExist":
                checkDeviceKeyIsExist();
                break;
        }
    }

    /**
     * Armed by handBack and disarmed by an accepted auto-location event, so autoLoction acts only
     * after a handBack.
     */
    private boolean isHandBack = false;

    /**
     * Entry point for JavaScript, invoked on the WebView's bridge thread rather than the UI
     * thread, which is why replies are posted. JSON that parses to null is ignored without a
     * reply. currentBean is replaced first, so pending replies from earlier requests that read its
     * callback go to this request's callback.
     */
    @JavascriptInterface
    public void JSToNative(String content) throws IOException {
        DebugLog.log(">>", "JSToNative:" + content);
        JsToBean jf = (JsToBean) JsonUtil.getInstance().fromJson(content, JsToBean.class);
        if (jf == null) {
            return;
        }
        AppConfig.currentBean = jf;
        initTypeAll();
        // A null method name makes the String switch throw NullPointerException.
        switch (jf.getMethods()) {
            case "scan":
                toScan(jf);
                break;
            case "onSeal":
                onSeal(jf);
                break;
            case "bluetoothLink":
                getBlue(jf, 1);//连接
                break;
            case "bluetoothStopSearch":

                getBlue(jf, -1);//停止搜索
                break;
            case "bluetoothSearch":
                getBlue(jf, 0);//搜索蓝牙
                break;
            case "getAlbum":
                getPhoto(jf, 1);
                break;
            case "getCamera":
                getPhoto(jf, 0);
                break;
            case "documentPhoto":
                getPhoto(jf, 3);
                break;
            case "pickupPhotography":
                // Detection device 1 and 2 open different pickup cameras; other values do nothing.
                if (AppSettings.detectionDevice == 1) {
                    CameraAddPhotoActivity.start(ac, AppConfig.REQUEST_PICKUP_PHOTO);
                } else if (AppSettings.detectionDevice == 2) {
                    CameraAutoPlatformAddActivity.start(ac, AppConfig.REQUEST_PICKUP_PHOTO);
                }

                break;
            case "getMutilCamera":
                getMutilCamera();
                break;
            case "viewFile":
                viewPDFFile(jf);
                break;
            case "getGPS":
                // Shares startTime with isClick and getBlue, so recent seal taps also throttle
                // this.
                long nowTime = System.currentTimeMillis();
                if (nowTime - startTime >= 2000) {
                    startTime = nowTime;
                    getLocation(jf);
                } else {
                    sendCallback("1", "请勿频繁操作", "");
                }

                break;
            case "takePhoto":
                // Starting a new photo session resets the multi-photo counter.
                takePicNum = 0;
                MyCameraXActivity.startCameraWithParam(ac, jf.getParamObj());
                break;
            case "sealAndPhoto":
                getBlue(jf, 3);
                break;
            case "authLoginApp":
                // An empty appId replies and ends the whole request; the login result string is
                // sent as data.
                if (StringUtil.isEmpty(jf.getParamObj().getAppId())) {
                    ToastUtils.showCenteredToast(ac, "appId为空");
                    sendCallback("0", "error", "appID为空");
                    return;
                }
                LoginManager.login(ac, jf, new LoginManager.LoginResultCallback() {
                    @Override
                    public void onRes(String res) {
                        sendCallback("1", "success", res);
                    }
                });
                break;
            case "updateLatestApp"://版本更新,有就更新
                // Starts a download only when SealTypes.enabled and the request carries an update
                // URL, and records whether the update prompt was shown.
                checkVersion = true;
                if (SealTypes.enabled) {
                    String updateUrl = AppConfig.currentBean.getParamObj().getUpdateUrl();
                    if (!TextUtil.isEmpty(updateUrl)) {
                        AppUpdater.startDownload(ac, updateUrl);
                        PrefsStore.setUpdateShow(ac, true);
                    } else {
                        PrefsStore.setUpdateShow(ac, false);
                    }
                }
                break;
            case "disconnectBluetooth"://断开所有蓝牙
                closeBLES(jf);
                break;
            case "checkBleConnectStatus"://检查
                checkBLS(jf);
                break;
            case "linkLefty":
                zgjControl(jf, 0);
                break;
            case "modifySealName"://点击修改章名
                zgjControl(jf, 5);
                break;
            case "disconnectLefty"://关闭蓝牙
                zgjControl(jf, -1);
                break;
            case "autoPlatform":
            case "platform":
                zgjControl(jf, 6);
                break;
            case "authCodeSign":
                RxPermissions.getInstance(ac).request(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        call((Boolean) o);
                    }

                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                if (!Environment.isExternalStorageManager()) {
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                    intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                                    ac.startActivityForResult(intent, 23);
                                    return;
                                }
                            }
                            gotoAuth(jf);
                        } else {
                            sendCallback("1", "请允许网络权限", null, "authCodeSignCallback");
                            AppSettings.openAppSettings(ac);
                        }
                    }
                });
                break;
            case "setGesture"://设置九宫格
                RxPermissions.getInstance(ac).request(Manifest.permission.READ_PHONE_STATE

                ).subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        call((Boolean) o);
                    }

                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            Intent intent = new Intent();
                            intent.setClass(ac, LockSetupActivity.class);
                            ac.startActivityForResult(intent, AppConfig.REQUEST_GESTURE);
                        } else {
                            sendCallback("1", "未授权相关权限", "");
                        }
                    }

                });
                break;
            case "uninstallSeal"://取章
                takeDervice();
                break;
            case "testStamp"://
                zgjControl(jf, 3);
                break;
            case "unlockPrint"://点击解锁印章
                getBlue(jf, 2);
                break;
            case "stamp"://点击盖章
                zgjControl(jf, 4);
                break;
            case "getElectricity":
                getBatval();
                break;
            case "SDKLicense":
                boolean isWifi = NetworkUtil.isWifi(ac);
                boolean isIntenet = NetworkUtil.isAvailable(ac);
                AppLog.debug("===========isWifi：" + isWifi);
                AppLog.debug("===========isIntenet：" + isIntenet);
                // Copies family switches from the request; network state is only logged and no
                // reply is sent.
                AppConfig.whiteCrane = jf.getParamObj().getWhiteCrane();
                AppConfig.lefty = jf.getParamObj().getLefty();
                AppConfig.zhiyin = jf.getParamObj().getZhiyin();
                break;
            case "getDeviceInformation"://页面获取版本号和设备码
                AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean();
                dataBean.setVersion_number(AppVersionUtil.getVersionName(ac));
                dataBean.setDevice_serialNumber(DeviceIdUtils.INSTANCE.getDeviceId(ac));
                sendCallback("0", "success", dataBean);
                break;
            case "appInitInfo"://APP初始化信息获取
                isAppInfo = true;
                sendAppInitInfo();
                break;
            case "checkPermissions"://
                // Only replies while isPermiss is false.
                if (!isPermiss) {
                    String[] ss = {JsBridgeUtil.buildJsResponse("0", "成功授权", "")};
                    JsBridgeUtil.callJs(wbView, AppConfig.currentBean.getCallback(), ss);
                }

                break;
            case "getFile":
                getFile();
                break;
            case "stretchSealMode": //展出模式
                zgjControl(jf, 1);
                break;
            case "anastoleSealMode": //缩回模式
                zgjControl(jf, 2);
                break;
            case "lockSeal": //锁章指令
                lockDervice();
                break;
            case "detectionDevice":
                sendCallbackMethods("0", "success", "" + AppSettings.detectionDevice, "detectionDeviceCallback");
                break;
            case "remoteResult"://远程签字回调
                Intent remoteResultIntent = new Intent();
                remoteResultIntent.setAction(AppConfig.ACTION_SIGN);
                // The result is prefixed with "1"; for example "ok" is sent as "1ok".
                remoteResultIntent.putExtra("ZGJ_function_sign_flag", "1" + jf.getParamObj().getResult());
                ac.sendBroadcast(remoteResultIntent);
                break;
            case "updateSealCount":
                Intent intent = new Intent();
                intent.setAction(AppConfig.ACTION_SIGN);
                intent.putExtra("ZGJ_function_sign_flag", jf.getParamObj().getSuccess());
                ac.sendBroadcast(intent);
                break;
            case "goBackSetting"://关闭h5页面,返回到设置页面
                ac.finish();
                break;
            case "successLogin": //h5登录成功调用
                Intent loginIntent = new Intent();
                loginIntent.setAction(AppConfig.ACTION_TO_LOCK);
                loginIntent.putExtra("other_type", 0);
                loginIntent.putExtra("flag", true);
                ac.sendBroadcast(loginIntent);
                break;
            case "isNetworkConnected"://判断网络
                // Replies "1" when connected and "2" otherwise.
                sendCallback("0", "success", NetworkUtil.isConnected(ac) ? "1" : "2");
                break;
            case "launchMiniProgram":
                ac.launchMiniProgram(jf.getParamObj().getUserName(), jf.getParamObj().getPath(), jf.getParamObj().getMiniProgramType());
                break;
            case "setStatusBarColor":
                // Changes the status bar only when a non-empty color is given.
                if (AppConfig.currentBean.getParamObj() != null && !TextUtil.isEmpty(AppConfig.currentBean.getParamObj().getColor())) {
                    AppConfig.currentBean.getParamObj().getAlpha();
                    String color = AppConfig.currentBean.getParamObj().getColor();
                    ac.setStatusBarColor(color);
                }

                break;
            case "launchAppType"://改变App启动方式
                onChanageApp();
                break;
            case "getPay":
                openPay();
                break;
            case "imgUploadResult": //图片是否多张
                AppLog.info("state = " + jf.getParamObj().getState());
                // State "1" counts one more photo; the callback is then forced to
                // takePhotoCallback, so later replies that read currentBean's callback go there.
                if (jf.getParamObj().getState().equals("1")) {  // 多张
                    takePicNum++;
                }
                AppConfig.currentBean.setCallback("takePhotoCallback");
                isUploadImage = false;
                break;
            case "appVersionCheck":
                checkVersion = true;
                if (SealTypes.enabled) {
                    initUpdate();
                }
                break;
            case "storage":
                // This local type shadows the type field inside this case; an empty type sends no
                // reply.
                String type = jf.getParamObj().getType();
                if (StringUtil.isEmpty(type)) {
                    break;
                }
                switch (type) {
                    case "1":
                        PrefsStore.putString(ac, jf.getParamObj().getKey(), jf.getParamObj().getValue());
                        AndroidToJsListBean.DataBean dataBean1 = new AndroidToJsListBean.DataBean();
                        dataBean1.setKey(jf.getParamObj().getKey());
                        dataBean1.setType(type);
                        // Saving "ipConfig" with a value also updates the global IP at once.
                        if (jf.getParamObj().getKey().equals("ipConfig") && !StringUtil.isEmpty(jf.getParamObj().getValue())) {
                            //在SP保存后实时更新全局IP
                            IpHolder.setIp(jf.getParamObj().getValue());
                        }
                        sendCallbackMethods("0", "success", dataBean1, "storageCallback");
                        break;
                    case "2":
                        String value = PrefsStore.getString(ac, jf.getParamObj().getKey());
                        AndroidToJsListBean.DataBean dataBean2 = new AndroidToJsListBean.DataBean();
                        dataBean2.setKey(jf.getParamObj().getKey());
                        dataBean2.setType(type);
                        dataBean2.setValue(value);
                        sendCallbackMethods("0", "success", dataBean2, "storageCallback");
                        break;
                    case "3":
                        String version = AppVersionUtil.getVersionName(ac);
                        AndroidToJsListBean.DataBean dataBean3 = new AndroidToJsListBean.DataBean();
                        dataBean3.setType("3");
                        dataBean3.setVersion_number(version);
                        sendCallbackMethods("0", "success", dataBean3, "storageCallback");
                        break;
                    default:
                        break;
                }
                break;
            case "getGeTuiCid":
                if (!TextUtil.isEmpty(com.fenmevo.wisdomseal.data.BaseData.cid)) {
                    AndroidToJsListBean.DataBean beand = new AndroidToJsListBean.DataBean();
                    beand.setCid(com.fenmevo.wisdomseal.data.BaseData.cid);
                    // No reply when cid is empty.
                    sendCallbackMethods("0", "success", beand);
                }
                break;
            case "serviceConfig":
                // The success reply is queued before the device list opens.
                sendCallback("0", "成功", "");
                ac.openDeviceList();
                break;
            case "stopBatchSigning":
                AppConfig.stopBatch = jf.getParamObj().isStopBatch;
                break;
            case "setFallback":
                AppConfig.fallback = jf.getParamObj().isFallback();
                break;
            default:
                break;
        }
    }

    private void initSealDevice() {

        // Registers the stamp-event listener: handBack arms isHandBack, and the next autoLoction
        // whose content is "01" either runs aotoZgj when status is "1" (disarming) or broadcasts
        // an illegal stamp otherwise (staying armed). Other events are ignored.
        TTCBLEManage.getInstance().setUseSealListen(new UseSealListen() {
            @Override
            public void autoLoction(String s) {
                AppLog.debug("autoLoction：" + s);
                if (isHandBack) {
                    // Null results and other content values are ignored and the flag stays armed.
                    ZGJBean bean = JSON.parseObject(s, ZGJBean.class);
                    if (bean != null && TextUtils.equals(bean.getContent(), "01")) {
                        if (TextUtils.equals(bean.getStatus(), "1")) {
                            isHandBack = false;
                            aotoZgj();
                        } else {
                            feifaZgj();
                        }
                    }
                }

            }

            @Override
            public void handBack(int i, String s) {
                AppLog.debug("盖章：handBack:" + i + " " + s);
                isHandBack = true;
            }

            @Override
            public void automaticStatic(String s) {

            }

            @Override
            public void sealIllegalUse(String s) {

            }

            @Override
            public void automaticMove(String s) {

            }

            @Override
            public void tiltGive(String s) {

            }

            @Override
            public void autoStamp(String s) {

            }
        });
    }

    private void feifaZgj() {
        // Like sendZGJBroadcastReceiver but with ZGJ_flag false, a fixed illegal-stamp message and
        // no callback name.
        AppLog.debug("===feifaZgj====");
        Intent intent = new Intent();
        intent.setAction(AppConfig.ACTION_ZGJ);
        intent.putExtra("ZGJ_flag", false);
        intent.putExtra("ZGJ_flag_type", 0);
        intent.putExtra("ZGJ_flag_mesaage", "非法盖章");
        ac.sendBroadcast(intent);
    }

    private <T> void sendCallback(String code, String msg, T data, String callback) {
        // Generic data with an explicit callback name, posted to the WebView's thread.
        wbView.post(new Runnable() {
            @Override
            public void run() {
                String[] ss = {JsBridgeUtil.buildJsResponse(code, msg, data)};
                JsBridgeUtil.callJs(wbView, callback, ss);
            }
        });
    }

    public void sendCallback(String code, String msg, String data) {
        // Target callback is read from AppConfig.currentBean when the runnable runs, not when this
        // is called.
        wbView.post(new Runnable() {
            @Override
            public void run() {
                String[] ss = {JsBridgeUtil.buildJsResponse(code, msg, data)};
                JsBridgeUtil.callJs(wbView, AppConfig.currentBean.getCallback(), ss);
            }
        });
    }

    private void sendCallback(int number) {
        // Code is the number as text; 0 is sent with success, anything else with error, and data
        // is null.
        wbView.post(new Runnable() {
            @Override
            public void run() {
                String[] ss = {JsBridgeUtil.buildJsResponse(number + "", number == 0 ? "success" : "error", null)};
                JsBridgeUtil.callJs(wbView, AppConfig.currentBean.getCallback(), ss);
            }
        });
    }

    private void sendCallback(int number, String message) {
        // Like sendCallback(int) but with a caller message.
        wbView.post(new Runnable() {
            @Override
            public void run() {
                String[] ss = {JsBridgeUtil.buildJsResponse(number + "", message, null)};
                JsBridgeUtil.callJs(wbView, AppConfig.currentBean.getCallback(), ss);
            }
        });
    }

    private void sendCallback(String code, String msg, AndroidToJsListBean.DataBean data) {
        // DataBean reply to the current request's callback.
        wbView.post(new Runnable() {
            @Override
            public void run() {
                String[] ss = {JsBridgeUtil.buildJsResponse(code, msg, data)};
                JsBridgeUtil.callJs(wbView, AppConfig.currentBean.getCallback(), ss);
            }
        });

    }

    private void sendCallbackMethods(String code, String msg, AndroidToJsListBean.DataBean data, String callback) {
        // DataBean reply to an explicit callback name.
        wbView.post(new Runnable() {
            @Override
            public void run() {
                String[] ss = {JsBridgeUtil.buildJsResponse(code, msg, data)};
                JsBridgeUtil.callJs(wbView, callback, ss);
            }
        });

    }

    private void sendCallback(String callback, String ss) {
        // Payload is already a built reply string and is passed unchanged.
        wbView.post(new Runnable() {
            @Override
            public void run() {
                JsBridgeUtil.callJs(wbView, callback, ss);
            }
        });

    }


    private void sendCallbackMethods(String code, String msg, AndroidToJsListBean.DataBean data) {
        // DataBean reply to the current callback, resolved when the runnable runs.
        wbView.post(new Runnable() {
            @Override
            public void run() {
                String[] ss = {JsBridgeUtil.buildJsResponse(code, msg, data)};
                JsBridgeUtil.callJs(wbView, AppConfig.currentBean.getCallback(), ss);
            }
        });

    }

    //关闭蓝牙
    private void closeBLES(JsToBean toBean) {
        // Clears AppConfig.connected before any disconnect completes; the fastble path also
        // releases LocationUtils, ZGJ and HLSD use their own close paths, and the rest disconnect
        // BluetoothSealManager.
        AppLog.debug("========断开连接========");
        AppConfig.connected = false;
        if (AppConfig.qunjie) {
            LocationUtils.INSTANCE.release();
            BleManager.getInstance().disconnectAllDevice();
        } else {
            if (toBean.isZGJ()) {
                closeZGJBle(toBean);
            } else {
                if (toBean.isHLSD()) {
                    closeHLSD();
                } else {
                    BluetoothSealManager.disconnect();
                }
            }

        }
    }
}
