/*
 * Drives one Bluetooth LE seal device through the fastble BleManager as a shared singleton.
 * connection() stores the target address, configures BleManager once, starts a 15-second timeout
 * and begins a scan. The scan callback connects to the matching device, and a successful connect
 * registers notifyFilter to parse the device's text frames. A battery frame then starts goTask,
 * which reads the RequestConfiger flags and writes unlock or seal-type commands. Results go to the
 * BLERallBack listener and to Common.postEventBus, and the scan flags are reset on each
 * connection() call.
 */
package com.fenmevo.wisdomseal.qunjie;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenmevo.wisdomseal.data.RequestConfiger;
import com.fenmevo.wisdomseal.livedata.Common;
import com.fenmevo.wisdomseal.manager.imp.BLERallBack;
import com.fenmevo.wisdomseal.utils.AppLog;
import com.fenmevo.wisdomseal.utils.HexUtils;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.callback.call.BleNotifyDataCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.List;

public class QunJieManager implements BLEListener {
    /**
     * Created lazily in getInstance and kept for the life of the process, so all fields below are
     * shared by every caller.
     */
    private static QunJieManager instance;
    /**
     * Receives onError and onSuceed from notifyFilter, which calls it directly, so it must be set
     * through init or setListener before a connection delivers frames.
     */
    private BLERallBack listener;

    public BLERallBack getListener() {
        return listener;
    }

    public void setListener(BLERallBack listener) {
        this.listener = listener;
    }

    private QunJieManager() {
    }

    public static QunJieManager getInstance() {
        if (instance == null) {
            synchronized (QunJieManager.class) {
                if (instance == null) {
                    instance = new QunJieManager();
                }
            }
        }
        return instance;
    }



 /**
     * 过滤数据
     */
    private void notifyFilter() {
        // Registers one callback for indicated data. Each branch returns once it handles a frame,
        // so the checks run in the order written and the first match wins.
        BleManager.getInstance().notifyindicate(new BleNotifyDataCallback() {
            @Override
            public void onIndicateSuccess() {
                AppLog.logDebug("onNotifySuccess");
            }

            @Override
            public void onIndicateFailure(BleException exception) {
                AppLog.logDebug("onIndicateFailure");
            }

            @Override
            public void onDataResult(String data) {
                AppLog.logDebug("onDataResult：" + data);
                if (data.contains("batper=")) {
                    int fz = data.lastIndexOf('$');
                    if (fz > -1) {

                        // The level is the text between the first '=' and the last '$'. For
                        // "#batper=56$" this gives "56", which parses to 56 and starts goTask. A
                        // non-numeric value makes Integer.valueOf throw NumberFormatException.
                        int bat = Integer.valueOf(data.substring(data.indexOf('=') + 1, fz));
                        AppLog.logDebug("剩余电量：" + bat);
                        // The check is inclusive: a level of 10 posts the failure event and sends
                        // nothing, while 11 goes on to goTask.
                        if (bat <= 10) {
                            Common.postEventBus(8, new Object[]{false, "电量过低，请稍后使用"});
                        } else {
                            goTask();
                        }
                        // Returns only when a '$' was found. A "batper=" frame without '$' falls
                        // through to the checks below.
                        return;
                    }

                }
                // Uses exact equals, so a frame with any extra characters around the command will
                // not match.
                if (data.equals("#SealUnlock$")) {
                    AppLog.logDebug("可以使用印章");
                    Common.postEventBus(4, "设备已解锁");
                    return;
                }
                if (data.equals("#SEALEND=0$")) {
                    return;
                }
                // No action is needed here because toQifen already chains toPutong when its own
                // write succeeds.
                if (data.equals("#SetUsedSealTypeOK$")) {
                    //切换为骑缝章
                    return;

                }
                if (data.equals("#SetUsedSealTypeFAIL$")) {
                    //骑缝盖章失败
                    listener.onError("骑缝盖章失败");
                    return;
                }
                // Any frame that contains "UNUSED=" and a '$' reports success. The value after '='
                // is not read.
                if (data.contains("UNUSED=")) {
                    int lastIndexOf = data.lastIndexOf('$');
                    if (lastIndexOf > -1) {
                        listener.onSuceed();
                    }

                }
            }
        });
    }


    public void init(BLERallBack activity) {
        setListener(activity);
    }

    /**
     * Public so it can be passed to BleManager.scan in connection(). It reads and writes the
     * per-attempt flags isScanStarted and isScanOk.
     */
    public BleScanCallback mLeScanCallback = new BleScanCallback() {
        @Override
        public void onScanStarted(boolean var1) {
        }

        @Override
        public void onScanFinished(List<BleDevice> scanResultList) {
            AppLog.logDebug("onScanFinished");
            // If no device was reported during the scan, this cancels the timeout and fails at
            // once. If devices were seen but none matched, the timeout runnable reports the
            // failure later.
            if (!isScanStarted) {
                mHandler.removeCallbacks(mConnTimeOutRunnable);
                Common.postEventBus(8, new Object[]{false, "连接失败"});
            }
        }

        @Override
        public void onScanning(final BleDevice result) {
            AppLog.logDebug("onScanning");
            isScanStarted = true;
            // Colons are removed before an exact, case-sensitive compare, so address must be given
            // bare: "AA:BB:CC:DD:EE:FF" matches "AABBCCDDEEFF".
            String resultMac = result.getMac().replaceAll(":", "");
            if (resultMac.equals(address)) {
                // onScanning fires for every advertisement, so isScanOk allows at most one connect
                // per connection() call. A device that is already connected is skipped without
                // setting the flag.
                if (!isScanOk) {
                    if (BleManager.getInstance().isConnected(result)) {
                        return;
                    }
                    isScanOk = true;
                    connectScan(result);
                }
            }
        }
    };

    private boolean isScanning = true;
    /**
     * Stays true after the first connection(), so BleManager init and configuration run once per
     * singleton.
     */
    private boolean isSearch;
    private String address;
    boolean isScanOk = false;
    /**
     * Bound to the main looper, so the timeout runnable runs on the main thread whichever thread
     * posts it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            //处理消息
            super.dispatchMessage(msg);
        }
    };

    /**
     * Tears down BleManager and reports failure. It is cancelled by onScanFinished when no device
     * was seen, and by connect failure, connect success or disconnection.
     */
    private Runnable mConnTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            BleManager.getInstance().onDestroy();
            Common.postEventBus(8, new Object[]{false, "连接失败"});
        }
    };

    /**
     * Everything runs on the UI thread of the given activity. The flags are reset before each scan
     * so that results from an earlier attempt do not carry over.
     */
    public void connection(Activity activity, String address) {
        this.address = address;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppLog.logDebug("searchBlue");
                isScanning = true;
                isScanStarted = false;
                isScanOk = false;
                if (!isSearch) {
                    isSearch = true;
                    BleManager.getInstance().init(activity.getApplication());

                    // Allows one reconnect after 5000 ms, a 10000 ms connect timeout and a 5000 ms
                    // operation timeout. All of these fit inside the 15 s overall timer posted
                    // below.
                    BleManager.getInstance()
                            .enableLog(true)
                            .setReConnectCount(1, 5000)
                            .setConnectOverTime(10000)
                            .setOperateTimeout(5000);

                    //扫描规则
                    BleManager.getInstance().setScanRule();
                }
                // removeCallbacks drops every pending copy of this runnable, so repeated calls are
                // all cancelled by one success or failure.
                mHandler.postDelayed(mConnTimeOutRunnable, 15 * 1000);
                BleManager.getInstance().scan(mLeScanCallback);
            }
        });
    }

    private void connectScan(BleDevice bleDevice) {
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                AppLog.logDebug("====开始连接onStartConnect====");
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                AppLog.logDebug("====连接失败onConnectFail====：" + exception.toString());
                // RequestConfiger.linkBlueConnection is the global connection flag. It is set
                // false here and on disconnect, and true on success.
                RequestConfiger.linkBlueConnection = false;
                mHandler.removeCallbacks(mConnTimeOutRunnable);
                Common.postEventBus(8, new Object[]{false, "连接失败"});

            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                AppLog.logDebug("====连接成功onConnectSuccess====");
                BleManager.getInstance().setBleDevice(bleDevice);
                RequestConfiger.linkBlueConnection = true;
                // Frames are parsed only after a successful connection, because notifyFilter is
                // registered only here.
                notifyFilter();
                mHandler.removeCallbacks(mConnTimeOutRunnable);
                Common.postEventBus(8, new Object[]{true, "连接成功"});

            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                RequestConfiger.linkBlueConnection = false;
                AppLog.logDebug("====onDisConnected====");
                mHandler.removeCallbacks(mConnTimeOutRunnable);
                // Disconnection is reported on event 7 with true, unlike the connect results,
                // which use event 8.
                Common.postEventBus(7, new Object[]{true, "连接已关闭"});
            }
        });
    }


    //开始任务    普通 -》骑缝-》普通（普通解锁）
    private void goTask() {
        // GZ_PT takes precedence over GZ_QF. If only GZ_PL is set, or no flag is set, no command
        // is written.
        if (!RequestConfiger.GZ_PT && !RequestConfiger.GZ_QF && !RequestConfiger.GZ_PL) {
        } else {
            if (RequestConfiger.GZ_PT) {
                toPutong();
            } else if (RequestConfiger.GZ_QF) {
                toQifen();//骑缝回调内普通
            }

        }
    }

    /**
     * Returns true when any of the three seal flags is set, using the same three flags as goTask.
     */
    private boolean checkDps() {
        if (RequestConfiger.GZ_PT || RequestConfiger.GZ_QF || RequestConfiger.GZ_PL) {
            //需要 进行盖章
            return true;
        } else {
            return false;
        }
    }

    //普通公章
    public void toPutong() {
        // new Handler() binds to the calling thread's looper, so this must run on a thread that
        // has one. The unlock command is written 1000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BleManager.getInstance().send("#C0ULK=1$", new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        //发送成功
                        AppLog.logDebug("发送成功:" + HexUtils.bytesToHex(justWrite));

                    }

                    // A failed write posts event 7 with false and the library's error description.
                    // A successful write is only logged.
                    @Override
                    public void onWriteFailure(BleException exception) {
                        //发送失败
                        Common.postEventBus(7, new Object[]{false, "解锁异常：" + exception.getDescription()});
                    }
                });
            }
        }, 1000);

    }

    //骑缝公章
    public void toQifen() {
        // Writes the seal-type command first and calls toPutong only after it succeeds, so the
        // unlock follows about a second later.
        BleManager.getInstance().send("#SetUsedSealType=8$", new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                //发送成功
                AppLog.logDebug("发送骑缝成功:" + HexUtils.bytesToHex(justWrite));
                toPutong();
            }

            @Override
            public void onWriteFailure(BleException exception) {
                //发送失败
                Common.postEventBus(7, new Object[]{false, "解锁异常：" + exception.getDescription()});
            }
        });
    }

    //关闭印章
    private void closeDervice() {
        // Sends the same command as lock(), but immediately and with both outcomes logged.
        BleManager.getInstance().send("#BACKWARD$", new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                //发送成功
                AppLog.logDebug("印章已成功关闭!");
            }

            @Override
            public void onWriteFailure(BleException exception) {
                //发送失败
                AppLog.logDebug("印章关闭onWriteFailure:" + exception.toString());
            }
        });
    }

    @Override
    public void disConnect() {
        // Destroys BleManager entirely rather than only disconnecting the current device.
        BleManager.getInstance().onDestroy();
    }

    @Override
    public void connectScan() {

    }

    @Override
    public void scanSuccess() {
    }


    /**
     * Set true by onScanning and reset by connection(). onScanFinished reads it to tell "nothing
     * found" apart from "wrong devices found".
     */
    private boolean isScanStarted = false;

    /**
     * Sends the command after 500 ms on the calling thread's looper, and ignores whether the write
     * succeeds.
     */
    public void lock() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BleManager.getInstance().send("#BACKWARD$", new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {

                    }
                });
            }
        }, 500);
    }

    /**
     * Works like lock() with a different command: a 500 ms delay, and the outcome is ignored.
     */
    public void unLock() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BleManager.getInstance().send("#C1GOS$", new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                    }
                });
            }
        }, 500);
    }
}
